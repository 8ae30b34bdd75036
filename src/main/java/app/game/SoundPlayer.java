/*
 * Wraps Nokia sound and vibration. The constructor probes vibration by starting a zero-length
 * vibration, then builds one Sound from a hex string decoded by hexToBytes with format argument 1.
 * playSound plays that sound once at gain 30, and vibrate runs a 100 ms vibration. Each does
 * nothing when unsupported and swallows runtime exceptions.
 */
package app.game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

public class SoundPlayer {

  /**
   * These fields are static, so each construction re-probes and replaces the values for every
   * instance.
   */
  private static boolean vibraSupported;
  private static Sound sound;

  public SoundPlayer() {
    // probing the vibra motor tells whether the device supports it
    try {
      DeviceControl.startVibra(0, 0L);
      vibraSupported = true;
    } catch(Exception _ex) {
      vibraSupported = false;
    }
    try {
      sound = new Sound(hexToBytes("034A443A78014801A401B8019C01A401B8019C008001D001BC01B80194008000C404001528961A8A88C4A31272259800"), 1);
      return;
    } catch(Exception _ex) {
      return;
    }
  }

  public final boolean isSoundOn() {
    // Returns true unconditionally, so play is held back only by sound being null.
    return true;
  }

  public final boolean canVibrate() {
    return vibraSupported;
  }

  public final void playSound() {
    if(sound != null) {
      play(sound);
    }
  }

  private void play(Sound s) {
    if(isSoundOn()) {
      try {
        s.setGain(30);
        s.play(1);
      } catch(Exception _ex) {
      }
    }
  }

  public final void vibrate() {
    if(canVibrate()) {
      try {
        DeviceControl.startVibra(10, 100L);
      } catch(Exception _ex) {
      }
    }
  }

  // decodes an upper-case hex string into bytes
  public static final byte[] hexToBytes(String s) {
    // Each pair gives one byte, high digit first: "4A" is 4 * 16 + 10 = 74. Lower-case letters are
    // not treated as hex digits, and an odd length throws at charAt(i + 1).
    byte[] r = new byte[s.length() / 2];
    for(int i = 0; i < s.length(); i += 2) {
      int b1;
      if(s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '9') {
        b1 = s.charAt(i + 1) - 48;
      } else {
        b1 = (s.charAt(i + 1) - 65) + 10;
      }
      if(s.charAt(i) >= '0' && s.charAt(i) <= '9') {
        b1 += (s.charAt(i) - 48) * 16;
      } else {
        b1 += ((s.charAt(i) - 65) + 10) * 16;
      }
      // Values above 127 wrap to negative, so "FF" becomes -1.
      r[i / 2] = (byte)b1;
    }
    return r;
  }

}
