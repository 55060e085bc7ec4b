package com.mp1;

import android.app.Application;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import com.facebook.react.ReactPackage;
import com.mp1.broadlink.AMBroadLinkPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainApplication extends Application {

    /** The strips found so far, and when each was first seen or its key last changed, by did. */
    public static ArrayList<BLDNADevice> mDevList = new ArrayList<BLDNADevice>();
    public static HashMap<String, Date> mDevMap = new HashMap<String, Date>();

    /** The native packages that the React Native host registers. */
    public List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(new AMBroadLinkPackage());
    }
}
