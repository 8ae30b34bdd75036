/*
 * Base for screen layers: each starts at the screen's size, has a FlagSet whose listener is the
 * layer itself, and holds the shared graphics and resources. LayerManager reads the flags to
 * decide which paint stages to run and which layers still need loading. Subclasses supply the id,
 * paint and optional load stages.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.callback.OffsetHandler;

// Base layer class for managing game elements
public abstract class Layer implements OffsetHandler, Storable {
    protected Graphics graphics;       // Graphics context
    protected ResourceStore resources;        // Resource manager
    protected Image backgroundImage;  // Background image

    protected final Point position;          // Position point
    protected final Point velocity;          // Velocity point

    protected final Size size;           // Layer size
    protected final Size bounds;         // Bounding box

    protected final FlagSet flags;             // State flags

    public final FlagSet getFlags() {
        return this.flags;
    }

    protected Layer(Graphics g) {
        this.graphics = null;
        this.backgroundImage = null;
        this.flags = new FlagSet();
        this.position = new Point();
        this.velocity = new Point();
        this.flags.setListener(this);
        this.size = new Size(
            GameConfig.screenSize.x,
            GameConfig.screenSize.y
        );
        this.bounds = new Size(this.size.x, this.size.y);
        this.resources = ResourceStore.getInstance();
        this.graphics = g;
    }

    public abstract int getLayerId();

    public final void paintLayer(Graphics g, int stage) {
        // backgroundImage is drawn at 0,0 only when flag 512 is set; stage is not used.
        if(this.flags.isSet(512))
            g.drawImage(this.backgroundImage, 0, 0, 0);
    }

    public abstract void paint(int stage);

    public void onEvent(int type) {
        // LayerManager sends event 6 when loading completes; 128 then leaves this layer out of
        // later load counting.
        if(type == 6)
            this.flags.set(128);
    }

    public void accept(int key, int value) {
        // 120 is 8 + 16 + 32 + 64, every stage LayerManager checks.
        if(key == 0 && value == 8192)
            this.flags.set(120);
    }

    public int getLoadSteps() {
        return 0;
    }

    public void onLoad(int stage) {
    }

    public void onScroll(int pos, int total) {
    }
}
