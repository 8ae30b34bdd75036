/*
 * Two-int callback whose signature matches CoordinateHandler; only the names differ.
 */
package app.callback;

public interface OffsetHandler {
    void accept(int dx, int dy);
}
