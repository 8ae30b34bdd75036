/*
 * Singleton registry of up to 8 layers, indexed by getLayerId, that runs their paint stages and
 * their staged loading. updateLayers and paintLayers touch only layers with flag 8192, calling
 * each set stage once and clearing its flag. startLoading sums the load steps of layers without
 * flag 128, plus offset, and hands the total to ResourceStore.runAsync with this as the
 * CodeHandler. Each handle(position) then feeds either one layer's onLoad or managerListener.
 * setListeners must be called before loading, since handle uses both listeners.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import app.callback.CodeHandler;
import app.callback.KeyHandler;

public class LayerManager implements CodeHandler {
    private final Layer[] layers;         // Layer array
    private int totalHeight;             // Total load steps of all layers
    private int offset;                 // Scroll offset
    private int scrollMode;             // Scroll mode
    private KeyHandler listener;        // Key handling listener
    private CodeHandler managerListener;       // Code handler listener
    private static LayerManager instance = null;

    private LayerManager() {
        this.layers = new Layer[8];
        this.totalHeight = 0;
        this.offset = 0;
        this.listener = null;
        this.managerListener = null;
        this.scrollMode = 1;
    }

    public static final LayerManager getInstance() {
        if(instance == null)
            instance = new LayerManager();
        return instance;
    }

    public final void addLayer(Layer layer) {
        // A second layer with the same id replaces the first.
        this.layers[layer.getLayerId()] = layer;
    }

    public final void removeLayer(Layer layer) {
        this.layers[layer.getLayerId()] = null;
    }

    public final void clearLayers() {
        for(int i = 0; i < 8; i++)
            this.layers[i] = null;
    }

    public final void updateLayers() {
        for(int i = 0; i < 8; i++) {
            Layer layer = this.layers[i];
            if(layer != null) {
                FlagSet flags = layer.getFlags();
                // Stage flags are cleared after use, so a stage runs again only when set anew, as
                // the layers do with 96 on each tick.
                if(flags.isSet(8192)) {
                    if(flags.isSet(8)) {
                        layer.paint(8);
                        flags.clear(8);
                    }
                    if(flags.isSet(64)) {
                        layer.paint(64);
                        flags.clear(64);
                    }
                }
            }
        }
    }

    public final void paintLayers(Graphics g) {
        for(int i = 0; i < 8; i++) {
            Layer layer = this.layers[i];
            if(layer != null) {
                FlagSet flags = layer.getFlags();
                if(flags.isSet(8192)) {
                    if(flags.isSet(16)) {
                        layer.paintLayer(g, 16);
                        flags.clear(16);
                    }
                    if(flags.isSet(32)) {
                        layer.paintLayer(g, 32);
                        flags.clear(32);
                    }
                }
            }
        }
    }

    public final void broadcastEvent(int type) {
        for(int i = 0; i < 8; i++) {
            Layer layer = this.layers[i];
            if(layer != null)
                layer.onEvent(type);
        }
    }

    public final void startLoading() {
        // The offset steps belong to managerListener and are counted into the total with the layer
        // steps.
        this.totalHeight = this.offset;
        for(int i = 0; i < 8; i++) {
            Layer layer = this.layers[i];
            if(layer != null) {
                FlagSet flags = layer.getFlags();
                if(!flags.isSet(128))
                    this.totalHeight += layer.getLoadSteps();
            }
        }
        ResourceStore.getInstance().runAsync(this, this.totalHeight);
    }

    /**
     * Maps a load step to a layer: steps are laid out in slot order over layers still lacking flag
     * 128. Example: cave (slot 4) and submarine (slot 5) with 5 steps each; step 7 calls the
     * submarine's onLoad(2).
     */
    private void updateScroll(int position) {
        int pos = 0;
        for(int i = 0; i < 8; i++) {
            Layer layer = this.layers[i];
            if(layer != null) {
                FlagSet flags = layer.getFlags();
                if(!flags.isSet(128)) {
                    int height = layer.getLoadSteps();
                    if(position >= pos && position < pos + height) {
                        layer.onLoad(position - pos);
                        return;
                    }
                    pos += height;
                }
            }
        }
    }

    public final void handle(int position) {
        // Mode 0 puts the offset steps first: positions below offset go to managerListener and the
        // rest load layers. Mode 1 loads layers first, then passes the last offset positions to
        // managerListener renumbered from 0. Example: offset 3 and 10 layer steps give a total of
        // 13; in mode 1, positions 10 to 12 arrive as 0 to 2.
        if(this.scrollMode == 0) {
            if(position >= this.offset)
                updateScroll(position - this.offset);
            else
                this.managerListener.handle(position);
        }
        if(this.scrollMode == 1) {
            if(position + this.offset < this.totalHeight)
                updateScroll(position);
            else
                this.managerListener.handle(
                    position + this.offset - this.totalHeight
                );
        }
        for(int i = 0; i < 8; i++) {
            Layer layer = this.layers[i];
            if(layer != null) {
                FlagSet flags = layer.getFlags();
                // Layers with flag 256 get every step together with the last index, as progress.
                if(flags.isSet(256))
                    layer.onScroll(position, this.totalHeight - 1);
            }
        }
        // After the last step, each layer that was loading gets event 6, which in Layer sets 128
        // so the layer is skipped next time; offset resets and the key listener gets 5.
        if(position == this.totalHeight - 1) {
            for(int i = 0; i < 8; i++) {
                Layer layer = this.layers[i];
                if(layer != null) {
                    FlagSet flags = layer.getFlags();
                    if(!flags.isSet(128))
                        layer.onEvent(6);
                }
            }
            this.offset = 0;
            this.listener.dispatch(5);
        }
    }

    public final void setListeners(KeyHandler keyListener, 
            CodeHandler codeListener) {
        this.listener = keyListener;
        this.managerListener = codeListener;
    }

    /**
     * Offset and mode are read only by the next startLoading and handle calls.
     */
    public final void setScroll(int offset, int mode) {
        this.offset = offset;
        this.scrollMode = mode;
    }
}
