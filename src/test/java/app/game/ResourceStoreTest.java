/*
 * Sets a locale with no strings of its own and checks that string 2 then reads as English "Back".
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceStoreTest {

  @Test
  public void localeWithoutItsOwnFileReadsEnglish() {
    System.setProperty("microedition.locale", "de-DE");
    ResourceStore.getInstance().loadStrings();
    assertEquals("Back", ResourceStore.getInstance().getString(2));
  }
}
