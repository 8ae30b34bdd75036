package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 10: the text pages scroll upward; DOWN held stops them, UP held speeds them up. */
public class TextPagesTest {

  /** How far the page moved up over that many of the game loop's frames. */
  static int scrolled(int frames) {
    Object page = game("firstPage");
    int from = (Integer) field(page, "scrollOffset");
    long start = (Long) game("frameCounter");
    await(frames + " frames", () -> (Long) game("frameCounter") >= start + frames);
    // The offset falls as the page moves up, so the earlier value minus the later one is positive.
    return from - (Integer) field(page, "scrollOffset");
  }

  @Test
  public void pagesScrollAtTheSpeedTheKeysSet() throws Exception {
    start();
    toMenu();
    open(3);
    awaitState(8);
    awaitCommands("Back");
    // the page is put at its start after the command is shown, and then shown
    await("the page", () -> (Boolean) call(call(game("firstPage"), "getFlags"), "isSet", 8192));
    assertTrue(scrolled(10) > 0);
    press(Canvas.DOWN);
    // Two frames let the held key take effect before measuring.
    scrolled(2);
    assertEquals(0, scrolled(10));
    release(Canvas.DOWN);
    press(Canvas.UP);
    scrolled(2);
    // With UP held the page moves at least 15 pixels in 10 frames, 1.5 a frame.
    assertTrue(scrolled(10) >= 15);
    release(Canvas.UP);
    command("Back");
    awaitState(4);
    // The highlight stays on row 3, so one DOWN opens row 4, which is state 11.
    open(1);
    awaitState(11);
    command("Back");
    awaitState(4);
  }
}
