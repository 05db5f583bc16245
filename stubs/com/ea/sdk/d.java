/*
 * Stand-in for the vendor SDK (com.ea.sdk): the callbacks of the application that the SDK canvas
 * runs.
 */
package com.ea.sdk;

public interface d {
  /** Once, before the first update. */
  void a();

  /** Each frame, with the time in milliseconds. */
  void a(long now);

  /** Each paint. */
  void a(f g);

  /** A key went down; the argument is its bit. */
  void b(int keyMask);

  /** The application is hidden or paused. */
  void c();

  /** The application is shown again. */
  void b();

  /** The application ends. */
  void d();
}
