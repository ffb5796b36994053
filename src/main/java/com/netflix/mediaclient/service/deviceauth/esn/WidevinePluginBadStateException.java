package com.netflix.mediaclient.service.deviceauth.esn;

/**
 * The Widevine plugin is present but does not answer (no system id).
 */
public class WidevinePluginBadStateException extends Exception {
    public WidevinePluginBadStateException() {
    }
}
