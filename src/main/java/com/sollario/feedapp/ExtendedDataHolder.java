/*
 * Keeps named objects in one static map for the whole process. A caller stores a value before
 * starting an activity, and that activity reads it back by name. Putting the same name again
 * replaces its value.
 */
package com.sollario.feedapp;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder for data too large for an Intent's extras.
 */
public class ExtendedDataHolder {

    private static final ExtendedDataHolder INSTANCE = new ExtendedDataHolder();

    private final Map<String, Object> extras = new HashMap<>();

    public static ExtendedDataHolder getInstance() {
        return INSTANCE;
    }

    public void putExtra(String name, Object object) {
        extras.put(name, object);
    }

    public Object getExtra(String name) {
        return extras.get(name);
    }

    public boolean hasExtra(String name) {
        return extras.containsKey(name);
    }
}
