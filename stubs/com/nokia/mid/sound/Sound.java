/*
 * Stand-in for the phone's Nokia UI API, which no registry here serves: it keeps the tone it is
 * given and prints one line on standard output when it plays. The phone brings the real one.
 */
package com.nokia.mid.sound;

public class Sound {

  private final byte[] data;
  private int gain;

  public Sound(byte[] data, int type) {
    this.data = data;
  }

  public void setGain(int gain) {
    this.gain = gain;
  }

  public void play(int loop) {
    System.out.println("Sound: tone of " + data.length + " bytes played " + loop + " time(s) at gain " + gain);
  }
}
