package app.game;

import static app.game.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 6: the result menu's play again starts a new cave, its main menu row goes to the menu. */
public class ResultMenuTest {

  @Test
  public void playAgainThenMainMenu() throws Exception {
    start();
    toMenu();
    open(0);
    playWithoutPressing();
    awaitCommands("Play");
    // Row 0, play again, is highlighted first.
    tap(Canvas.FIRE);
    playWithoutPressing();
    tap(Canvas.DOWN);
    tap(Canvas.DOWN);
    // Two DOWN taps reach the main menu row.
    tap(Canvas.FIRE);
    awaitState(4);
    awaitCommands("Play");
  }
}
