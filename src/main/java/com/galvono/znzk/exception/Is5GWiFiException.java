/*
 * Checked exception whose message is the given network name followed by " is a 5 GHz network".
 */
package com.galvono.znzk.exception;

/**
 * The phone is on a 5 GHz network, which the controllers cannot join.
 */
public class Is5GWiFiException extends Exception {
    public Is5GWiFiException(String ssid) {
        super(ssid + " is a 5 GHz network");
    }
}
