package com.renlalio.exam.i;

/**
 * Told by ConfigManager when a setting changes.
 */
public interface IConfigObserver {
    void notifyChanged(String key, boolean value);

    void notifyChanged(String key, String value);

    void notifyChanged(String key, int value);
}
