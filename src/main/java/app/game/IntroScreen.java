/*
 * Shows a white screen with a centered logo above a web-address line, then dispatches code 0 to
 * its KeyHandler once the tick count times 57 reaches 3000. Its three load steps must run in
 * order: step 0 prepares the font, step 1 places the address image near the bottom, and step 2
 * centers the logo in the space above it.
 */
package app.game;

import app.callback.KeyHandler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroScreen extends Layer {

  private final KeyHandler callback;
  private final Point logoPos;
  private Image logo;
  private final Point urlPos;
  private Image urlImage;
  private int ticks;

  public IntroScreen(Graphics g, KeyHandler cb) {
    super(g);
    logoPos = new Point();
    urlPos = new Point();
    ticks = 0;
    callback = cb;
  }

  public final void paint(int what) {
    if(what == 8) {
      graphics.setColor(0xffffff);
      graphics.fillRect(0, 0, size.x, size.y);
      graphics.drawImage(logo, logoPos.x, logoPos.y, 0);
      graphics.drawImage(urlImage, urlPos.x, urlPos.y, 0);
    }
  }

  public final void onEvent(int what) {
    super.onEvent(what);
    switch(what) {
    case 5: {
      ticks++;
      // First true at tick 53 (53 * 57 = 3021), and true again on every later event of type 5.
      if(ticks * 57 >= 3000) {
        callback.dispatch(0);
      }
    }
    break;
    default:
      break;
    }
  }

  public final int getLoadSteps() {
    return 3;
  }

  public final void onLoad(int idx) {
    switch(idx) {
    case 0:
      FontRenderer.getInstance().loadFontMetrics();
      FontRenderer.getInstance().setColorMode(0);
      break;
    case 1:
      if(GameConfig.useUrl) {
        urlImage = resources.getImage("url");
      } else {
        urlImage = FontRenderer.getInstance().renderText("www.studio.example", 0xffffff);
      }
      urlPos.setPosition((size.x - urlImage.getWidth()) / 2, size.y -  urlImage.getHeight() - 4);
      break;
    case 2:
      logo = resources.getImage("logo");
      // The logo is centered vertically between the top and urlPos.y, so step 1 must have set
      // urlPos.
      logoPos.setPosition((size.x - logo.getWidth()) / 2, ((urlPos.y + 1) -  logo.getHeight()) / 2);
      break;
    default:
      break;
    }
  }

  public final int getLayerId() {
    return 0;
  }
}
