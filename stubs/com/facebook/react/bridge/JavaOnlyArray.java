// Stand-in for React Native's bridge: see ReactPackage.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class JavaOnlyArray extends ArrayList<Object> implements WritableArray {
    @Override
    public String getString(int index) {
        return (String) get(index);
    }

    @Override
    public void pushMap(ReadableMap map) {
        add(map);
    }
}
