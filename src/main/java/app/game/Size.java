package app.game;

/**
 * A Point whose x and y stand for width and height.
 */
public class Size extends Point {

  public Size() {
  }

  public Size(int px, int py) {
    super(px, py);
  }
}
