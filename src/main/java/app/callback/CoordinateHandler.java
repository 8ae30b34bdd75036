/*
 * Declares a one-method callback that receives two int arguments in one call.
 */
package app.callback;

public interface CoordinateHandler {
    void accept(int x, int y);
}
