/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.melberex.hh2017_App;

public final class Manifest 
{
  public static final class permission 
  {
    public static final String C2D_MESSAGE = "com.melberex.hh2017_App.permission.C2D_MESSAGE";
  }
}
