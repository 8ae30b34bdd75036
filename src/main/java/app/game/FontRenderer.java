package app.game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton bitmap font covering characters 32..126, drawn from a single horizontal strip image.
 */
public class FontRenderer {
    /**
     * Index is char - 32. Any character outside 32..126 indexes out of range.
     */
    private final byte[] charWidths;         // Width of each char
    /**
     * Left edge of each glyph in the strip, the running sum of the widths before it.
     */
    private final int[] charOffsets;       // X offset for each char
    private Image fontImage;
    private int fontHeight;                 // Font height
    private int spacing;                    // Character spacing
    private int colorMode;                 // Color mode
    private static FontRenderer instance = null;

    /** Private constructor for singleton pattern */
    private FontRenderer() {
        // 95 = number of printable characters from space to '~'.
        this.charWidths = new byte[95];
        this.charOffsets = new int[95];
        this.setSpacing(0);
        // -1 matches no mode, so the first setColorMode always loads an image.
        this.colorMode = -1;
    }

    /** 
     * Gets the singleton instance
     * @return The FontRenderer instance
     */
    public static final FontRenderer getInstance() {
        if(instance == null)
            instance = new FontRenderer();
        return instance;
    }

    /**
     * Sets the text color mode
     * @param mode Color mode (0=black, 1=white)
     */
    public final void setColorMode(int mode) {
        // Skips the lookup when the mode is unchanged. Modes other than 0 or 1 leave fontImage
        // null.
        if(this.colorMode != mode) {
            this.fontImage = null;
            if(mode == 0)
                this.fontImage = ResourceStore.getInstance().getImage("font_black");
            if(mode == 1)
                this.fontImage = ResourceStore.getInstance().getImage("font_white");
            this.colorMode = mode;
        }
    }

    /**
     * Renders text to an image
     * @param text Text to render
     * @param bgColor Background color
     * @return Image containing rendered text
     */
    public final Image renderText(String text, int bgColor) {
        char[] chars = text.toCharArray();
        int width = this.measureChars(chars);
        // Image.createImage rejects a zero width, so empty text still gets a 1-pixel image.
        if(width == 0)
            width = 1;

        Image img = Image.createImage(width, this.fontHeight);
        Graphics g = img.getGraphics();
        g.setColor(bgColor);
        g.fillRect(0, 0, width, this.fontHeight);

        int x = 0;
        for(char c : chars) {
            char idx = (char)(c - 32);
            int charX = this.charOffsets[idx];
            byte charW = this.charWidths[idx];
            // Clip to one glyph, then shift the strip so that glyph lands at x.
            g.setClip(x, 0, (int)charW, this.fontHeight);
            g.drawImage(this.fontImage, x - charX, 0, 0);
            x += charW + this.spacing;
        }
        return img;
    }

    /**
     * Draws text to graphics context
     * @param g Graphics context
     * @param text Text to draw
     * @param x X position
     * @param y Y position
     * @param anchor Whether to save and restore the clip region
     */
    public final void drawText(Graphics g, String text, int x, int y, boolean anchor) {
        int clipX = 0, clipY = 0, clipW = 0, clipH = 0;

        // Only when anchor is true is the caller's clip restored. Otherwise the clip is left at
        // the last glyph.
        if(anchor) {
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipW = g.getClipWidth();
            clipH = g.getClipHeight();
        }

        char[] chars = text.toCharArray();
        int len = chars.length;
        int curX = x;

        for(int i = 0; i < len; i++) {
            char idx = (char)(chars[i] - 32);
            int charX = this.charOffsets[idx];
            byte charW = this.charWidths[idx];
            g.setClip(curX, y, (int)charW, this.fontHeight);
            g.drawImage(this.fontImage, curX - charX, y, 0);
            curX += charW + this.spacing;
        }

        if(anchor)
            g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Measures width of character array
     * @param chars Characters to measure
     * @return Total width including spacing
     */
    public final int measureChars(char[] chars) {
        int width = 0;
        int len = chars.length;
        for(int i = 0; i < len; i++) {
            char idx = (char)(chars[i] - 32);
            width += (int)this.charWidths[idx];
        }
        // Spacing is added between characters, not after the last. Example: widths 3 and 4 with
        // spacing 1 give 8; no characters give 0.
        return width + this.spacing * Math.max(len - 1, 0);
    }

    /**
     * Measures width of string
     * @param text String to measure
     * @return Total width including spacing
     */
    public final int measureString(String text) {
        return this.measureChars(text.toCharArray());
    }

    /**
     * Sets character spacing
     * @param spacing Spacing in pixels
     */
    public final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Gets font height
     * @return Height in pixels
     */
    public final int getHeight() {
        return this.fontHeight;
    }

    /**
     * Gets width of single character
     * @param c Character to measure
     * @return Width in pixels
     */
    public final int charWidth(char c) {
        return (int)this.charWidths[c - 32];
    }

    /** Loads font metrics from resource file */
    public final void loadFontMetrics() {
        // Runs only while the first width is still unset, so metrics load once.
        if(this.charWidths[0] == 0) {
            // Glyph height is taken from the white font image, which must be available before this
            // call.
            setColorMode(1);
            this.fontHeight = this.fontImage.getHeight();

            String basePath = "s40" == "" ? "/rsc/" : "/";
            InputStream is = this.getClass().getResourceAsStream(
                basePath + "font_sizes.dat"
            );
            DataInputStream dis = new DataInputStream(is);
            int offset = 0;

            for(int i = 0; i < 95; i++) {
                try {
                    this.charWidths[i] = (byte)dis.read();
                } catch(Exception e) {}

                // Offsets accumulate widths. Example: widths 3, 4, 5 give offsets 0, 3, 7.
                this.charOffsets[i] = offset;
                offset += (int)this.charWidths[i];
            }

            try {
                dis.close();
            } catch(Exception e) {}
        }
    }
}
