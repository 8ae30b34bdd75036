/*
 * Static tuning values shared across the game: screen size, motion constants, score table length,
 * and default score text in the same '~'-separated form HighScores keeps.
 */
package app.game;

public class GameConfig {

  /**
   * Each row is red, green, blue and a percentage of height, and createGradient fills the space
   * between consecutive rows.
   */
  public static final int gradientStops[][] = {
    {
      0x75, 197, 240, 0
    }, {
      0x75, 197, 240, 50
    }, {
      0x75, 197, 240, 100
    }
  };
  public static int subColumn = 9;
  public static final Size screenSize = new Size(128, 96);
  public static boolean useUrl = false;
  /**
   * This is 32 for the 128-pixel width.
   */
  public static final int quarterWidth = screenSize.x / 4;
  public static final Point origin = new Point();
  public static final Point offset = new Point();
  public static int velocityDivisor = 3;
  public static int gravity = 2;
  public static int lift = -4;
  public static int scoreRows = 5;
  public static String defaultScores = "player: 999~player: 998~smart: 997~smart: 996~smart: 995";

  private GameConfig() {
  }
}
