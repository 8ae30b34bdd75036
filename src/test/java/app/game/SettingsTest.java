package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 9: a setting turned off is stored when leaving with Back and obeyed at the explosion. */
public class SettingsTest {

  @Test
  public void soundTurnedOffIsStoredAndNoToneIsPlayed() throws Exception {
    start();
    toMenu();
    open(2);
    awaitState(17);
    awaitCommands("Off", "Back");
    // FIRE on the first row turns sound off, so its command changes from Off to On.
    tap(Canvas.FIRE);
    awaitCommands("On", "Back");
    command("Back");
    awaitState(4);
    // Only the sound setting, record 3, changed; vibration in record 4 stays "1".
    assertEquals("0", record(3));
    assertEquals("1", record(4));
    // Two UPs go from the settings row, 2, back to row 0 to start a game.
    tap(Canvas.UP);
    tap(Canvas.UP);
    tap(Canvas.FIRE);
    playWithoutPressing();
    assertFalse("no tone is played", printedLine("Sound: tone"));
    assertTrue("the phone vibrates", printedLine("DeviceControl: vibra"));
  }
}
