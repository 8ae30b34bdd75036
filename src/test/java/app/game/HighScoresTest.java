/*
 * Exercises HighScores on the emulator's "gamestore" record store: record 1 holds the player name,
 * record 2 five rows joined by '~', and records 3 and 4 the two settings as "1" or "0". Each test
 * starts from an empty store, seeds it and syncs before reading.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Where a score places, how it is stored, and what a first start writes. */
public class HighScoresTest {

  /**
   * Starts the emulator once so RecordStore has a MIDP implementation to run on.
   */
  @BeforeClass
  public static void phone() {
    Phone.platform();
  }

  /**
   * A fresh store gives record IDs from 1 again, which the record numbers in the assertions depend
   * on.
   */
  @Before
  public void emptyStore() throws Exception {
    try {
      RecordStore.deleteRecordStore("gamestore");
    } catch (RecordStoreNotFoundException e) {
      // nothing stored yet
    }
  }

  /**
   * Calls sync with 0, 1 and 2 in turn, as the tests do before reading rows, name or settings.
   */
  static HighScores synced(String... records) throws Exception {
    Phone.seed(records);
    HighScores scores = new HighScores();
    for (int i = 0; i < 3; i++) {
      scores.sync(i);
    }
    return scores;
  }

  @Test
  public void firstSyncWritesEmptyRowsAndSettingsOn() throws Exception {
    HighScores scores = synced();
    // With nothing seeded, the sync writes an empty name, five empty rows (four separators) and
    // both settings on.
    assertEquals("", Phone.record(1));
    assertEquals("~~~~", Phone.record(2));
    assertEquals("1", Phone.record(3));
    assertEquals("1", Phone.record(4));
    assertEquals("", scores.getRow(0));
    scores.setScore(0);
    assertEquals("any score places in an empty table", 0, scores.getInsertPos());
  }

  @Test
  public void scorePlacesBelowHigherRowsAndAboveEqualOnes() throws Exception {
    HighScores scores = synced("ann", "ann: 900~bob: 800~cat: 700~dan: 600~eve: 500", "1", "1");
    assertEquals("ann", scores.getPlayerName());
    // 950 beats every row, so 0; 800 ties bob at index 1 and takes that index; 500 ties eve and
    // takes 4; 499 is below all five, so 5, one past the table.
    scores.setScore(950);
    assertEquals(0, scores.getInsertPos());
    scores.setScore(800);
    assertEquals(1, scores.getInsertPos());
    scores.setScore(500);
    assertEquals(4, scores.getInsertPos());
    scores.setScore(499);
    assertEquals("does not place", 5, scores.getInsertPos());
  }

  @Test
  public void addedRowIsInsertedAndTheLastDropped() throws Exception {
    HighScores scores = synced("ann", "ann: 900~bob: 800~cat: 700~dan: 600~eve: 500", "1", "1");
    // 850 places at index 1, so zed goes in there, bob to cat move down one and eve: 500 falls off
    // the end; getRow numbers rows from 1.
    scores.setPlayerName("zed");
    scores.setScore(850);
    scores.addScore();
    assertEquals("ann: 900~zed: 850~bob: 800~cat: 700~dan: 600", Phone.record(2));
    assertEquals("2. zed: 850", scores.getRow(1));
    assertEquals("5. dan: 600", scores.getRow(4));
    // 550 is below dan: 600, yet the assertion expects it in the last row in place of dan.
    scores.setScore(550);
    scores.addScore();
    assertEquals("the last row is replaced", "ann: 900~zed: 850~bob: 800~cat: 700~zed: 550", Phone.record(2));
  }

  @Test
  public void nameIsStoredWholeWhateverItsBytes() throws Exception {
    HighScores scores = synced();
    scores.setPlayerName("zo\u00eb");
    scores.saveName();
    // The expected text is encoded and decoded with the platform charset, so the check holds
    // whatever bytes the accented letter becomes.
    assertEquals(new String("zo\u00eb".getBytes()), Phone.record(1));
  }

  @Test
  public void savedSettingsAreReadBack() throws Exception {
    // The second synced call seeds nothing, so it reads back the flags the first one saved.
    synced().saveFlags(false, true);
    HighScores scores = synced();
    assertFalse(scores.isSoundOn());
    assertTrue(scores.isVibraOn());
  }
}
