/*
 * Checks that, with debug mode on, a log call made after ADSDK.init ends up in ADSDK_Log.txt on
 * external storage, with the ADSDK tag ahead of the message.
 */
package com.dorlavan.adsdk;

import static com.dorlavan.adsdk.StandIn.waitFor;

import android.os.Environment;

import com.dorlavan.adsdk.util.LogUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugHelperTest {

    @Test
    public void debugModeWritesTheLogToAFileOnExternalStorage() throws Exception {
        DebugHelper.getInstance().setDebug(true);
        ADSDK.init(RuntimeEnvironment.getApplication(), "app-key");
        LogUtil.d("debug mode is on");

        File log = new File(Environment.getExternalStorageDirectory(), "ADSDK_Log.txt");
        // The file is written in the background, so the check is repeated until the text appears
        // or waitFor gives up after 20 s. A read error fails the test at once.
        waitFor(() -> {
            try {
                return log.exists() && Files.readString(log.toPath()).contains("ADSDK  debug mode is on");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
