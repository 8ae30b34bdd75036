/*
 * Full-screen splash image with a progress bar fed by onScroll(offset, size). Each call stores the
 * progress and sets flags 0x60, and also 0x18 once offset equals size. Paint pass 8 draws the
 * image, and pass 64 draws the bar only while progress is below total.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Layer {

  private Image splash;
  private int progress;
  private int total;

  public SplashScreen(Graphics g) {
    super(g);
    progress = 0;
    total = 0;
  }

  public final void paint(int what) {
    if(what == 8) {
      graphics.drawImage(splash, 0, 0, 0);
    }
    if(what == 64 && total > 1 && progress < total) {
      int heigth = 4;
      int y = size.y - heigth - 10;
      graphics.setColor(0xffffff);
      graphics.drawRect(5, y - 2, size.x - 10, heigth + 3);
      // Scales the inner width by progress over total - 1: at width 128 with progress 5 of 11,
      // that is 115 * 5 / 10 = 57 pixels. The total > 1 check above prevents division by zero.
      int w = ((size.x - 10) - 3) * progress / (total - 1);
      graphics.fillRect(7, y, w, heigth);
    }
  }

  public final int getLoadSteps() {
    return !flags.isSet(128) ? 1 : 0;
  }

  public final void onLoad(int idx) {
    switch(idx) {
    case 0:
      splash = resources.getImage("splash");
      break;
    default:
      break;
    }
  }

  public final void onScroll(int offset, int size) {
    progress = offset;
    total = size;
    flags.set(0x60);
    if(offset == size) {
      flags.set(0x18);
    }
  }

  public final int getLayerId() {
    return 1;
  }
}
