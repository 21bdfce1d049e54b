/*
 * Every switch returns a constant except getVersion, which returns the Gradle build type name, for
 * example release.
 */
package com.galvono.znzk.application;

import com.galvono.znzk.BuildConfig;

/**
 * What this build shows and runs. The version is the build type, which the screens compare with
 * the names of other builds.
 */
public class AppGlobalConfig {

    public String getVersion() {
        return BuildConfig.BUILD_TYPE;
    }

    public boolean isShowWelcome() {
        return true;
    }

    public boolean isShowWelcome2Page() {
        return false;
    }

    public boolean isStartLogService() {
        return true;
    }

    public boolean isShowCallAlarm() {
        return true;
    }
}
