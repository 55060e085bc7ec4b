// Stand-in for React Native's bridge: see ReactPackage.
package com.facebook.react.modules.core;

/** Holds the JS side's device event emitter. */
public class DeviceEventManagerModule {
    /** JS's emitter of device events: the host answers it through ReactContext.setJSModule. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
