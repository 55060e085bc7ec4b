package com.mp1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.mp1.broadlink.AMBroadLinkModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The React Native host's part, which cannot run here: a phone on a Wi-Fi whose gateway is
 * 192.168.1.1, an activity in front, and JS's event emitter. Modules come from MainApplication's
 * packages, as the host registers them.
 */
public class Host {
    public final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ReactApplicationContext context = new ReactApplicationContext(app);

    public Host(RCTDeviceEventEmitter emitter) {
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x0101A8C0; // 192.168.1.1, lowest byte first
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        context.setCurrentActivity(activity);
        context.setJSModule(RCTDeviceEventEmitter.class, emitter);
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
