/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.dorvivia.booksmountain;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dorvivia.booksmountain.permission.C2D_MESSAGE";
  }
}
