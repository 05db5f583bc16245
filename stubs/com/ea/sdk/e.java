/*
 * Stand-in for the vendor SDK (com.ea.sdk): the running MIDlet.
 */
package com.ea.sdk;

import javax.microedition.midlet.MIDlet;

public class e {
  public static MIDlet a() {
    return SDKMIDlet.instance;
  }
}
