/*
 * Broadcast action names, prefixed with the application id so they do not clash with other apps'
 * actions. SyncLink sends ZHUJI_UPDATE.
 */
package com.galvono.znzk.util;

import com.galvono.znzk.BuildConfig;

public class Actions {
    /** A firmware-upgrade reply: extras data (the reply code), progress and max. */
    public static final String ZHUJI_UPDATE = BuildConfig.APPLICATION_ID + ".ZHUJI_UPDATE";
    /** A controller was added: extra masterId. */
    public static final String ADD_NEW_ZHUJI = BuildConfig.APPLICATION_ID + ".ADD_NEW_ZHUJI";
}
