/*
 * Process-wide singleton giving access to images, localized strings and the record store. Images
 * load from the JAR as name plus ".png" and may be kept in one shared Hashtable, so one caller's
 * cacheImage is another's hasImage. Record access needs openStore before readRecord, writeRecord
 * or isStoreEmpty, and closeStore after, as HighScores does. loadStrings must run before
 * getString.
 */
package app.game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import app.callback.CodeHandler;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class ResourceStore {

  private final Hashtable images;
  private static ResourceStore instance = null;
  private String[] strings;
  private RecordStore recordStore;

  private ResourceStore() {
    images = new Hashtable();
    strings = null;
    recordStore = null;
  }

  public static final ResourceStore getInstance() {
    if(instance == null) {
      instance = new ResourceStore();
    }
    return instance;
  }

  public final Image getImage(String name) {
    // Returns a cached image if present, but a fresh load is not cached.
    return loadImage(name, false);
  }

  public final Image loadImage(String name, boolean flag) {
    Image image = (Image)images.get(name);
    if(image == null) {
      try {
        String s1 = "s40" != "" ? "/" : "/rsc/";
        image = Image.createImage(s1 + name + ".png");
        if(flag) {
          images.put(name, image);
        }
      } catch(Exception exception) {
        exception.printStackTrace();
      }
    }
    return image;
  }

  public final void cacheImage(String name, Image image) {
    // The first image stored under a name is kept; later ones are ignored until removeImage.
    if(images.get(name) == null) {
      images.put(name, image);
    }
  }

  public final void removeImage(String s) {
    images.remove(s);
  }

  public final boolean hasImage(String name) {
    return images.get(name) != null;
  }

  public final void openStore() {
    try {
      // Passing true creates the store on first use.
      recordStore = RecordStore.openRecordStore("gamestore", true);
    } catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  public final void closeStore() {
    try {
      recordStore.closeRecordStore();
      recordStore = null;
    } catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Returns "" when the record is missing or empty, or when the store is not open.
   */
  public final String readRecord(int id) {
    String s = "";
    try {
      byte buf[] = recordStore.getRecord(id);
      if(buf != null) {
        s = new String(buf);
      }
    } catch(Exception exception) {
    }
    return s;
  }

  public final void writeRecord(int id, String value) {
    try {
      byte data[] = value.getBytes();
      try {
        // Updates an existing id. For an unknown id, addRecord appends with the next id, so a
        // fresh store must be written in the order 1, 2, 3, 4 for the ids to match.
        recordStore.setRecord(id, data, 0, data.length);
      } catch(InvalidRecordIDException invalidrecordidexception) {
        recordStore.addRecord(data, 0, data.length);
      }
    } catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  public final boolean isStoreEmpty() {
    // Reports empty if the record count cannot be read.
    boolean flag = true;
    try {
      flag = recordStore.getNumRecords() == 0;
    } catch(Exception exception) {
      exception.printStackTrace();
    }
    return flag;
  }

  public final void runAsync(CodeHandler handler, int i) {
    (new LoaderThread(this, handler, i)).start();
  }

  public final String getString(int i) {
    return strings[i];
  }

  public final void loadStrings() {
    InputStream inputstream = null;
    // A locale such as "en-US" becomes "/en"; with no locale property, "/en" is used.
    String s = System.getProperty("microedition.locale");
    if(s != null) {
      int i = s.indexOf("-");
      if(i != -1) {
        s = s.substring(0, i);
      }
      s = "/" + s.toLowerCase();
    } else {
      s = "/en";
    }
    try {
      inputstream = getClass().getResourceAsStream(s);
      if(inputstream == null) {
        // A missing language file falls back to "/en".
        inputstream = getClass().getResourceAsStream("/en");
      }
      DataInputStream datainputstream = new DataInputStream(inputstream);
      // The resource holds a 4-byte count followed by that many readUTF strings.
      strings = new String[datainputstream.readInt()];
      for(int k = 0; k < strings.length; k++) {
        strings[k] = datainputstream.readUTF();
      }

    } catch(Exception exception) {
      // On a read error the method returns quietly, and strings may hold null entries; the finally
      // block still runs.
      return;
    } finally {
      try {
        // If no stream was found, close throws on null and the exception is swallowed.
        inputstream.close();
        inputstream = null;
      } catch(Exception exception1) {
      }
    }
  }

}
