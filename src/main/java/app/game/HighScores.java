/*
 * Loads, ranks and saves the score table, player name and sound and vibra settings through
 * ResourceStore. Loading is split into getSyncSteps() steps that must run as sync(0), sync(1),
 * sync(2), because step 0 opens the store and records whether it was empty and step 2 closes it. A
 * caller then ranks a result with setScore, checks getInsertPos, and calls addScore to splice the
 * result into the table string and write it back.
 */
package app.game;

/**
 * Keeps the score table as one '~'-separated string in record 2, with name in 1 and sound and
 * vibra flags in 3 and 4.
 */
public class HighScores implements Storable {

  private final ResourceStore store;
  private final int scores[];
  private int insertPos;
  private int score;
  private boolean soundOn;
  private boolean vibraOn;
  private String string;
  private boolean storeEmpty;
  private String playerName;

  public HighScores() {
    store = ResourceStore.getInstance();
    scores = new int[GameConfig.scoreRows];
    playerName = "";
    soundOn = true;
    vibraOn = true;
  }

  /**
   * Reads the number after the row's last ':', so names containing colons still parse; an empty
   * row comes back as "" and gives 0.
   */
  private int parseScore(int value) {
    String s = getRow(value);
    int score2 = 0;
    int position = s.lastIndexOf(":");
    if(position != -1) {
      score2 = Integer.parseInt(s.substring(position + 1).trim());
    }
    return score2;
  }

  public final int getSyncSteps() {
    return 3;
  }

  public final String getRow(int row) {
    // Skips row '~' separators; the last row has no trailing '~', so it takes the rest of the
    // string. For "a: 5~b: 3~~~", row 1 yields "2. b: 3".
    int i = 0;
    for(int j = 0; j < row; j++) {
      i = string.indexOf('~', i) + 1;
    }

    String s = row != GameConfig.scoreRows - 1 ? string.substring(i, string.indexOf('~', i)) : string.substring(i);
    return s.length() != 0 ? (row + 1) + ". " + s : "";
  }

  public final void sync(int i) {
    switch(i){
    case 0: {
      store.openStore();
      storeEmpty = store.isStoreEmpty();
      if(storeEmpty) {
        store.writeRecord(1, playerName);
      } else {
        playerName = store.readRecord(1);
      }
    }
    break;
    case 1: {
      if(storeEmpty) {
        // For five rows this writes four '~', which the code reads as five empty rows.
        StringBuffer stringbuffer = new StringBuffer(GameConfig.scoreRows);
        for(int i1 = 0; i1 < GameConfig.scoreRows - 1; i1++) {
          scores[i1] = -1;
          stringbuffer.append('~');
        }

        string = stringbuffer.toString();
        store.writeRecord(2, string);
      } else {
        string = store.readRecord(2);
        for(int j1 = 0; j1 < GameConfig.scoreRows; j1++) {
          scores[j1] = parseScore(j1);
        }

      }
    }
    break;
    case 2: {
      if(storeEmpty) {
        store.writeRecord(3, "1");
        store.writeRecord(4, "1");
      } else {
        soundOn = store.readRecord(3).equals("1");
        vibraOn = store.readRecord(4).equals("1");
      }
      store.closeStore();
    }
    break;
    default:
      break;
    }
  }

  public final void saveName() {
    store.openStore();
    store.writeRecord(1, playerName);
    store.closeStore();
  }

  public final void addScore() {
    int i1 = 0;
    // Example with "A~B~C~D~E" and insertPos 1: i1 ends at 2, giving "A~N: s~B~C~D", so the bottom
    // row E drops off. With insertPos 4 nothing follows the new row.
    for(int j1 = 0; j1 < insertPos; j1++) {
      i1 = string.indexOf('~', i1) + 1;
    }

    String s = string.substring(0, i1) + playerName + ": " + (score);
    if(insertPos < GameConfig.scoreRows - 1) {
      s = s + "~" + string.substring(i1, string.lastIndexOf('~'));
    }
    string = s;
    store.openStore();
    store.writeRecord(2, string);
    store.closeStore();
  }

  /**
   * Finds the row where str fits in a descending table; insertPos equal to scores.length means it
   * did not place.
   */
  public final void setScore(int str) {
    score = str;
    insertPos = scores.length;
    boolean isSet = false;
    int i1 = Integer.MAX_VALUE;
    // Scanning upward, i1 holds the score of the row below j1. With scores {9,7,5,3,1} and str 6,
    // the loop stops at j1=1 (6<7 and 6>=5), giving insertPos 2; a score equal to an existing one
    // lands above it.
    for(int j1 = scores.length - 1; j1 >= 0; j1--) {
      if(str < scores[j1] && str >= i1) {
        insertPos = j1 + 1;
        isSet = true;
        break;
      }
      i1 = scores[j1];
    }

    // With no match, 10 against that table ties or beats the top and gives 0, while 0 keeps
    // insertPos at 5, meaning it did not place.
    if(!isSet && str >= scores[0]) {
      insertPos = 0;
    }
  }

  public final int getInsertPos() {
    return insertPos;
  }

  public final int getScore() {
    return score;
  }

  public final void setPlayerName(String name) {
    playerName = name;
  }

  public final String getPlayerName() {
    return playerName;
  }

  public final boolean isVibraOn() {
    return vibraOn;
  }

  public final boolean isSoundOn() {
    return soundOn;
  }

  /**
   * The in-memory flags change first; they are then stored as "1" or "0", the form sync step 2
   * reads back.
   */
  public final void saveFlags(boolean sound, boolean vibra) {
    soundOn = sound;
    vibraOn = vibra;
    store.openStore();
    store.writeRecord(3, sound ? "1" : "0");
    store.writeRecord(4, vibra ? "1" : "0");
    store.closeStore();
  }

}
