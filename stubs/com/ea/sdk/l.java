/*
 * Stand-in for the vendor SDK (com.ea.sdk): the base of the data-driven menu widget, a promo
 * service. This stand-in shows nothing and takes no keys.
 */
package com.ea.sdk;

public class l {
  public l() {
  }

  public l(int width, int height) {
  }

  /** Its data. */
  public void a(byte[] data) {
  }

  /** The fonts of its five text styles. */
  public void a(Object[] fonts) {
  }

  /** Whether it is showing and wants the keys. */
  public boolean a() {
    return false;
  }

  /** A key; 1 when it is done. */
  public int a(int keyMask) {
    return 0;
  }

  /** True when the game's own link-out entry is to be hidden. */
  public boolean b() {
    return false;
  }
}
