// Stand-in for React Native's bridge: see ReactPackage.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushMap(ReadableMap map);
}
