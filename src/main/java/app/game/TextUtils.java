/*
 * Singleton text helper built on FontRenderer metrics. It zero-pads numbers, wraps text to a pixel
 * width, builds string keys, and draws vertical colour gradients into a new mutable Image.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextUtils {

  private static TextUtils instance = null;
  private FontRenderer font;

  private TextUtils() {
    font = FontRenderer.getInstance();
  }

  public static final TextUtils getInstance() {
    if(instance == null) {
      instance = new TextUtils();
    }
    return instance;
  }

  public final String padLeft(String text, int digits) {
    // When text is already digits long or longer, no zeros are added; "42" with 3 gives "042".
    int leftover = digits - text.length();
    StringBuffer s = new StringBuffer(digits);
    for(int i = 0; i < leftover; i++) {
      s.append("0");
    }

    s.append(text);
    return s.toString();
  }

  // splits text into lines no wider than width; '~' forces a line break
  public final String[] wrapText(String text, int width) {
    Vector v = new Vector();
    int to = 0;
    int from = 0;
    // Empty text throws at the first charAt, because the loop reads a character before it checks
    // the length.
    int max = text.length();
    boolean flagSet = false;
    do {
      int currentWidth = 0;
      int nextCharWidth;
      do {
        nextCharWidth = to == max - 1 ? 0 : font.charWidth(text.charAt(to + 1));
        currentWidth += font.charWidth(text.charAt(to));
        // Stops when the text ends, when the next character would bring the line to width or
        // beyond, or at a '~'.
        if(to == max - 1 || currentWidth + nextCharWidth >= width || text.charAt(to) == '~') {
          break;
        }
        to++;
      } while(true);
      // The last piece runs from from to the end of text and ends the outer loop.
      if(to == max - 1) {
        v.addElement(text.substring(from));
        flagSet = true;
      }
      if(currentWidth + nextCharWidth >= width) {
        int k1;
        // Backs up to the last space; if none lies after from, the line breaks mid-word at to.
        for(k1 = to; k1 >= 0 && text.charAt(k1) != ' '; k1--) {
        }
        if(k1 > from) {
          to = k1;
        }
        v.addElement(text.substring(from, to));
        // Starting one past the space keeps the next line from beginning with it.
        from = k1 > from ? k1 + 1 : to;
      }
      // A '~' ends the line without being included, and the next line starts after it.
      if(text.charAt(to) == '~') {
        v.addElement(text.substring(from, to));
        to++;
        from = to;
      }
    } while(!flagSet);
    int size = v.size();
    String a1[] = new String[size];
    for(int k = 0; k < size; k++) {
      a1[k] = (String)v.elementAt(k);
    }

    return a1;
  }

  public final String makeKey(String text, int style, boolean aligned) {
    // makeKey("Hi", 2, true) gives "12Hi".
    return (aligned ? "1" : "0") + style + text;
  }

  public final Image createGradient(int width, int height, int stops[][]) {
    Image image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    int offsetY = 0;
    for(int i = 1; i < stops.length; i++) {
      // Each segment gets its share of the height: stops at 0 and 50 with height 96 give 48 lines.
      int lineCount = ((stops[i][3] - stops[i - 1][3]) * height) / 100;
      // Each delta is lines per unit of colour change, times 1000. A red change of 24 over 48
      // lines gives 2000, so red rises by lineNum / 2 and ends 23 above the start. With no change,
      // the divisor stays at lineCount * 1000 and the step is 0.
      int Rdelta = lineCount * 1000;
      Rdelta = stops[i][0] - stops[i - 1][0] != 0 ? Rdelta / (stops[i][0] - stops[i - 1][0]) : Rdelta;
      int Gdelta = lineCount * 1000;
      Gdelta = stops[i][1] - stops[i - 1][1] != 0 ? Gdelta / (stops[i][1] - stops[i - 1][1]) : Gdelta;
      int Bdelta = lineCount * 1000;
      Bdelta = stops[i][2] - stops[i - 1][2] != 0 ? Bdelta / (stops[i][2] - stops[i - 1][2]) : Bdelta;
      for(int lineNum = 0; lineNum < lineCount; lineNum++) {
        g.setColor(stops[i - 1][0] + lineNum * 1000 / Rdelta,
                       stops[i - 1][1] + lineNum * 1000 / Gdelta,
                       stops[i - 1][2] + lineNum * 1000 / Bdelta);
        g.drawLine(0, offsetY + lineNum, width, offsetY + lineNum);
      }

      // offsetY stacks the segments; integer rounding of each share can leave the last rows
      // unpainted.
      offsetY += lineCount;
    }

    return image;
  }

}
