/*
 * String constants holding this app's custom permission names and one relative receiver class
 * name, grouped in a nested holder class so other code can refer to them without repeating the
 * literals.
 */
package com.zenlarix.middleman.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.zenlarix.middleman.app.permission.C2D_MESSAGE";
    public static final String GeneralReceiver = ".message.GeneralReceiver";
    public static final String JPUSH_MESSAGE = "com.zenlarix.middleman.app.permission.JPUSH_MESSAGE";
    public static final String MESSAGE = "com.zenlarix.middleman.app.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.zenlarix.middleman.app.permission.MIPUSH_RECEIVE";
  }
}
