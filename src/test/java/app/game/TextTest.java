package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text measured with the font's widths, wrapped to a width and on '~', and padded. */
public class TextTest {

  static final TextUtils text = TextUtils.getInstance();

  @BeforeClass
  public static void font() {
    Phone.platform();
    FontRenderer.getInstance().loadFontMetrics();
  }

  @Test
  public void widthsComeFromTheFontFile() {
    // font_sizes.dat: 'a' 5, 'i' 2, ' ' 3 pixels
    assertEquals(15, FontRenderer.getInstance().measureChars("a ia".toCharArray()));
    assertEquals(FontRenderer.getInstance().measureString("i"), FontRenderer.getInstance().charWidth('i'));
  }

  @Test
  public void emptyTextWithSpacingStillRenders() {
    FontRenderer.getInstance().setSpacing(1);
    try {
      // Spacing of 1 still gives an image one pixel wide for empty text.
      assertEquals(1, FontRenderer.getInstance().renderText("", 0).getWidth());
    } finally {
      FontRenderer.getInstance().setSpacing(0);
    }
  }

  @Test
  public void wrapBreaksAtTheLastSpaceBeforeTheWidth() {
    // "aaaa aaaa " is 46 pixels wide; the next 'a' would reach 50
    assertArrayEquals(new String[] {"aaaa aaaa", "aaaa"}, text.wrapText("aaaa aaaa aaaa", 50));
    // a line ends before the character whose next one would reach the width
    assertArrayEquals("a word wider than the line is cut", new String[] {"aaa", "aaa", "aa"}, text.wrapText("aaaaaaaa", 24));
  }

  @Test
  public void tildeBreaksTheLineAndIsNotShown() {
    // Two tildes in a row give an empty line between.
    assertArrayEquals(new String[] {"ab", "", "cd"}, text.wrapText("ab~~cd", 100));
  }

  @Test
  public void padLeftFillsWithZerosAndLeavesLongerText() {
    assertEquals("007", text.padLeft("7", 3));
    assertEquals("1234", text.padLeft("1234", 3));
  }
}
