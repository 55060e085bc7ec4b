/*
 * Bridges a React Native app to the BroadLink SDK, exposing SDK setup, account login, Wi-Fi
 * provisioning, LAN discovery and device control as promise-based bridge methods. Provisioning
 * runs deviceConfig on a Timer thread and settles the JS promise from there. Discovery pairs each
 * reported device, stores it in the static device list and map on MainApplication, and pushes the
 * whole list to JS as a ReceiveAllBroadLinkDevices event. The hasResult flag, set only by a
 * successful config task, decides whether that event carries devices or an empty array. Power and
 * schedule methods address a device by did and send get or set commands through dnaControl,
 * settling the promise from the returned status.
 */
package com.mp1.broadlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.base.BLConfigParam;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.interfaces.controller.BLDeviceScanListener;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.broadlink.sdk.result.controller.BLDownloadScriptResult;
import cn.com.broadlink.sdk.result.controller.BLPairResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.mp1.MainApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AMBroadLinkModule extends ReactContextBaseJavaModule {

    /**
     * One Timer is shared by config requests and is created lazily in startConfigDevice.
     */
    private Timer timer;
    /**
     * Holds the last scheduled DeviceConfigTask; stopConfigDevice reports true whenever this is
     * non-null.
     */
    private TimerTask timerTask;
    /**
     * Holds the promise of the latest startConfigDevice call; the task itself settles the promise
     * it was built with.
     */
    private Promise _configPromise;

    /**
     * Gates sendDeviceToJS: until a config task succeeds with a promise to resolve, every device
     * event carries an empty array. It is set true only in DeviceConfigTask and cleared by
     * startConfigDevice, stopConfigDevice and stopProbe.
     */
    private boolean hasResult = false;
    /**
     * Kept so device events can be emitted to JS through sendEventWithArray.
     */
    private ReactApplicationContext _context;
    private String _configSuccessDid;

    public AMBroadLinkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this._context = reactContext;
    }

    @Override
    public String getName() {
        // JS reaches this module under this name, not the class name.
        return "AMBroadLinkManager";
    }

    //初始化SDK
    @ReactMethod
    public void init(Promise promise){
        // Any exception from SDK or account setup rejects with an empty code and returns, so true
        // resolves only when every step ran.
        try {
            BLConfigParam param = new BLConfigParam();
            BLLet.init(getReactApplicationContext(), param);
            String licenseId = BLLet.getLicenseId();
            // The account layer takes the company id and license read from the SDK that was
            // initialised just above.
            BLAccount.init(BLLet.getCompanyid(), licenseId);
            BLAccount.addLoginListener(BLLet.Controller.getLoginListener());
        } catch (Exception e) {
            promise.reject("", e.getMessage());
            return;
        }
        promise.resolve(true);
    }

    //第三方登录
    @ReactMethod
    public void authBroadLink(Promise promise){
        // On success the promise resolves with the literal string "error:null"; on failure it
        // rejects with the SDK message, and a null promise only logs.
        BLLoginResult result = BLAccount.thirdAuth("YOUR_THIRD_PARTY_ID", "YOUR_THIRD_PARTY_TOKEN");
        if (result.succeed()){
            AMLog("授权智能排插成功！");
            if (promise!=null){
                promise.resolve("error:null");
            }
        } else {
            AMLog("授权智能排插失败！错误信息：" + result.getMsg());
            if (promise!=null){
                promise.reject("",result.getMsg());
            }
        }
    }

    @ReactMethod
    public void startConfigDevice(String ssid,String password,Promise promise){
        // Clears the flag so device events sent while this config runs carry an empty array until
        // the new task succeeds.
        hasResult = false;
        _configPromise = promise;
        BLDeviceConfigParam param = new BLDeviceConfigParam();
        param.setSsid(ssid);
        param.setPassword(password);
        // The gateway comes from the phone's current Wi-Fi DHCP lease and is sent along with the
        // credentials.
        param.setGatewayaddr(getGateWay());
        param.setVersion(2);
        if (this.timer == null){
            this.timer = new Timer();
        }
        this.timerTask = new DeviceConfigTask(param,promise);
        // Delay 0 runs deviceConfig at once on the timer's own thread, so this bridge call returns
        // without waiting and the promise is settled later from that thread.
        this.timer.schedule(timerTask, 0);
    }

    @ReactMethod
    public void stopConfigDevice(Promise promise){
        hasResult = false;
        // Resolves true whenever a task was ever scheduled, even if it already finished, and false
        // otherwise.
        if (this.timerTask!=null){
            try {
                this.timerTask.cancel();
                // Cancelling the Timer ends its thread; nulling it makes the next
                // startConfigDevice build a new one, since a cancelled Timer throws on schedule.
                this.timer.cancel();
                this.timer = null;
            } catch (Exception e){}
            if (promise!=null){
                promise.resolve(true);
            }
        } else {
            if (promise!=null){
                promise.resolve(false);
            }
        }
    }

    private String getGateWay(){
        WifiManager wifi_service = (WifiManager) getReactApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
        return Formatter.formatIpAddress(dhcpInfo.gateway);
    }

    @ReactMethod
    public void startProbe(){
        // Re-emits devices already collected so JS gets the current list at once instead of
        // waiting for the next scan callback.
        if (MainApplication.mDevList!=null && MainApplication.mDevList.size()>0){
            sendDeviceToJS();
        }
        BLLet.Controller.startProbe(2000);
        BLLet.Controller.setOnDeviceScanListener(new BLDeviceScanListener() {
            @Override
            public void onDeviceUpdate(BLDNADevice device, boolean b) {
                // Each update is paired again; on success the device takes the control id and key
                // from the pair result, and a device whose key is still empty is dropped without
                // emitting.
                BLPairResult result = BLLet.Controller.pair(device);
                if (result.succeed()) {
                    device.setId(result.getId());
                    device.setKey(result.getKey());
                }
                if (device.getKey().isEmpty()) {
                    return;
                } else {
                    // A new did is registered with the controller, appended and time-stamped in
                    // mDevMap; that timestamp is what sendDeviceToJS reports as dataTime.
                    if (!isDeviceHasBeenScaned(device)) {
                        AMLog("startProbe===>不再列表中的添加到列表");
                        BLLet.Controller.addDevice(device);
                        MainApplication.mDevList.add(device);
                        MainApplication.mDevMap.put(device.getDid(),new Date());
                    } else {
                        // For a known did the stored entry is replaced only when the key changed,
                        // which also refreshes its timestamp; an unchanged device keeps its old
                        // entry and time.
                        for (int i=0; i<MainApplication.mDevList.size(); i++) {
                            BLDNADevice tempDevice = MainApplication.mDevList.get(i);
                            if (TextUtils.equals(tempDevice.getDid(), device.getDid())) {
                                if (!tempDevice.getKey().equals(device.getKey())) {
                                    AMLog("startProbe=====>key不同了，进行更新");
                                    MainApplication.mDevList.set(i,device);
                                    MainApplication.mDevMap.put(device.getDid(),new Date());
                                    continue;
                                }
                            }
                        }
                    }
                }
                // Emits the full list after every accepted update, even when nothing in the list
                // changed.
                sendDeviceToJS();
            }
        });
    }

    @ReactMethod
    public void removeDevices(ReadableArray deviceIdList, Promise promise) {
        List<String> _ids = new ArrayList<String>();
        if (deviceIdList!=null){
            if (MainApplication.mDevList!=null && MainApplication.mDevList.size() > 0){
                // Ids are copied into a Java list so contains can test each device's did.
                for (int i = 0; i < deviceIdList.size(); i++) {
                    _ids.add(deviceIdList.getString(i));
                }
                // Builds a fresh list of the kept devices and swaps it in, rather than removing
                // while indexing; each dropped did is also removed from the controller.
                ArrayList<BLDNADevice> _list = new ArrayList<BLDNADevice>();
                for (int i = 0; i < MainApplication.mDevList.size(); i++) {
                    if (_ids.contains(MainApplication.mDevList.get(i).getDid())) {
                        BLLet.Controller.removeDevice(MainApplication.mDevList.get(i).getDid());
                    } else {
                        _list.add(MainApplication.mDevList.get(i));
                    }
                }
                MainApplication.mDevList = _list;
                sendDeviceToJS();
            }
        }
        // Resolves true in every case; with a null id array or an empty device list nothing is
        // removed and no event is sent.
        promise.resolve(true);
    }

    void sendDeviceToJS(){
        WritableArray result = Arguments.createArray();
        // With hasResult false or no devices, JS still receives the event, with an empty array.
        if (hasResult && MainApplication.mDevList.size()>0){
            for (BLDNADevice _device : MainApplication.mDevList) {
                WritableMap node = Arguments.createMap();
                node.putString("did", _device.getDid());
                node.putString("name", _device.getName());
                node.putInt("state", _device.getState());
                // controlId and id both carry getId, the value pairing stored on the device.
                node.putInt("controlId", _device.getId());
                node.putString("pid", _device.getPid());
                // dataTime is when the did was added or its key last changed, formatted in the
                // phone's local time zone.
                node.putString("dataTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(MainApplication.mDevMap.get(_device.getDid())));
                node.putString("address", _device.getLanaddr());
                node.putString("key", _device.getKey());
                node.putInt("id", _device.getId());
                result.pushMap(node);
            }
        }
        sendEventWithArray(_context, "ReceiveAllBroadLinkDevices",result);
    }

    @ReactMethod
    public void stopProbe(){
        // Clearing the flag means any later emit, such as one from removeDevices, sends an empty
        // array until a config task succeeds again.
        hasResult = false;
        BLLet.Controller.stopProbe();
    }

    @ReactMethod
    public void downloadScript(String pid,Promise promise){
        String scriptPath = BLLet.Controller.queryScriptPath(pid);
        // A script file already at the SDK's path counts as done and resolves an empty string
        // without downloading; a fresh successful download resolves null instead.
        if (new File(scriptPath).exists()){
            if (promise!=null){
                promise.resolve("");
            }
        } else {
            BLDownloadScriptResult dowRet = BLLet.Controller.downloadScript(pid);
            if (dowRet.succeed()){
                AMLog("脚本下载成功！保存地址 ："+dowRet.getSavePath());
                if (promise!=null){
                    promise.resolve(null);
                }
            } else {
                AMLog("脚本下载失败！ ："+dowRet.getMsg());
                if (promise!=null){
                    promise.reject("",dowRet.getMsg());
                }
            }
        }
    }

    @ReactMethod
    public void operateMachineState(String did,Boolean tag){
        // Fire-and-forget power switch: the null promise makes both success and failure silent.
        onChangeDeviceMode(did, tag, null);
    }

    @ReactMethod
    public void getDeviceMode(String did,Promise promise){
        BLStdControlParam param = new BLStdControlParam();
        // Asks the device for the single pwr parameter.
        param.setAct("get");
        param.getParams().add("pwr");
        //控制
        BLStdControlResult controlResult = BLLet.Controller.dnaControl(did, null, param);
        // Only status 0 counts as success; any other status rejects with the result's message.
        if (controlResult!=null && controlResult.getStatus()==0){
            // Reads the first value of the first vals list, matching the one parameter requested,
            // and casts it to Integer; 0 resolves false and any other number resolves true.
            Integer _state = (Integer)controlResult.getData().getVals().get(0).get(0).getVal();
            boolean _flag = (_state==0) ? false : true;
            if (promise!=null){
                promise.resolve(_flag);
            }
        } else {
            if (promise!=null){
                promise.reject("",controlResult.getMsg());
            }
        }
    }

    @ReactMethod
    public void onChangeDeviceMode(String did,Boolean tag,Promise promise){
        BLStdControlParam param = new BLStdControlParam();
        // true becomes "1" and false "0", sent as a string value.
        String type = tag ? "1" : "0";
        param.setAct("set");
        param.getParams().add("pwr");
        BLStdData.Value value = new BLStdData.Value<String>();
        value.setVal(type);
        ArrayList<BLStdData.Value> list = new ArrayList<BLStdData.Value>();
        list.add(value);
        // The one-element value list lines up with the single pwr entry added to params.
        param.getVals().add(list);
        BLStdControlResult controlResult = BLLet.Controller.dnaControl(did, null, param);
        if (controlResult!=null && controlResult.getStatus()==0){
            if (promise!=null){
                promise.resolve("YES");
            }
        } else {
            if (promise!=null){
                promise.reject("",controlResult.getMsg());
            }
        }
    }

    @ReactMethod
    public void addTimerTask(String did, ReadableMap taskInfo, Boolean isCircularRepeat,Promise promise){
        BLStdControlParam param1 = new BLStdControlParam();
        param1.setAct("get");
        param1.getParams().add("tmrtsk");
        // The current timer tasks are fetched only as a gate: if that get fails, nothing is set
        // and the get's message rejects the promise.
        BLStdControlResult controlResult = BLLet.Controller.dnaControl(did, null, param1);
        if (controlResult!=null && controlResult.getStatus()==0){
            AMLog("获取定时任务成功！");
            // The year is this year and the zone is fixed. Month, day, hour and minute are joined as
            // given, with no padding added. For example, in 2017 "03", "07", "08" and "30" give
            // "20170307-083000". With repeat, that time fills the first slot:
            // "+0800@20170307-083000|1@null|0". Otherwise it fills the second slot.
            String year = new SimpleDateFormat("yyyy").format(new Date());
            String month = taskInfo.getString("month");
            String day = taskInfo.getString("day");
            String hour = taskInfo.getString("hour");
            String minute = taskInfo.getString("minute");
            String repeat = isCircularRepeat ? "1" : "0";
            String timeZone = "+0800";
            String vals;
            if (repeat=="1"){
                vals = String.format("%s@%s%s%s-%s%s00|1@null|0",timeZone,year,month,day,hour,minute);
            } else {
                vals = String.format("%s@null|0@%s%s%s-%s%s00|1",timeZone,year,month,day,hour,minute);
            }
            BLStdData.Value value = new BLStdData.Value<String>();
            value.setVal(vals);
            ArrayList<BLStdData.Value> list = new ArrayList<BLStdData.Value>();
            list.add(value);
            BLStdControlParam param = new BLStdControlParam();
            param.setAct("set");
            param.getParams().add("tmrtsk");
            param.getVals().add(list);
            // Sends the formatted string as the only tmrtsk value; its status alone decides
            // resolve or reject.
            BLStdControlResult result = BLLet.Controller.dnaControl(did, null, param);
            if (result!=null && result.getStatus()==0){
                AMLog("[AMBroadLinkManager] 设置定时任务成功！");
                if (promise!=null){
                    promise.resolve("YES");
                }
            } else {
                AMLog("[AMBroadLinkManager] 设置定时任务失败：Code(%ld) Msg(%@)");
                if (promise!=null){
                    promise.reject("",result.getMsg());
                }
            }
        } else {
            AMLog("[AMBroadLinkManager] 获取定时任务失败：" + controlResult.getMsg());
            if (promise!=null){
                promise.reject("",controlResult.getMsg());
            }
        }
    }

    @ReactMethod
    public void addPeriodTask(String did, ReadableMap taskInfo, Boolean isTurnOn, Promise promise){
        BLStdControlParam param1 = new BLStdControlParam();
        param1.setAct("get");
        param1.getParams().add("pertsk");
        // As in addTimerTask, the current period tasks are fetched only as a gate before the set.
        BLStdControlResult controlResult = BLLet.Controller.dnaControl(did, null, param1);
        if (controlResult!=null && controlResult.getStatus()==0){
            AMLog("获取周期任务成功！");

            String hour = taskInfo.getString("hour");
            String minute = taskInfo.getString("minute");
            String second = taskInfo.getString("second");
            String week = taskInfo.getString("period");
            // repeat is always 1 here and the zone is fixed at +0800 whatever the phone's zone is.
            String repeat = "1";
            String timeZone = "+0800";
            // isTurnOn only chooses which side of @ gets the time; values are joined unpadded as
            // given. With hour "07", minute "30", second "00" and period "12345", on gives
            // "1|+0800-073000@null|12345|0|1" and off gives "1|+0800-null@073000|12345|0|1".
            String vals = isTurnOn ?
                    String.format("%s|%s-%s%s%s@null|%s|0|1",repeat,timeZone,hour,minute,second,week)
                    : String.format("%s|%s-null@%s%s%s|%s|0|1",repeat,timeZone,hour,minute,second,week);
            BLStdData.Value value = new BLStdData.Value<String>();
            value.setVal(vals);
            ArrayList<BLStdData.Value> list = new ArrayList<BLStdData.Value>();
            list.add(value);
            BLStdControlParam param = new BLStdControlParam();
            param.setAct("set");
            param.getParams().add("pertsk");
            param.getVals().add(list);
            BLStdControlResult result = BLLet.Controller.dnaControl(did, null, param);
            if (result!=null && result.getStatus()==0){
                AMLog("[AMBroadLinkManager] 设置周期任务成功！");
                if (promise!=null){
                    promise.resolve("YES");
                }
            } else {
                AMLog("[AMBroadLinkManager] 设置周期任务失败：Code(%ld) Msg(%@)");
                if (promise!=null){
                    promise.reject("",result.getMsg());
                }
            }
        } else {
            AMLog("[AMBroadLinkManager] 获取周期任务失败：" + controlResult.getMsg());
            if (promise!=null){
                promise.reject("",controlResult.getMsg());
            }
        }
    }

    /**
     * Emits a map payload on the JS device event emitter, the same channel sendEventWithArray uses
     * for arrays.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Device lists go out here on RCTDeviceEventEmitter, so JS subscribes by event name alone.
     */
    private void sendEventWithArray(ReactContext reactContext,
                                    String eventName,
                                    WritableArray params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


    /**
     * Linear scan by did using TextUtils.equals, which also treats two null dids as equal.
     */
    private boolean isDeviceHasBeenScaned(BLDNADevice device) { // 查看设备是否已经存在
        for (int i = 0; i < MainApplication.mDevList.size(); i++) {
            if (TextUtils.equals(MainApplication.mDevList.get(i).getDid(), device.getDid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one deviceConfig on the Timer thread and settles the promise it was built with,
     * deciding hasResult from the outcome.
     */
    class DeviceConfigTask extends TimerTask{
        private BLDeviceConfigParam param;
        private Promise promise;
        public DeviceConfigTask(BLDeviceConfigParam param, Promise promise){
            this.param = param;
            this.promise = promise;
        }
        @Override
        public void run() {
            // The resolved value is the device address carried by the config result.
            BLDeviceConfigResult result = BLLet.Controller.deviceConfig(param);
            if (result.succeed()){
                AMLog("配置成功！设备Did ："+result.getDevaddr());
                if (this.promise!=null){
                    // The flag is set before resolving so that JS reacting to the resolved address
                    // already sees devices in the next event.
                    hasResult = true;
                    this.promise.resolve(result.getDevaddr());
                } else {
                    hasResult = false;
                }
            } else {
                hasResult = false;
                AMLog("配置失败！");
                if (this.promise!=null){
                    // Failure rejects with 配置失败！ as the code and the SDK's message.
                    this.promise.reject("配置失败！",result.getMsg());
                    AMLog("配置失败！" + result.getMsg());
                }
            }
        }
    }

    void AMLog(String log){
        // All logs go to logcat at debug level under the tag mp1.
        Log.d("mp1",log);
    }

    //跳转手机到设定界面
    @ReactMethod
    public void openWifiSetting(Promise promise){
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        Activity activity = getReactApplicationContext().getCurrentActivity();
        // Starting an activity needs a current Activity; with none, the call rejects instead of
        // throwing.
        if (activity == null) {
            promise.reject("", "no current activity");
            return;
        }
        // The promise resolves as soon as the settings screen is launched, not when the user comes
        // back; 101 is the request code passed along.
        activity.startActivityForResult(intent, 101);
        promise.resolve(true);
    }
}
