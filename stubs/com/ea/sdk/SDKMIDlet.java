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
      final unnamed.GameCanvas splash = new unnamed.GameCanvas(this);
      // The splash loop counts only while its canvas is shown, so it starts once it is.
      new Thread() {
        public void run() {
          while (!splash.isShown()) {
            try {
              Thread.sleep(10);
            } catch (InterruptedException e) {
              return;
            }
          }
          splash.startThread();
        }
      }.start();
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

  /** Start hook 1, after the splash: the SDK canvas and the game on it. */
  public void _a_a() {
    canvas = new i();
    app = new unnamed.GameScreen(canvas);
  }

  /** Start hook 2: shows the canvas and starts its loop. */
  public void _b_b() {
    Display.getDisplay(this).setCurrent(canvas);
    canvas.start(app);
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
