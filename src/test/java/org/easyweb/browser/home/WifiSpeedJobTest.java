/*
 * Checks the Wi-Fi speed test against LocalSite, which serves a zero-filled payload at
 * /SpeedTest.7z. The speed_test_url preference is pointed there after launch. Opening
 * WifiScanActivity must download the payload exactly once into the download directory as 1M.iso.
 * After the main looper runs past the 30 s test time, the screen must show a status and a speed
 * other than zero.
 */
package org.easyweb.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.browser2.AppPreferences;
import app.utils.FileUtils2;

import com.prisario.browser.activity.WifiScanActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.LocalSite;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The Wi-Fi speed test downloads the test file (app/download) and shows the measured speed. */
@RunWith(RobolectricTestRunner.class)
public class WifiSpeedJobTest {

    @Test
    public void speedTestDownloadsTheFileAndShowsTheSpeed() throws Exception {
        // 256 * 1024 = 262144 bytes. The downloaded file's length is compared with this.
        byte[] payload = new byte[256 * 1024];
        // Counts the hits on the server, so a second download would fail the check below.
        AtomicInteger requests = new AtomicInteger();
        try (LocalSite server = new LocalSite()) {
            server.answer("/SpeedTest.7z", query -> {
                requests.incrementAndGet();
                return payload;
            });
            AppStart.launch();
            AppPreferences.getInstance().putString("speed_test_url", server.url("/SpeedTest.7z"));
            ActivityController<WifiScanActivity> scan = AppStart.open(WifiScanActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WifiScanActivity.class));
            File file = new File(FileUtils2.getDownloadDirectory(), "1M.iso");
            // The download runs off the main thread. The loop polls up to 100 times at 50 ms,
            // about 5 s, until the file reaches the payload length. On timeout it falls through to
            // the length assertion.
            for (int i = 0; i < 100 && file.length() < payload.length; i++) {
                Thread.sleep(50);
            }
            AppStart.settle();
            assertEquals(1, requests.get());
            assertEquals(payload.length, file.length());

            // The result shows when the 30 s test time is over.
            ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
            TextView status = scan.get().findViewById(R.id.wifi_name);
            TextView speed = scan.get().findViewById(R.id.speed);
            String safe = scan.get().getString(R.string.wifi_safe);
            String unsafe = scan.get().getString(R.string.wifi_unsafe);
            assertTrue(status.getText().toString(), status.getText().toString().equals(safe) || status.getText().toString().equals(unsafe));
            // The speed must differ from the speed string formatted with 0.0Mb/s.
            assertNotEquals(scan.get().getString(R.string.speed, "0.0Mb/s"), speed.getText().toString());
        }
    }
}
