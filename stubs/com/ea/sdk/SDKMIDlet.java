/*
 * Stand-in for the vendor SDK (com.ea.sdk), written from its callers in this project: the MIDlet.
 * It shows the game's splash canvas first; the splash hands over to the two start hooks, which
 * make the SDK canvas and the game and start the loop.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SDKMIDlet extends MIDlet {
  static SDKMIDlet instance;
  private static d app;
  private static i canvas;

  protected void startApp() {
    if (instance == null) {
      instance = this;
    } else if (app != null) {
      app.b();
    }
  }

  protected void pauseApp() {
    if (app != null) {
      app.c();
    }
  }

  protected void destroyApp(boolean unconditional) {
    if (app != null) {
      canvas.stop();
      app.d();
    }
  }

  /** An application property, null when absent. */
  public static String a(String key) {
    return instance == null ? null : instance.getAppProperty(key);
  }

  /** Quits: saves through the game, then ends the MIDlet. */
  public static void c() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
  }
}
