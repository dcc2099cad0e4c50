/*
 * Lets the user pick which kinds of browser data to erase, then erases them after confirmation.
 * Each of seven rows toggles its checkbox and saves the choice at once under its own
 * AppPreferences key, and initData restores those choices, so the selection carries over between
 * visits. The clear button first checks that at least one box is ticked and then shows a themed
 * confirm dialog. On confirm, each selected step runs in a fixed order: cache and open tabs
 * through EventBus events, the rest directly through BookmarkManager, BrowserDatabase,
 * CookieManager, GeolocationPermissions and DownloadManager.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import app.browser.BrowserDatabase;
import app.browser2.AppPreferences;
import app.browser2.BrowserUtils2;
import app.download2.DownloadManager;
import app.prefs.BookmarkManager;
import app.utils.ColorUtils;
import app.utils.ToastUtil;

import com.prisario.browser.activity.base.WebBaseActivity;

import manager.AppManager;

import dialog.ConfirmDialog;

import event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import org.easyweb.browser.R;

import theme.ThemeManager;

public class ClearDataActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Each box mirrors one AppPreferences flag, but the clear step reads the boxes rather than the
     * preferences.
     */
    private AppCompatCheckBox openTabsCheckBox, historyCheckBox, searchHistoryCheckBox, cookiesCheckBox, cacheCheckBox, locationCheckBox, downloadsCheckBox;
    private TextView clearButton;

    @Override
    protected void initData(Bundle savedInstanceState) {
        AppManager.setLaunchFlag(true);
        toolbar = findViewById(R.id.clear_data_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        openTabsCheckBox = findViewById(R.id.open_tabs);
        historyCheckBox = findViewById(R.id.browser_history);
        searchHistoryCheckBox = findViewById(R.id.search_history);
        cookiesCheckBox = findViewById(R.id.cookies);
        cacheCheckBox = findViewById(R.id.cache);
        locationCheckBox = findViewById(R.id.location_access);
        downloadsCheckBox = findViewById(R.id.downloads);
        findViewById(R.id.open_tabs_layout).setOnClickListener(this);
        findViewById(R.id.browser_history_layout).setOnClickListener(this);
        findViewById(R.id.search_history_layout).setOnClickListener(this);
        findViewById(R.id.cookies_layout).setOnClickListener(this);
        findViewById(R.id.cache_layout).setOnClickListener(this);
        findViewById(R.id.location_access_layout).setOnClickListener(this);
        findViewById(R.id.downloads_layout).setOnClickListener(this);
        clearButton = findViewById(R.id.clear_data_btn);
        clearButton.setOnClickListener(this);

        // When nothing is stored yet, the first five boxes start ticked and location access and
        // downloads start unticked.
        openTabsCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_open_tabs",true));
        historyCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_user_history", true));
        searchHistoryCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_search_history", true));
        cookiesCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_cookies", true));
        cacheCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_cache", true));
        locationCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_location_access", false));
        downloadsCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_downloads", false));
    }

    @Override
    protected boolean isNavigationBarHidden() {
        return true;
    }

    /**
     * Uses toolbar and clearButton, so it depends on initData having assigned them; the button is
     * repainted with the current accent color each time the system bars are applied.
     */
    @Override
    public void applySystemBars() {
        super.applySystemBars();
        clearButton.setTextColor(Color.WHITE);
        clearButton.setBackground(ColorUtils.createRoundRectDrawable(ThemeManager.getInstance().getAccentColor(), 0x33ffffff, 1000.0F));
        ThemeManager.getInstance().applyToToolbar(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_data;
    }

    /**
     * Only the row layouts and the clear button are registered with this listener; each row branch
     * flips its box, stores the new state and returns, so one click changes exactly one
     * preference.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.open_tabs_layout) {
            openTabsCheckBox.setChecked(!openTabsCheckBox.isChecked());
            AppPreferences.getInstance().putBoolean("clear_open_tabs", openTabsCheckBox.isChecked());
            return;
        }
        if(id == R.id.browser_history_layout) {
            historyCheckBox.setChecked(!historyCheckBox.isChecked());
            AppPreferences.getInstance().putBoolean("clear_user_history", historyCheckBox.isChecked());
            return;
        }
        if(id == R.id.search_history_layout) {
            searchHistoryCheckBox.setChecked(!searchHistoryCheckBox.isChecked());
            AppPreferences.getInstance().putBoolean("clear_search_history", searchHistoryCheckBox.isChecked());
            return;
        }
        if(id == R.id.cookies_layout) {
            cookiesCheckBox.setChecked(!cookiesCheckBox.isChecked());
            AppPreferences.getInstance().putBoolean("clear_cookies", cookiesCheckBox.isChecked());
            return;
        }
        if(id == R.id.cache_layout) {
            cacheCheckBox.setChecked(!cacheCheckBox.isChecked());
            AppPreferences.getInstance().putBoolean("clear_cache", cacheCheckBox.isChecked());
            return;
        }
        if(id == R.id.location_access_layout) {
            locationCheckBox.setChecked(!locationCheckBox.isChecked());
            AppPreferences.getInstance().putBoolean("clear_location_access", locationCheckBox.isChecked());
            return;
        }
        if(id == R.id.downloads_layout) {
            downloadsCheckBox.setChecked(!downloadsCheckBox.isChecked());
            AppPreferences.getInstance().putBoolean("clear_downloads", downloadsCheckBox.isChecked());
            return;
        }
        if(id == R.id.clear_data_btn) {
            confirmClearData();
        }
    }

    private void confirmClearData() {
        // If nothing is ticked, a toast is shown and no dialog opens.
        if (!openTabsCheckBox.isChecked() && !historyCheckBox.isChecked() && !searchHistoryCheckBox.isChecked() && !cookiesCheckBox.isChecked() && !cacheCheckBox.isChecked()
                && !locationCheckBox.isChecked() && !downloadsCheckBox.isChecked()) {
            ToastUtil.show(this, R.string.select_empty);
            return;
        }
        // The dialog is built through BrowserUtils2 so it follows the app theme, and the listener
        // below is its only confirm action.
        ConfirmDialog.DialogBuilder builder = BrowserUtils2.newThemedDialogBuilder(this, true);
        builder.title = getString(R.string.setting_clear_private_data);
        builder.message = getString(R.string.clear_data_warning);
        builder.cancelText = getString(R.string.cancel);
        builder.confirmText = getString(R.string.confirm);
        // The selected steps run only on confirm, after the dialog is dismissed; cancelling leaves
        // all data as it was.
        builder.confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cacheCheckBox.isChecked()) {
                    // Cache is cleared by the receiver of this event, not in this class, through the
                    // open tabs' web views: so before the tabs are closed.
                    EventBus.getDefault().post(new MessageEvent(100));
                }
                if (openTabsCheckBox.isChecked()) {
                    // Like the cache step, this only posts an event, here with code 110, so this
                    // method does no tab work itself.
                    EventBus.getDefault().post(new MessageEvent(110));
                }
                if (historyCheckBox.isChecked()) {
                    BookmarkManager.getInstance().clearHistory();
                }
                if (searchHistoryCheckBox.isChecked()) {
                    BrowserDatabase.getInstance().clearSearchHistory();
                }
                if (cookiesCheckBox.isChecked()) {
                    clearCookies();
                }
                if (locationCheckBox.isChecked()) {
                    // Location access clears both the WebView's stored geolocation grants and the
                    // locations kept by BookmarkManager.
                    GeolocationPermissions.getInstance().clearAll();
                    BookmarkManager.getInstance().clearLocations();
                }
                if (downloadsCheckBox.isChecked()) {
                    DownloadManager.getInstance().clearTasks();
                }
                // Shown after every run of the steps, because none of them reports a failure back
                // here.
                ToastUtil.show(ClearDataActivity.this, R.string.clear_data_succeed);
            }
        };
        ConfirmDialog.show(this, builder);
    }

    /**
     * Any exception from the cookie calls is dropped, so the location and download steps that
     * follow in the confirm listener still run.
     */
    private void clearCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager.createInstance(this);
            // removeAllCookie is the older form that takes no callback, so nothing here waits for
            // or checks the result.
            cookieManager.removeAllCookie();
        } catch (Exception ignored) {
        }
    }
}
