/*
 * Stand-in for the vendor SDK (com.ea.sdk), written from its callers in this project: fonts and
 * text drawing on the bound graphics, wrapping into line tables, the string table of the current
 * language, the language table, the record store, and off-screen images.
 *
 * Strings: /lang<n>.txt, UTF-8, line i is text id i, '|' kept as the forced line break. Language
 * table (resource 29): UTF-8 lines "name<TAB>prompt", one per language. Records: record store
 * "game".
 */
package com.ea.sdk;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class g {
  private static final String STORE = "game";
  private static Graphics target;
  private static Font font = Font.getDefaultFont();
  private static int spacing;
  private static String[] strings = new String[0];
  private static String[][] languages = new String[0][];
  private static int language = -1;

  /** Binds the graphics that all text calls draw on. */
  public static void a(f gc) {
    target = gc.graphics;
  }

  public static void a(Object newFont) {
    font = newFont instanceof Font ? (Font) newFont : Font.getDefaultFont();
  }

  static void setSpacing(int px) {
    spacing = px;
  }

  /** The line height. */
  public static int a() {
    return font.getHeight() + spacing;
  }

  /** The width of the text. */
  public static int a(b s) {
    return font.stringWidth(s.toString());
  }

  public static void a(b s, int x, int y, int anchor) {
    draw(s.toString(), x, y, anchor);
  }

  public static void a(b s, int off, int len, int x, int y, int anchor) {
    String text = s.toString();
    int end = Math.min(text.length(), off + len);
    if (off < end) {
      draw(text.substring(off, end), x, y, anchor);
    }
  }

  private static void draw(String text, int x, int y, int anchor) {
    if (target == null) {
      return;
    }
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= font.stringWidth(text) / 2;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x -= font.stringWidth(text);
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= font.getHeight() / 2;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      y -= font.getHeight();
    } else if ((anchor & Graphics.BASELINE) != 0) {
      y -= font.getBaselinePosition();
    }
    target.setFont(font);
    target.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  private static boolean isSeparator(char ch, short breakChar) {
    return ch == breakChar || ch == ' ' || ch == '\n';
  }

  /**
   * Wraps the text to width. lines[0] becomes the line count and lines[n] the end of line n; the
   * next line starts there, past one separator. The passed table is filled, or a larger one made.
   */
  public static short[] a(b s, short[] lines, int width, short breakChar) {
    String text = s.toString();
    int length = text.length();
    int count = 0;
    int start = 0;
    while (start < length) {
      int end = start;
      int lastSpace = -1;
      int lineWidth = 0;
      while (end < length) {
        char ch = text.charAt(end);
        if (ch == breakChar || ch == '\n') {
          break;
        }
        if (ch == ' ') {
          lastSpace = end;
        }
        lineWidth += font.charWidth(ch);
        if (lineWidth > width && end > start) {
          if (lastSpace > start) {
            end = lastSpace;
          }
          break;
        }
        end++;
      }
      count++;
      if (count >= lines.length) {
        short[] larger = new short[lines.length * 2];
        System.arraycopy(lines, 0, larger, 0, lines.length);
        lines = larger;
      }
      lines[count] = (short) end;
      start = end;
      if (start < length && isSeparator(text.charAt(start), breakChar)) {
        start++;
      }
    }
    lines[0] = (short) count;
    return lines;
  }

  /** Draws lines first to first + count - 1 of the table, one line height apart. */
  public static void a(b s, short[] lines, int first, int count, int x, int y, int anchor) {
    String text = s.toString();
    int lineHeight = a();
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= count * lineHeight / 2;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      y -= count * lineHeight;
    }
    int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
    for (int line = first; line < first + count && line <= lines[0]; line++) {
      int start = line == 1 ? 0 : lines[line - 1];
      if (line > 1 && start < text.length() && isSeparator(text.charAt(start), (short) '|')) {
        start++;
      }
      int end = Math.min(lines[line], text.length());
      if (start < end) {
        draw(text.substring(start, end), x, y, horizontal);
      }
      y += lineHeight;
    }
  }

  /** Text id of the current language, into buf when there is one. */
  public static b a(int textId, b buf) {
    String text = textId >= 0 && textId < strings.length ? strings[textId] : "";
    if (buf == null) {
      return new b(text);
    }
    buf.set(text);
    return buf;
  }

  /** Text banks: every string of the language is kept, so there is nothing to select. */
  public static void b(int bank) {
  }

  /** Reads the language table and gives the number of languages. */
  public static int a(byte[] table) {
    Vector rows = new Vector();
    if (table != null) {
      String text = utf8(table);
      int start = 0;
      while (start < text.length()) {
        int end = text.indexOf('\n', start);
        if (end < 0) {
          end = text.length();
        }
        String line = text.substring(start, end).trim();
        if (line.length() > 0) {
          int tab = line.indexOf('\t');
          rows.addElement(tab < 0 ? new String[]{line, line}
              : new String[]{line.substring(0, tab), line.substring(tab + 1)});
        }
        start = end + 1;
      }
    }
    languages = new String[rows.size()][];
    rows.copyInto(languages);
    return languages.length;
  }

  /** Field 0 (name) or 1 (prompt) of a language. */
  public static b a(int lang, int field, b buf) {
    String text = lang >= 0 && lang < languages.length ? languages[lang][field] : "";
    if (buf == null) {
      return new b(text);
    }
    buf.set(text);
    return buf;
  }

  /** Switches to a language and loads its strings. */
  public static void c(int lang) {
    InputStream stream = g.class.getResourceAsStream("/lang" + lang + ".txt");
    byte[] data = stream == null ? null : a.readAll(stream);
    if (data == null) {
      return;
    }
    Vector rows = new Vector();
    String text = utf8(data);
    int start = 0;
    while (start < text.length()) {
      int end = text.indexOf('\n', start);
      if (end < 0) {
        end = text.length();
      }
      String line = text.substring(start, end);
      if (line.endsWith("\r")) {
        line = line.substring(0, line.length() - 1);
      }
      rows.addElement(line);
      start = end + 1;
    }
    strings = new String[rows.size()];
    rows.copyInto(strings);
    language = lang;
  }

  /** The current language. */
  public static int b() {
    return language;
  }

  /** The stored language when it is one of the table, otherwise -1: the player is asked. */
  public static int d(int savedLang) {
    return savedLang >= 0 && savedLang < languages.length ? savedLang : -1;
  }

  /** True when the record does not exist. */
  public static boolean f(int recordId) {
    return e(recordId) == null;
  }

  public static byte[] e(int recordId) {
    try {
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      try {
        return recordId < store.getNextRecordID() ? store.getRecord(recordId) : null;
      } finally {
        store.closeRecordStore();
      }
    } catch (Exception e) {
      return null;
    }
  }

  public static void a(int recordId, byte[] data) {
    try {
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      try {
        while (store.getNextRecordID() <= recordId) {
          store.addRecord(null, 0, 0);
        }
        store.setRecord(recordId, data, 0, data.length);
      } finally {
        store.closeRecordStore();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** A new off-screen image. */
  public static c a(int w, int h) {
    return new c(Image.createImage(w, h));
  }

  private static String utf8(byte[] data) {
    try {
      return new String(data, "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      return new String(data);
    }
  }
}
