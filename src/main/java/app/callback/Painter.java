/*
 * Callback that is handed a MIDP lcdui Graphics context to draw with.
 */
package app.callback;

import javax.microedition.lcdui.Graphics;

public interface Painter {
    void paint(Graphics g);
}
