/*
 * Stand-in for MobSDK (not served): only the call the app makes. It keeps the user's answer to
 * the privacy policy, which Mob's SDKs wait for before they start.
 */
package com.mob;

public class MobSDK {
    public static volatile Boolean policyGrantResult;

    /**
     * The callback is ignored and never called, unlike MobSDK, which reports the outcome to it.
     */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGrantResult = granted;
    }
}
