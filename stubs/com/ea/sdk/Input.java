/*
 * Stand-in for the vendor SDK (com.ea.sdk): the readable names of the key calls of i.
 */
package com.ea.sdk;

public class Input {
  public static boolean isKeyDown(int mask) {
    return i.a(mask);
  }

  public static boolean isKeyPressed(int mask) {
    return i.b(mask);
  }

  public static boolean isKeyReleased(int mask) {
    return i.c(mask);
  }

  public static void resetKeys(int mode) {
    i.d(mode);
  }
}
