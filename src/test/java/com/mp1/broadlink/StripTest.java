/*
 * Tests the module's strip control against the BroadLink SDK: a test configures strips through
 * startConfigDevice, probes until an emitted event lists them by address, then controls them by
 * did. Events from the host's emitter are queued and awaitStrips reads that queue, so a probe must
 * be running while it waits. Some checks read the SDK's params directly, to see what the module
 * wrote.
 */
package com.mp1.broadlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mp1.Answer.call;
import static com.mp1.Answer.rejection;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.mp1.Answer;
import com.mp1.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// The SDK's strips and MainApplication's list last for the whole class: strips are told apart by address.
@RunWith(RobolectricTestRunner.class)
public class StripTest {
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final Host host = new Host((name, data) -> events.add(data));
    private final AMBroadLinkModule module = host.module();

    /**
     * Each call puts one more strip on the network and resolves with that strip's address.
     */
    private static Object config(AMBroadLinkModule module) throws Exception {
        return call(answer -> module.startConfigDevice("HomeWifi", "secret", answer));
    }

    /** The strips at these addresses, from the next event that lists them all. */
    private List<JavaOnlyMap> awaitStrips(Object... addresses) throws InterruptedException {
        // Reads up to 30 events, each waited for at most 5 s, skipping those that list only some
        // of the addresses.
        for (int i = 0; i < 30; i++) {
            List<JavaOnlyMap> strips = new ArrayList<>();
            for (Object strip : (JavaOnlyArray) events.poll(5, TimeUnit.SECONDS)) {
                if (Arrays.asList(addresses).contains(((JavaOnlyMap) strip).get("address"))) {
                    strips.add((JavaOnlyMap) strip);
                }
            }
            if (strips.size() == addresses.length) {
                return strips;
            }
        }
        throw new AssertionError("no event lists " + Arrays.toString(addresses));
    }

    /**
     * Gives the did of a fresh strip which, once the probe has listed it, the power and task tests
     * expect to control.
     */
    private String controlledStrip() throws Exception {
        Object address = config(module);
        module.startProbe();
        String did = awaitStrips(address).get(0).getString("did");
        module.stopProbe();
        return did;
    }

    /**
     * Asks the SDK for one param, bypassing the module, and takes the first value; this throws if
     * the strip isn't controlled or the param was never written, since either leaves the value
     * list empty.
     */
    private static Object read(String did, String name) {
        BLStdControlParam param = new BLStdControlParam();
        param.setAct("get");
        param.getParams().add(name);
        return BLLet.Controller.dnaControl(did, null, param).getData().getVals().get(0).get(0).getVal();
    }

    @Test
    public void startConfigDeviceResolvesTheStripsAddress() throws Exception {
        assertTrue(((String) config(module)).matches("192\\.168\\.1\\.1\\d\\d"));
        // The SDK refuses an empty ssid, and the rejection text ends with its message.
        assertEquals("配置失败！ssid is empty", rejection(answer -> module.startConfigDevice("", "", answer)));
    }

    @Test
    public void stopConfigDeviceResolvesWhetherAConfigStarted() throws Exception {
        // Counts only configs made in this module instance; each test gets a new one.
        assertEquals(false, call(module::stopConfigDevice));
        config(module);
        assertEquals(true, call(module::stopConfigDevice));
    }

    @Test
    public void probeListsPairedStripsAndRemoveDevicesDropsThem() throws Exception {
        Object address1 = config(module);
        Object address2 = config(module);
        module.startProbe();
        List<JavaOnlyMap> strips = awaitStrips(address1, address2);

        module.stopProbe();
        // Lets a round already running deliver its event before the queue is cleared; 2.5 s of
        // silence after that shows no further rounds follow.
        Thread.sleep(100);
        events.clear();
        Thread.sleep(2500);
        assertNull(events.poll());

        // stopProbe hid the list from JS again: a config shows it once more.
        config(module);
        String did = strips.get(0).getString("did");
        JavaOnlyArray dids = new JavaOnlyArray();
        dids.add(did);
        // Not awaited, and the poll below doesn't wait either, so the list without the removed
        // strip must already be queued when removeDevices returns.
        module.removeDevices(dids, new Answer());
        String left = events.poll().toString();
        assertFalse(left.contains(did));
        assertTrue(left.contains(strips.get(1).getString("did")));
        assertEquals("device " + did + " is not controlled", rejection(answer -> module.getDeviceMode(did, answer)));
    }

