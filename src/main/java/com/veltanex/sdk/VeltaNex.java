package com.veltanex.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's process-wide settings: its version and the user's attributes.
 */
public class VeltaNex {
    private static final String SDK_VERSION = "1.0.0";
    /**
     * ConcurrentHashMap rejects null keys, so setUserAttribute throws on a null key.
     */
    private static final Map<String, Integer> userAttributes = new ConcurrentHashMap<String, Integer>();

    /**
     * Keeps a user attribute (such as "age" or "gender") for this process; a later value replaces
     * the earlier one.
     */
    public static void setUserAttribute(String key, int value) {
        userAttributes.put(key, value);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
