/*
 * Stand-in for the phone's Nokia UI API, which no registry here serves: it prints one line on
 * standard output when the phone would vibrate. The phone brings the real one.
 */
package com.nokia.mid.ui;

public class DeviceControl {

  public static void startVibra(int freq, long duration) {
    if(duration > 0) {
      System.out.println("DeviceControl: vibra at " + freq + " for " + duration + " ms");
    }
  }
}
