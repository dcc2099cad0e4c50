/*
 * Measures Wi-Fi download speed by timing a test file download and then shows a verdict.
 * startSpeedTest resets the views and starts one download that reports to this listener.
 * onProgress turns the bytes received into a speed string held in currentSpeed. A 30-second
 * timeoutRunnable or an error code of 0 ends the test through showStatus. A broadcast receiver
 * restarts the test and its timeout whenever Wi-Fi reports a connected network. The receiver is
 * registered in initData and unregistered in onDestroy. Each exit path also cancels downloads and
 * removes the pending timeout.
 */
package com.prisario.browser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.WifiScanAnimationView;

import app.browser2.AppPreferences;
import app.browser2.BrowserHelper;
import app.browser2.NetworkUtils;

import device.DeviceStateUtil;

import executor.BackgroundExecutor;

import java.io.File;
import java.lang.ref.WeakReference;

import org.easyweb.browser.R;

import params.DownloadConfig;

import theme.ThemeManager;

import app.download.DownloadListener2;
import app.download.DownloadRequestBuilder;
import app.download.DownloadManager;

import app.utils.FileUtils2;
import app.utils.Logger;
import app.utils.MainThreadHandler;

public class WifiScanActivity extends WebBaseActivity implements DownloadListener2 {
    private WifiStateReceiver receiver;
    private WifiScanAnimationView scanView;
    private TextView speedView, wifiNameView;
    private LottieAnimationView completeView;
    /**
     * Holds the most recent formatted speed. The exact string "0.0Mb/s" is treated as "no data
     * received" when the result is shown.
     */
    private String currentSpeed = "0.0Mb/s";
    /**
     * Wall-clock time in milliseconds when the current download was started; onProgress measures
     * elapsed time from here.
     */
    private long startTime;
    private Toolbar toolbar;

    /**
     * Kept in a field so the same instance can be posted and later removed from the main-thread
     * handler.
     */
    private final Runnable timeoutRunnable = () -> showResult();

    private static class WifiStateReceiver extends BroadcastReceiver {
        /**
         * The receiver holds only a weak reference, so a registered receiver does not keep a
         * destroyed activity alive. Events after destruction are dropped.
         */
        private final WeakReference<WifiScanActivity> activityRef;

        private WifiStateReceiver(WifiScanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            WifiScanActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) return;

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing state extra defaults to DISABLING, so such broadcasts are ignored just
                // like real disable events.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
                if (state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_DISABLING) return;
            }

