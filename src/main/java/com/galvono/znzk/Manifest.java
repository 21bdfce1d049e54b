/*
 * Holds the app's custom permission names as string constants in a nested permission class, read
 * as Manifest.permission.NAME. Every value starts with the application id; MESSAGE alone inserts a
 * push segment before permission.
 */
package com.galvono.znzk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Members are plain constants with no logic, so nothing here needs instantiating.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.axdba.anxinaijia.permission.C2D_MESSAGE";

    public static final String JPUSH_MESSAGE="com.axdba.anxinaijia.permission.JPUSH_MESSAGE";

    public static final String MESSAGE="com.axdba.anxinaijia.push.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE="com.axdba.anxinaijia.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG="com.axdba.anxinaijia.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER="com.axdba.anxinaijia.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER="com.axdba.anxinaijia.permission.PUSH_WRITE_PROVIDER";
  }
}
