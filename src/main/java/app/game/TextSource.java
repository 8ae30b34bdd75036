package app.game;

/** Interface for accessing text */
public interface TextSource {
    /**
     * Gets a text string by ID
     * @param id Text ID
     * @return The text string
     */
    String getText(int id);
}
