/*
 * Stand-in for the vendor SDK (com.ea.sdk), written from its callers in this project: resources by
 * numeric id, one file per id at /r/<id> in the jar, read big-endian.
 */
package com.ea.sdk;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class a {
  private final DataInputStream in;

  public a(int id) throws IOException {
    InputStream stream = open(id);
    if (stream == null) {
      throw new IOException("no resource " + id);
    }
    in = new DataInputStream(stream);
  }

  /** The next byte as 0..255, or -1 at the end. */
  public int read() throws IOException {
    return in.read();
  }

  public short b() throws IOException {
    return in.readShort();
  }

  public int c() throws IOException {
    return in.readInt();
  }

  public void close() throws IOException {
    in.close();
  }

  /** The rest of the stream decoded as a PNG image, or null. */
  public c d() {
    return image(readAll(in));
  }

  private static InputStream open(int id) {
    return a.class.getResourceAsStream("/r/" + id);
  }

  /** The whole resource, or null when there is none. */
  public static byte[] a(int id) {
    InputStream stream = open(id);
    return stream == null ? null : readAll(stream);
  }

  static byte[] readAll(InputStream stream) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] chunk = new byte[1024];
      int n;
      while ((n = stream.read(chunk)) > 0) {
        out.write(chunk, 0, n);
      }
      stream.close();
      return out.toByteArray();
    } catch (IOException e) {
      return null;
    }
  }

  /** The resource decoded as a PNG image, or null. */
  public static c b(int id) {
    return image(a(id));
  }

  private static c image(byte[] data) {
    if (data == null) {
      return null;
    }
    try {
      return new c(Image.createImage(data, 0, data.length));
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /** One image per entry: -1 is the image at id itself, any other entry the image at that id. */
  public static c[] a(int id, int[] variants) {
    c[] images = new c[variants.length];
    for (int i = 0; i < variants.length; i++) {
      images[i] = b(variants[i] < 0 ? id : variants[i]);
    }
    return images;
  }

  /** Nothing is cached, so there is nothing to drop. */
  public static void a() {
  }
}
