// Stand-in for React Native's bridge: see ReactPackage.
package com.facebook.react.bridge;

import java.util.HashMap;

public class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {
    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        // The int is stored as an Integer here, whereas React Native's JavaOnlyMap stores it as a
        // Double.
        put(key, value);
    }
}
