package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: hits cost energy; with none left the submarine explodes with tone and vibration. */
public class HitsTest {

  @Test
  public void gameWithoutKeysEndsInAnExplosionAndTheResultMenu() throws Exception {
    start();
    toMenu();
    open(0);
    // No key after the start, so hits use up the energy until the explosion.
    playWithoutPressing();
    awaitCommands("Play");
    assertEquals(0, call(game("ship"), "getEnergyCount"));
    // These lines come from the stub classes and are caught through the emulator's log.
    assertTrue("a tone is played", printedLine("Sound: tone"));
    assertTrue("the phone vibrates", printedLine("DeviceControl: vibra"));
  }
}
