package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 7: a placing score opens the name entry; Select stores name and score and shows the table. */
public class SaveScoreTest {

  static void type(int action, String letters) {
    press(action);
    await("the name " + letters, () -> letters.equals(call(game("statusList"), "getLetters")));
    release(action);
  }

  @Test
  public void typedNameAndScoreAreStored() throws Exception {
    start();
    toMenu();
    open(0);
    playWithoutPressing();
    int score = (Integer) call(game("scoreBoard"), "getScore");
    tap(Canvas.DOWN);
    tap(Canvas.FIRE);
    awaitState(27);
    awaitCommands("Select", "Back");
    type(Canvas.UP, "z");
    tap(Canvas.RIGHT);
    type(Canvas.DOWN, "za");
    command("Select");
    awaitState(14);
    awaitCommands("Next", "Back");
    assertEquals("za", record(1));
    assertEquals("za: " + score + "~~~~", record(2));
    command("Next");
    awaitState(21);
  }
}
