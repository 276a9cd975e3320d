/*
 * Holds the constant naming the app's custom JPush message permission.
 */
package com.renrivia.guguche;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.renrivia.guguche.permission.JPUSH_MESSAGE";
  }
}
