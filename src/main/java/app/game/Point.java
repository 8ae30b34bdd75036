/*
 * Mutable integer pair for positions; Size reuses it for widths and heights.
 */
package app.game;

public class Point {

  public int x;
  public int y;

  public Point() {
    x = 0;
    y = 0;
  }

  public Point(int px, int py) {
    x = 0;
    y = 0;
    setPosition(px, py);
  }

  public final void setPosition(int px, int py) {
    x = px;
    y = py;
  }

}
