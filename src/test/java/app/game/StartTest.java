package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 1: intro, splash with Skip (any key skips), the title with Back and Start; Back ends. */
public class StartTest {

  @Test
  public void anyKeySkipsToTheTitleWhoseBackEndsTheMidlet() throws Exception {
    start();
    await("the Skip command", () -> commands().contains("Skip"));
    // State 1 is the splash with Skip.
    assertEquals(1, state());
    // A digit key, not Skip, ends the splash.
    tap(Canvas.KEY_NUM5);
    awaitState(6);
    awaitCommands("Back", "Start");
    command("Back");
    await("the MIDlet to end", Phone::ended);
  }
}
