/*
 * Empty marker interface with no methods; HighScores implements it.
 */
package app.game;

public interface Storable {
}
