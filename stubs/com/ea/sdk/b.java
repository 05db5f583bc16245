/*
 * Stand-in for the vendor SDK (com.ea.sdk), written from its callers in this project: the mutable
 * text buffer that the string table fills and the text calls draw.
 */
package com.ea.sdk;

public class b {
  StringBuffer text;

  public b() {
    text = new StringBuffer();
  }

  public b(String s) {
    text = new StringBuffer(s == null ? "" : s);
  }

  public b(char[] ch, int off, int len) {
    text = new StringBuffer();
    text.append(ch, off, len);
  }

  /** The length. */
  public int a() {
    return text.length();
  }

  /** The char at index, 0 past the end. */
  public char b(int index) {
    return index >= 0 && index < text.length() ? text.charAt(index) : 0;
  }

  public b a(b other) {
    text.append(other.text.toString());
    return this;
  }

  public b b(String s) {
    text.append(s);
    return this;
  }

  public b c(String s) {
    text.append(s);
    return this;
  }

  /**
   * Puts the decimal value at the first placeholder, a '%' followed by a digit, or appends it when
   * the text has none.
   */
  public b d(int value) {
    for (int i = 0; i + 1 < text.length(); i++) {
      if (text.charAt(i) == '%' && Character.isDigit(text.charAt(i + 1))) {
        text.delete(i, i + 2);
        text.insert(i, value);
        return this;
      }
    }
    text.append(value);
    return this;
  }

  void set(String s) {
    text.setLength(0);
    text.append(s);
  }

  public String toString() {
    return text.toString();
  }
}
