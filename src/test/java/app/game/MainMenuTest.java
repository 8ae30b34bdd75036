package app.game;

import static app.game.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 2: UP and DOWN move the menu's highlight, FIRE opens the row under it. */
public class MainMenuTest {

  @Test
  public void fireOpensTheHighlightedRow() throws Exception {
    start();
    toMenu();
    tap(Canvas.DOWN);
    tap(Canvas.DOWN);
    // Down, down, up leaves row 1, the high score table, which is state 14.
    tap(Canvas.UP);
    tap(Canvas.FIRE);
    awaitState(14);
    awaitCommands("Back");
  }
}
