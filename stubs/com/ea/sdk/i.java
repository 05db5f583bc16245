/*
 * Stand-in for the vendor SDK (com.ea.sdk), written from its callers in this project: the game
 * canvas. It keeps the key state by bit (1 up, 2 down, 4 left, 8 right, 16 fire, 32 left soft key,
 * 64 right soft key, 128 << n digit n, 131072 '*', 262144 '#', 524288 clear) and runs the loop at
 * 14 updates a second: latch the keys, hand on each key press, update, paint.
 */
package com.ea.sdk;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class i extends Canvas implements Runnable {
  private static final int FRAME_MS = 1000 / 14;
  private static final Object lock = new Object();
  private static int down;
  private static int wentDown;
  private static int wentUp;
  private static int suppressed;
  private static int held;
  private static int pressed;
  private static int released;
  private static long frameTime;
  private final Vector presses = new Vector();
  private d app;
  private volatile boolean running;
  private boolean hidden;

  public i() {
    setFullScreenMode(true);
  }

  /** Starts the loop that runs app. */
  void start(d game) {
    app = game;
    running = true;
    new Thread(this).start();
  }

  void stop() {
    running = false;
  }

  public void run() {
    app.a();
    while (running) {
      long start = System.currentTimeMillis();
      int[] keys;
      synchronized (lock) {
        pressed = wentDown;
        released = wentUp;
        held = down & ~suppressed;
        wentDown = 0;
        wentUp = 0;
        keys = new int[presses.size()];
        for (int n = 0; n < keys.length; n++) {
          keys[n] = ((Integer) presses.elementAt(n)).intValue();
        }
        presses.removeAllElements();
      }
      for (int n = 0; n < keys.length; n++) {
        app.b(keys[n]);
      }
      frameTime = start;
      app.a(start);
      repaint();
      serviceRepaints();
      long rest = FRAME_MS - (System.currentTimeMillis() - start);
      try {
        Thread.sleep(rest > 0 ? rest : 1);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  protected void paint(Graphics graphics) {
    if (app != null) {
      app.a(new f(graphics));
    }
  }

  protected void keyPressed(int keyCode) {
    int bit = bitOf(keyCode);
    synchronized (lock) {
      down |= bit;
      wentDown |= bit;
      presses.addElement(new Integer(bit));
    }
  }

  protected void keyReleased(int keyCode) {
    int bit = bitOf(keyCode);
    synchronized (lock) {
      down &= ~bit;
      suppressed &= ~bit;
      wentUp |= bit;
    }
  }

  protected void hideNotify() {
    if (app != null) {
      hidden = true;
      app.c();
    }
  }

  protected void showNotify() {
    if (hidden) {
      hidden = false;
      app.b();
    }
  }

  private int bitOf(int keyCode) {
    if (keyCode >= '0' && keyCode <= '9') {
      return 128 << (keyCode - '0');
    }
    switch (keyCode) {
      case '*':
        return 131072;
      case '#':
        return 262144;
      case -6:
        return 32;
      case -7:
        return 64;
      case -8:
        return 524288;
      default:
        break;
    }
    int action;
    try {
      action = getGameAction(keyCode);
    } catch (IllegalArgumentException e) {
      return 0;
    }
    switch (action) {
      case UP:
        return 1;
      case DOWN:
        return 2;
      case LEFT:
        return 4;
      case RIGHT:
        return 8;
      case FIRE:
        return 16;
      default:
        return 0;
    }
  }

  /** The time of this frame in milliseconds. */
  public static long a() {
    return frameTime;
  }

  /** A key of the mask is held. */
  public static boolean a(int mask) {
    return (held & mask) != 0;
  }

  /** A key of the mask went down since the last frame. */
  public static boolean b(int mask) {
    return (pressed & mask) != 0;
  }

  /** A key of the mask went up since the last frame. */
  public static boolean c(int mask) {
    return (released & mask) != 0;
  }

  /** Forgets the key state; a key still down counts again only once it is pressed anew. */
  public static void d(int mode) {
    synchronized (lock) {
      pressed = 0;
      released = 0;
      held = 0;
      suppressed = down;
    }
  }
}
