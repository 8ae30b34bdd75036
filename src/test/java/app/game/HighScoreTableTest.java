package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Job 8: the table shows the rows that an earlier run left in the record store; Back to the menu. */
public class HighScoreTableTest {

  @Test
  public void tableShowsTheStoredRows() throws Exception {
    // Records are the name, the rows joined by '~', then the sound and vibra settings.
    start("ann", "ann: 900~bob: 800~cat: 700~~", "1", "1");
    toMenu();
    open(1);
    awaitState(14);
    awaitCommands("Back");
    // The empty rows after the last '~' show as blank labels, without a rank.
    assertArrayEquals(new String[] {"High scores", "1. ann: 900", "2. bob: 800", "3. cat: 700", "", ""},
        (String[]) field(game("highScoreTable"), "labels"));
    command("Back");
    awaitState(4);
  }
}
