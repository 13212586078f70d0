/*
 * Checks SessionHelper.getRequestParam on a landscape device of 480x320 dp with phone-state
 * permission refused. Every expected key must be present, spelled exactly as sent. appId must come
 * from ADSDK.init, and phoneW and phoneH must equal the display's pixel sizes. Or must be "1", and
 * imei an empty string rather than missing.
 */
package com.dorlavan.adsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorlavan.adsdk.ADSDK;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SessionHelperTest {

    @Test
    @Config(qualifiers = "w480dp-h320dp-land")
    public void requestParamsHoldEveryKeyEvenWhenTheDeviceIdIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        // Refusing the phone-state permission checks that imei is still sent, as an empty string.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        ADSDK.init(context, "app-key");

        HashMap<String, String> params = SessionHelper.getRequestParam();

        // The keys are checked exactly as the request uses them, including pakageName and the
        // capitalised ones.
        for (String key : new String[] {"os", "sdkVersion", "ip", "pakageName", "appId", "sysVersion",
                "phoneBrand", "phoneW", "phoneH", "Network", "Jailbreak", "Or", "Isp", "imei", "Ts", "Ns", "Js",
                "Density"}) {
            assertTrue(key, params.containsKey(key));
        }
        assertEquals("app-key", params.get("appId"));
        assertEquals(String.valueOf(context.getResources().getDisplayMetrics().widthPixels), params.get("phoneW"));
        assertEquals(String.valueOf(context.getResources().getDisplayMetrics().heightPixels), params.get("phoneH"));
        assertEquals("1", params.get("Or"));
        assertEquals("", params.get("imei"));
    }
}
