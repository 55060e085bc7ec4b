/*
 * Hands React Native's host one native module, a new AMBroadLinkModule on the given React context,
 * each time the host asks for modules.
 */
package com.mp1.broadlink;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

public class AMBroadLinkPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new AMBroadLinkModule(reactContext));
    }
}