            // Only a network change reported as CONNECTED restarts the test, and it also replaces
            // the pending timeout with a fresh 30-second one.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    Logger.info("SpeedTestLog", "监听到Wifi连接重新测试");
                    activity.startSpeedTest();
                    MainThreadHandler.getInstance().removeCallbacks(activity.timeoutRunnable);
                    MainThreadHandler.getInstance().postDelayed(activity.timeoutRunnable, 30000);
                }
            }
        }
    }

    private void startSpeedTest() {
        String wifiName = NetworkUtils.getWifiName("<unknown ssid>");
        // When the SSID cannot be read, the helper returns the fallback text, and the name view is
        // left blank.
        wifiNameView.setText(wifiName.contains("<unknown ssid>") ? "" : wifiName);
        speedView.setText(getResources().getString(R.string.speed, "0.0Mb/s"));
        scanView.setVisibility(View.VISIBLE);
        completeView.setVisibility(View.GONE);
        scanView.startScanAnimation();
        // Cancels any download still running from an earlier test before the new one starts, so
        // progress from only one download updates the speed.
        stopSpeedTest();

        // The URL comes from preferences with a built-in default. The mapper saves every download
        // to the same file in the app download directory, so repeated tests overwrite one file.
        DownloadManager.start(new DownloadRequestBuilder()
                .setSourceUrl(AppPreferences.getInstance().getString("speed_test_url", "https://files.example/SpeedTest.7z"))
                .setUrlMapper(url -> FileUtils2.getDownloadDirectory() + File.separator + "1M.iso")
                .setSourceType(2)
                .setListener(this)
                .configureRetry(DownloadConfig.RETRY_COUNT, DownloadConfig.RETRY_DELAY)
                .setExecutor(BackgroundExecutor.getExecutor()));

        // Set after the download is queued. The first progress callback therefore measures from
        // this point, not from when the views were reset.
        startTime = System.currentTimeMillis();
    }

    private void stopSpeedTest() {
        DownloadManager.cancelAll();
        DownloadManager.pauseAll();
    }

    private void showResult() {
        stopSpeedTest();
        // A speed that never moved off "0.0Mb/s" is shown as "not connected" with a hint.
        // Otherwise the verdict depends on whether NetworkUtils reports the Wi-Fi open state as 0.
        if (TextUtils.equals(currentSpeed, "0.0Mb/s")) {
            showStatus(getResources().getString(R.string.wifi_unconnect),
                    getResources().getString(R.string.wifi_connect_tip));
        } else {
            String status = NetworkUtils.getWifiOpenState(this) == 0 
                    ? getResources().getString(R.string.wifi_safe)
                    : getResources().getString(R.string.wifi_unsafe);
            showStatus(status, getResources().getString(R.string.speed, currentSpeed));
        }
    }

    private void updateSpeedText() {
        speedView.setText(getResources().getString(R.string.speed, currentSpeed));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wifi_scan_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        scanView = findViewById(R.id.scan);
        completeView = findViewById(R.id.scan_complete);
        wifiNameView = findViewById(R.id.wifi_name);
        speedView = findViewById(R.id.speed);
        // The test starts before the receiver is registered and before the first timeout is
        // posted.
        startSpeedTest();

        receiver = new WifiStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // This literal equals WifiManager.NETWORK_STATE_CHANGED_ACTION, which is the action the
        // receiver checks for.
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(receiver, filter);

        MainThreadHandler.getInstance().postDelayed(timeoutRunnable, 30000);
    }

    private void showStatus(String status, String speed) {
        // Removing the timeout makes the result appear once per test even when an error callback
        // arrives before the timer.
        MainThreadHandler.getInstance().removeCallbacks(timeoutRunnable);
        scanView.setVisibility(View.GONE);
        completeView.setVisibility(View.VISIBLE);
        scanView.stopScanAnimation();
        completeView.playAnimation();
        wifiNameView.setText(status);
        speedView.setText(speed);
    }

    @Override
    public void setStatusBarStyle(int mode) {
    }

    @Override
    public int getStatusBarColor() {
        return BrowserHelper.getDefaultBackgroundColor();
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        // Tints the toolbar after the base bar setup; the toolbar field is already set because
        // initView runs applySystemBars after layout.
        ThemeManager.getInstance().applyWithColor(toolbar, -1);
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    public boolean isLightNavigationBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        stopSpeedTest();
        MainThreadHandler.getInstance().removeCallbacks(timeoutRunnable);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        stopSpeedTest();
        MainThreadHandler.getInstance().removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    @Override
    public void onProgress(String url, long downloadedBytes, long totalSize) {
        long currentTime = System.currentTimeMillis();
        // Skips a callback in the same millisecond as the start, which would divide by zero.
        if (currentTime == startTime) return;

        // bytes per millisecond -> bits per second
        long bitsPerSecond = downloadedBytes * 1000 / Math.abs(currentTime - startTime) * 8;
        currentSpeed = NetworkUtils.formatSpeed(bitsPerSecond);
        // Progress may arrive on the download executor, so the text update is posted to the main
        // thread.
        MainThreadHandler.getInstance().post(() -> updateSpeedText());
    }

    @Override
    public void onComplete(String url) {
    }

    @Override
    public void onError(String url, int errorCode) {
        // Only error code 0 produces a result here; other codes leave the timeout to end the test.
        if (errorCode == 0) {
            String status = NetworkUtils.getWifiOpenState(this) == 0
                    ? getResources().getString(R.string.wifi_safe)
                    : getResources().getString(R.string.wifi_unsafe);
            showStatus(status, getResources().getString(R.string.speed, currentSpeed));
        }
    }

    @Override
    public boolean canProceed() {
        return DeviceStateUtil.isAccepted() && DeviceStateUtil.isReady();
    }
}
