/*
 * Stand-in for the vendor SDK (com.ea.sdk): the sound player and vibration. A sound device is a
 * device, so this player is silent: it takes the loop, play and stop calls and keeps what is
 * playing. Vibration goes to the display.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Display;

public class h {
  private static h player;
  private k provider;
  private int playing = -1;
  private boolean enabled = true;

  public static h a() {
    if (player == null) {
      player = new h();
    }
    return player;
  }

  /** Where the sound data comes from. */
  public void a(k source) {
    provider = source;
  }

  /** Loop count for the next play; -1 is forever. The silent player has no use for it. */
  public void a(int count) {
  }

  /** Plays a sound, stopping the one that plays. */
  public void c(int soundId) {
    c();
    if (enabled && provider != null && provider.a(soundId) != null) {
      playing = soundId;
    }
  }

  /** Stops. */
  public void c() {
    playing = -1;
  }

  public void setLoopCount(int count) {
    a(count);
  }

  public void play(int soundId) {
    c(soundId);
  }

  public void stop() {
    c();
  }

  public void setEnabled(boolean on) {
    enabled = on;
    if (!on) {
      c();
    }
  }

  /** The sound that plays, -1 when none. */
  public int playing() {
    return playing;
  }

  public void vibrate(int ms) {
    if (SDKMIDlet.instance != null) {
      Display.getDisplay(SDKMIDlet.instance).vibrate(ms);
    }
  }
}
