/*
 * Declares a one-method callback that receives a single int argument.
 */
package app.callback;

public interface CodeHandler {
    void handle(int id);
}