    @Test
    public void eventsCarryNoStripsUntilAConfigInThisModuleSucceeds() throws Exception {
        // host.module() builds a second instance; its config doesn't enable this one's events,
        // which first carry an empty array.
        config(host.module());
        module.startProbe();
        assertEquals(new JavaOnlyArray(), events.poll(5, TimeUnit.SECONDS));
        awaitStrips(config(module));
        module.stopProbe();
    }

    @Test
    public void powerIsReadAndSet() throws Exception {
        String did = controlledStrip();
        // A new strip's power starts off; setting it resolves YES.
        assertEquals(false, call(answer -> module.getDeviceMode(did, answer)));
        assertEquals("YES", call(answer -> module.onChangeDeviceMode(did, true, answer)));
        assertEquals(true, call(answer -> module.getDeviceMode(did, answer)));
        // No promise here, so the read right after relies on the change having been made by the
        // time this call returns.
        module.operateMachineState(did, false);
        assertEquals(false, call(answer -> module.getDeviceMode(did, answer)));
    }

    @Test
    public void addTimerTaskWritesTmrtsk() throws Exception {
        String did = controlledStrip();
        JavaOnlyMap time = Host.map("month", "03", "day", "07", "hour", "08", "minute", "30");
        assertEquals("YES", call(answer -> module.addTimerTask(did, time, true, answer)));
        // With true the time fills the first slot and null the second; false swaps them. Month 03,
        // day 07, 08:30 become the current year followed by 0307-083000.
        assertEquals("+0800@" + Year.now() + "0307-083000|1@null|0", read(did, "tmrtsk"));
        call(answer -> module.addTimerTask(did, time, false, answer));
        assertEquals("+0800@null|0@" + Year.now() + "0307-083000|1", read(did, "tmrtsk"));
    }

    @Test
    public void addPeriodTaskWritesPertsk() throws Exception {
        String did = controlledStrip();
        JavaOnlyMap period = Host.map("hour", "08", "minute", "30", "second", "00", "period", "1234567");
        assertEquals("YES", call(answer -> module.addPeriodTask(did, period, true, answer)));
        // Same slot rule as tmrtsk: 08:30:00 is written 083000, and the period string 1234567
        // passes through unchanged.
        assertEquals("1|+0800-083000@null|1234567|0|1", read(did, "pertsk"));
        call(answer -> module.addPeriodTask(did, period, false, answer));
        assertEquals("1|+0800-null@083000|1234567|0|1", read(did, "pertsk"));
    }

    @Test
    public void controlOfAnUncontrolledDidRejectsWithTheDevicesMessage() {
        String message = "device unknown is not controlled";
        assertEquals(message, rejection(answer -> module.getDeviceMode("unknown", answer)));
        assertEquals(message, rejection(answer -> module.onChangeDeviceMode("unknown", true, answer)));
        assertEquals(message, rejection(answer -> module.addTimerTask("unknown", Host.map(), true, answer)));
        assertEquals(message, rejection(answer -> module.addPeriodTask("unknown", Host.map(), true, answer)));
    }

    @Test
    public void downloadScriptFetchesTheProductsScriptOnceSignedIn() throws Exception {
        String pid = BLLet.Controller.STRIP_PID;
        call(module::init);
        // Init alone doesn't sign in; this rejection holds because no other test in the class
        // calls authBroadLink.
        assertEquals("not signed in", rejection(answer -> module.downloadScript(pid, answer)));
        call(module::authBroadLink);
        // The first download resolves null and saves the file at the path the SDK reports; a
        // repeat resolves an empty string.
        assertNull(call(answer -> module.downloadScript(pid, answer)));
        assertTrue(new File(BLLet.Controller.queryScriptPath(pid)).exists());
        assertEquals("", call(answer -> module.downloadScript(pid, answer)));
        assertEquals("no script for product unknown", rejection(answer -> module.downloadScript("unknown", answer)));
    }
}
