/*
 * Checks that hexToBytes turns each pair of hex digits into one byte, "FF" into the signed byte
 * -1.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SoundPlayerTest {

  @Test
  public void hexDigitsAndLettersDecodeToBytes() {
    assertArrayEquals(new byte[] {0x03, 0x4A, (byte) 0xFF, 0x00}, SoundPlayer.hexToBytes("034AFF00"));
  }
}
