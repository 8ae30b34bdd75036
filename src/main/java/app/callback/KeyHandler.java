/*
 * Single-method callback taking one int; what it means is left to implementations.
 */
package app.callback;

public interface KeyHandler {
    void dispatch(int keyCode);
}
