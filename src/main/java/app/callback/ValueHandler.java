/*
 * Single-method callback that is given one int per call.
 */
package app.callback;

public interface ValueHandler {
    void update(int value);
}
