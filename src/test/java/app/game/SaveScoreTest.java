package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 7: a placing score opens the name entry; Select stores name and score and shows the table. */
public class SaveScoreTest {

  static String letters() {
    return (String) call(game("nameEntry"), "getLetters");
  }

  /** Holds the key until the letter under the cursor steps, then lets it go. */
  static void type(int action) {
    String before = letters();
    press(action);
    await("the letter to step", () -> !letters().equals(before));
    release(action);
    // Flag 16384 stays set while the key is down. The next key waits until it clears.
    await("the key to be let go", () -> !(Boolean) call(call(game("nameEntry"), "getFlags"), "isSet", 16384));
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
    // UP and DOWN each step a blank to a letter, and RIGHT moves to the next place, so two letters
    // are typed.
    type(Canvas.UP);
    tap(Canvas.RIGHT);
    type(Canvas.DOWN);
    String name = letters();
    assertEquals("two letters typed", 2, name.length());
    command("Select");
    awaitState(14);
    awaitCommands("Next", "Back");
    assertEquals(name, record(1));
    // The four tildes are the four empty rows after the new one.
    assertEquals(name + ": " + score + "~~~~", record(2));
    command("Next");
    // Next goes straight to a new game's banner.
    awaitState(21);
  }
}
