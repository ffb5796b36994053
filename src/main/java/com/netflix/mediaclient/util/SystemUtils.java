package com.netflix.mediaclient.util;

/**
 * A shared int the event cache reads before its work; nothing in the SDK sets it.
 */
public final class SystemUtils {
    public static int value;

    private SystemUtils() {
    }
}
