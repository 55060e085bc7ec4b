/*
 * Builds what the module needs from React Native's host inside Robolectric: the app, a started
 * activity set as the context's current one, the phone's DHCP gateway, and an emitter that
 * receives every event. module() finds the module by its JS name through the app's packages, as
 * the host would, so each call gives a new instance on the same context.
 */
package com.mp1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.mp1.broadlink.AMBroadLinkModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The React Native host's part: a phone on a Wi-Fi (gateway 192.168.1.1), an activity, JS's emitter. */
public class Host {
    public final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ReactApplicationContext context = new ReactApplicationContext(app);

    public Host(RCTDeviceEventEmitter emitter) {
        DhcpInfo dhcpInfo = new DhcpInfo();
        // DhcpInfo keeps the address with its first octet in the lowest byte: C0, A8, 01, 01 read
        // from the low end give 192.168.1.1.
        dhcpInfo.gateway = 0x0101A8C0;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        context.setCurrentActivity(activity);
        context.setJSModule(RCTDeviceEventEmitter.class, emitter);
    }

    /** A JS object of strings, from keys and values in turn. */
    public static JavaOnlyMap map(String... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        // Keys and values must alternate; an odd count throws on the missing last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public AMBroadLinkModule module() {
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                if (module.getName().equals("AMBroadLinkManager")) {
                    return (AMBroadLinkModule) module;
                }
            }
        }
        throw new AssertionError("no module AMBroadLinkManager");
    }
}
