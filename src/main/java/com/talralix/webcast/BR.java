/*
 * Declares a single public int constant, _all, fixed at zero.
 */
package com.talralix.webcast;

public class BR {
  public static final int _all = 0;
}
