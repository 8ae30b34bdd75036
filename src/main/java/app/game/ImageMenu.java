/*
 * Draws one centered menu entry as a pre-rendered text image on a framed band. Loading runs one
 * step per entry in items, rendering each label once through FontRenderer and sharing it via
 * ResourceStore under "m" plus the item value. setFocus then picks which image to show and resizes
 * and repositions the band. An optional countdown set by setCallback dispatches code 4 after
 * enough events of type 5.
 */
package app.game;

import app.callback.KeyHandler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageMenu extends Layer {

  private final int[] items;
  private int timeout;
  private FontRenderer font;
  private final Image images[];
  private int offsetY;
  private int focus;
  private KeyHandler callback;

  public ImageMenu(Graphics g, int ai[]) {
    super(g);
    images = new Image[3];
    focus = -1;
    offsetY = 0;
    callback = null;
    timeout = -1;
    font = FontRenderer.getInstance();
    items = ai;
    // Height fits one text line plus 2 pixels above and below, matching the image drawn at y + 2.
    size.y = font.getHeight() + 4;
  }

  public final void paint(int what) {
    if(what == 64) {
      int x = position.x;
      int y = position.y + offsetY;
      graphics.setColor(0xffffff);
      // The white lines are inset 3 pixels at each end and frame the top and bottom rows; the fill
      // covers the rows between them.
      graphics.drawLine(x + 3, y, x + size.x - 4, y);
      graphics.drawLine(x + 3, y + size.y - 1, x + size.x - 4, y + size.y - 1);
      graphics.setColor(0x3399);
      graphics.fillRect(x, y + 1, size.x, size.y - 2);
      graphics.drawImage(images[focus], x + 5, y + 2, 0);
      graphics.setColor(0);
    }
  }

  public final int getLoadSteps() {
    return !flags.isSet(128) ? items.length : 0;
  }

  public final void onLoad(int idx) {
    if(idx == 0) {
      font.setColorMode(0);
    }
    // Images are indexed by item value, not by step, so every value in items must be 0 to 2 to fit
    // the three-slot array and the labels.
    int i = items[idx];
    String a1 = "m"+ i;
    if(!resources.hasImage(a1)) {
      images[i] = font.renderText(getLabel(i), 0x3399);
      resources.cacheImage(a1, images[i]);
    } else {
      images[i] = resources.getImage(a1);
    }
  }

  public final void releaseItems() {
    for(int i = 0; i < items.length; i++) {
      resources.removeImage("m"+ items[i]);
    }

  }

  public final int getLayerId() {
    return 7;
  }

  public final void setFocus(int i) {
    focus = i;
    // Width adds 5 pixels on each side of the label, matching the draw at x + 5.
    size.x = images[i].getWidth() + 10;
    position.setPosition(super.velocity.x + (super.bounds.x - size.x) / 2,
			 super.velocity.y +(super.bounds.y - size.y) / 2);
  }

  private String getLabel(int i) {
    String s = "";
    switch(i) {
    case 0:
      s = resources.getString(35);
      break;
    case 1:
      s = resources.getString(34);
      break;
    case 2:
      s = resources.getString(36);
      break;
    default:
      break;
    }
    return s;
  }

  public final void onEvent(int what) {
    super.onEvent(what);
    switch(what) {
    case 5: {
      // Counts down only while flag 8192 is set; reaching zero dispatches 4 once, and resetting to
      // -1 stops further counting.
      if(flags.isSet(8192) && timeout != -1 && --timeout == 0) {
        if(callback != null) {
          callback.dispatch(4);
        }
        timeout = -1;
      }
      flags.set(64);
    }
    break;
    default:
      break;
    }
  }

  public final void setCallback(int timeout, KeyHandler callback) {
    // Stored as a count of events, so 570 becomes 10 and anything under 57 becomes 0, which the
    // countdown never reaches.
    this.timeout = timeout / 57;
    this.callback = callback;
  }

  public final void setOffsetY(int ofsY) {
    offsetY = ofsY;
  }
}
