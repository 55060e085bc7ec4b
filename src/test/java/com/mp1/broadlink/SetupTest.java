/*
 * Checks the module's setup calls: sign-in depends on init, init resolves true, and
 * openWifiSetting opens the Wi-Fi settings from the host's activity.
 */
package com.mp1.broadlink;

import static com.mp1.Answer.call;
import static com.mp1.Answer.rejection;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.mp1.Answer;
import com.mp1.Host;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// The SDK keeps its state for the whole class: sign-in before init runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private final Host host = new Host((name, data) -> { });
    private final AMBroadLinkModule module = host.module();

    @Test
    public void authBroadLinkSignsInOnlyAfterInit() throws Exception {
        // Before init, the rejection text is exactly the account module's own message.
        assertEquals("account module not initialised: call BLAccount.init first", rejection(module::authBroadLink));
        call(module::init);
        // Once init has run, sign-in resolves, here with the string error:null.
        assertEquals("error:null", call(module::authBroadLink));
    }

    @Test
    public void initResolvesTrue() throws Exception {
        assertEquals(true, call(module::init));
    }

    @Test
    public void openWifiSettingStartsWifiSettingsForResult() {
        // The Answer is never awaited: only the started activity is checked.
        module.openWifiSetting(new Answer());
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.intent.getAction());
        // 101 is the request code that the activity's result will come back with.
        assertEquals(101, started.requestCode);
    }
}
