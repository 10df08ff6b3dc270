/*
 * Declares one custom permission name as a compile-time string constant.
 */
package com.torvalia.shopmanager;

public final class Manifest {

  public static final class permission {

    public static final String JPUSH_MESSAGE="com.torvalia.shopmanager.permission.JPUSH_MESSAGE";
  }
}
