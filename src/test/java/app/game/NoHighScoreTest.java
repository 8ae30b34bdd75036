package app.game;

import static app.game.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 7: a score that does not place shows the no-high-score screen, whose Back goes to the menu. */
public class NoHighScoreTest {

  @Test
  public void lowScoreShowsNoHighScore() throws Exception {
    start("ann", "ann: 900~bob: 800~cat: 700~dan: 600~eve: 500", "1", "1");
    toMenu();
    open(0);
    playWithoutPressing();
    // The second row of the result menu. With five stored rows of 500 and more, this score does
    // not place.
    tap(Canvas.DOWN);
    tap(Canvas.FIRE);
    awaitState(28);
    awaitCommands("Back");
    command("Back");
    awaitState(4);
  }
}
