// Stand-in for React Native's bridge: see ReactPackage.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The context that native modules share: the JS modules they call and the activity in front. */
public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, Object> jsModules = new ConcurrentHashMap<>();
    private volatile Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(jsModules.get(jsInterface));
    }

    /** The host's part: what JS answers to calls on this interface. */
    public <T> void setJSModule(Class<T> jsInterface, T module) {
        jsModules.put(jsInterface, module);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The host's part: the activity in front. */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
