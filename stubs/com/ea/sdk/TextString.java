/*
 * Stand-in for the vendor SDK (com.ea.sdk): the readable name of the text buffer b.
 */
package com.ea.sdk;

public class TextString extends b {
  public TextString() {
  }

  public TextString(String s) {
    super(s);
  }
}
