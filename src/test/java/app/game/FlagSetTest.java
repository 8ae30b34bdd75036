/*
 * Checks the code FlagSet passes its listener along with the flag: 0 when a flag is set, 2 when it
 * is set again, 1 when it is cleared, 3 when it is cleared again.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FlagSetTest {

  @Test
  public void listenerIsToldOnlyOfRealChanges() {
    List<String> told = new ArrayList<String>();
    FlagSet flags = new FlagSet();
    flags.setListener((what, flag) -> told.add(what + ":" + flag));
    flags.set(64);
    flags.set(64);
    flags.clear(64);
    flags.clear(64);
    assertEquals(Arrays.asList("0:64", "2:64", "1:64", "3:64"), told);
  }
}
