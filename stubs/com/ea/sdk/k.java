/*
 * Stand-in for the vendor SDK (com.ea.sdk): what hands the sound player its data.
 */
package com.ea.sdk;

public interface k {
  byte[] a(int id);
}
