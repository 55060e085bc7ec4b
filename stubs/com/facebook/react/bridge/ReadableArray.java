// Stand-in for React Native's bridge: see ReactPackage.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);
}
