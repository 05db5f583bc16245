/*
 * Stand-in for the vendor SDK (com.ea.sdk): the readable names of the text calls of g, on the same
 * state.
 */
package com.ea.sdk;

public class TextRenderer {
  /** Fills buf when it is a TextString, otherwise makes one. */
  public static TextString loadString(int id, b buf) {
    TextString text = buf instanceof TextString ? (TextString) buf : new TextString();
    g.a(id, text);
    return text;
  }

  public static void setFont(Object font) {
    g.a(font);
  }

  public static int getLineHeight() {
    return g.a();
  }

  public static void setSpacing(int px) {
    g.setSpacing(px);
  }

  public static short[] wrapText(b s, short[] lines, int width, short breakChar) {
    return g.a(s, lines, width, breakChar);
  }

  public static void drawString(b s, int x, int y, int anchor) {
    g.a(s, x, y, anchor);
  }

  public static void drawLines(b s, short[] lines, int first, int count, int x, int y, int anchor) {
    g.a(s, lines, first, count, x, y, anchor);
  }
}
