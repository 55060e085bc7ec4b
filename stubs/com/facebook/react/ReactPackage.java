// Stand-in for React Native's bridge (react-android): the members this app calls, in plain Java,
// because the real bridge needs Android native libraries and a JS engine that no JVM here loads.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/** A set of native modules that the host registers with the bridge. */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
