package app.game;

import static app.game.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 3: a new game loads, waits behind its banner for a key, then a held key lifts the submarine. */
public class NewGameTest {

  static int shipY() {
    // A smaller y is higher on screen.
    return (Integer) field(call(game("ship"), "getPosition"), "y");
  }

  @Test
  public void heldKeyLiftsTheSubmarineAndTheScoreRises() throws Exception {
    start();
    toMenu();
    open(0);
    awaitState(21);
    awaitCommands("Back");
    int startY = shipY();
    // The key that starts play is held, so the same press lifts the submarine.
    press(Canvas.KEY_NUM5);
    awaitState(22);
    awaitCommands("Pause");
    await("the submarine to rise", () -> shipY() < startY);
    release(Canvas.KEY_NUM5);
    // The highest point, taken once the key is let go.
    int top = shipY();
    await("the submarine to sink", () -> shipY() > top);
    await("the score to rise", () -> (Integer) call(game("scoreBoard"), "getScore") > 0);
  }
}
