package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The name entry's letters and a list's cursor bounds. */
public class SelectionMenuTest {

  @BeforeClass
  public static void phone() {
    Phone.platform();
    // SelectionMenu measures its text with these font widths.
    FontRenderer.getInstance().loadFontMetrics();
  }

  /**
   * Clearing flag 16384 before setting it makes the flag change on each call, so event 5 steps the
   * letter once.
   */
  static void step(SelectionMenu entry, int direction) {
    entry.setDirection(direction);
    entry.getFlags().clear(16384);
    entry.getFlags().set(16384);
    entry.onEvent(5);
  }

  @Test
  public void lettersWrapBothWaysAndBlanksAreTrimmed() {
    SelectionMenu entry = new SelectionMenu(null, 3, 5, null);
    entry.getFlags().set(8192);
    // Direction 0 steps back from the blank letter to 'z', direction 1 steps on from 'z' to blank,
    // and getLetters leaves blanks out.
    step(entry, 0);
    assertEquals("blank steps back to z", "z", entry.getLetters());
    step(entry, 1);
    assertEquals("z steps on to blank", "", entry.getLetters());
    // The leading blank is trimmed away.
    entry.setLetters(" ab");
    assertEquals("ab", entry.getLetters());
  }

  @Test
  public void cursorStaysBetweenTheFirstAllowedAndTheLastRow() {
    // three rows of two items each, the first of a pair shown until the cursor is on it
    SelectionMenu list = new SelectionMenu(null, 0, 6, row -> (row % 2 == 0 ? "11" : "00") + "row");
    // Runs every load stage so the rows exist before the cursor moves.
    for (int step = 0; step < list.getLoadSteps(); step++) {
      list.onLoad(step);
    }
    // With the minimum at 1, a move up from row 1 stays at 1, and three moves down stop at the
    // last of the three rows, 2.
    list.setMinCursor(1);
    list.setCursor(1);
    list.moveCursor(0);
    assertEquals(1, list.getCursor());
    for (int i = 0; i < 3; i++) {
      list.moveCursor(1);
    }
    assertEquals(2, list.getCursor());
  }
}
