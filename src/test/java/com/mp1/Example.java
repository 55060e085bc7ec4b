/*
 * Drives the module through its JS calls in turn: init and sign-in, two configs, a 3 s probe,
 * removal, script download, power and task control, then Wi-Fi settings. Answers and emitted
 * events are printed, not checked, and a rejection doesn't stop the run. The strips used are read
 * from MainApplication's static list.
 */
package com.mp1;

import static org.robolectric.Shadows.shadowOf;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.mp1.broadlink.AMBroadLinkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Consumer;

/** Calls every job as JS would and prints each answer and event: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Host host = new Host((name, data) -> System.out.println("event " + name + ": " + data));
        AMBroadLinkModule module = host.module();
        call("init()", module::init);
        call("authBroadLink()", module::authBroadLink);
        call("stopConfigDevice()", module::stopConfigDevice);
        // Two configs, so the list read after probing can hold the second strip that removeDevices
        // drops below.
        for (int i = 0; i < 2; i++) {
            call("startConfigDevice(\"HomeWifi\", \"secret\")", answer -> module.startConfigDevice("HomeWifi", "secret", answer));
        }

        System.out.println("startProbe(), then 3 s of scanning");
        module.startProbe();
        // Gives the probe time to report; get(0) and get(1) throw if fewer than two strips are
        // listed by then.
        Thread.sleep(3000);
        String did = MainApplication.mDevList.get(0).getDid();
        String pid = MainApplication.mDevList.get(0).getPid();
        JavaOnlyArray dids = new JavaOnlyArray();
        dids.add(MainApplication.mDevList.get(1).getDid());
        call("removeDevices(" + dids + ")", answer -> module.removeDevices(dids, answer));
        module.stopProbe();
        System.out.println("stopProbe()");

        call("downloadScript(\"" + pid + "\")", answer -> module.downloadScript(pid, answer));
        // Called twice: StripTest expects the first download to resolve null and the repeat to
        // resolve an empty string.
        call("downloadScript(\"" + pid + "\")", answer -> module.downloadScript(pid, answer));

        call("getDeviceMode(\"" + did + "\")", answer -> module.getDeviceMode(did, answer));
        call("onChangeDeviceMode(did, true)", answer -> module.onChangeDeviceMode(did, true, answer));
        call("getDeviceMode(did)", answer -> module.getDeviceMode(did, answer));
        // This call takes no promise, so the getDeviceMode after it is what shows whether it took
        // effect.
        module.operateMachineState(did, false);
        System.out.println("operateMachineState(did, false)");
        call("getDeviceMode(did)", answer -> module.getDeviceMode(did, answer));

        // Values go as two-digit strings; StripTest expects this time to be written as the current
        // year followed by 0307-083000.
        JavaOnlyMap time = Host.map("month", "03", "day", "07", "hour", "08", "minute", "30");
        call("addTimerTask(did, " + time + ", true)", answer -> module.addTimerTask(did, time, true, answer));
        JavaOnlyMap period = Host.map("hour", "08", "minute", "30", "second", "00", "period", "1234567");
        call("addPeriodTask(did, " + period + ", true)", answer -> module.addPeriodTask(did, period, true, answer));
        call("stopConfigDevice()", module::stopConfigDevice);

        call("openWifiSetting()", module::openWifiSetting);
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        System.out.println("openWifiSetting(): started " + started.intent.getAction() + " for request " + started.requestCode);
    }

    private static void call(String call, Consumer<Answer> job) {
        try {
            Object value = Answer.call(job);
            // Strings are quoted so that an empty string answer can be told apart from a null one.
            System.out.println(call + " resolved " + (value instanceof String ? "\"" + value + "\"" : value));
        } catch (Exception e) {
            // Any exception, a 5 s timeout included, is printed so that the run goes on.
            System.out.println(call + " rejected: " + e.getMessage());
        }
    }
}
