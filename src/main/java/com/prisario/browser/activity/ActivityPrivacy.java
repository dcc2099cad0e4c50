/*
 * Privacy settings screen with two switches kept in WebViewPrefs, password saving and cookie
 * support. It also has rows that open confirmation dialogs for clearing cookies and cached data.
 * Switch changes are written straight to the preferences, and the cookie switch is also passed to
 * CookieHelper.setCookiesEnabled. The dialogs get a ClearCookiesListener or a ClearCacheListener.
 * clearCookies is a static helper that takes the activity, removes all cookies through
 * CookieManager and reports success with a toast.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;

import theme.ThemeManager;
import com.android.webviewlib.CookieHelper;
import com.android.webviewlib.prefs.WebViewPrefs;
import com.prisario.browser.activity.base.ActivityBase;
import com.prisario.browser.util.DialogUtil;
import app.utils.ToastUtil;

import org.easyweb.browser.R;

public class ActivityPrivacy extends ActivityBase implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    // Removes every stored cookie and shows a confirmation message.
    static void clearCookies(ActivityPrivacy activity) {
        // An exception anywhere in the block is printed and skips the success toast, because the
        // toast is the last call in the try.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager.createInstance(activity);
            cookieManager.removeAllCookie();
            ToastUtil.show(activity, R.string.clear_data_cookies_successfully);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.a(new PrivacyToolbarListener(this));

        AppCompatCheckBox savePasswordCb = (AppCompatCheckBox) findViewById(R.id.setting_save_password);
        // Listeners are attached before setChecked. If restoring the stored value changes a box,
        // onCheckedChanged runs and writes that same value back, and for cookies it also calls
        // CookieHelper.setCookiesEnabled. Both getBoolean calls fall back to true.
        savePasswordCb.setOnCheckedChangeListener(this);
        savePasswordCb.setChecked(WebViewPrefs.getInstance().getBoolean("prisario_save_password", true));

        AppCompatCheckBox cookiesCb = (AppCompatCheckBox) findViewById(R.id.setting_enable_cookies);
        cookiesCb.setOnCheckedChangeListener(this);
        cookiesCb.setChecked(WebViewPrefs.getInstance().getBoolean("prisario_cookies_enable", true));

        findViewById(R.id.setting_clear_cookies).setOnClickListener(this);
        findViewById(R.id.setting_clear_data).setOnClickListener(this);
        adjustActionBarHeight();
        ThemeManager.getInstance().applyTheme(mToolbar);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unlike the clear-on-exit screen, there is no isPressed check here, so programmatic
        // changes are saved too.
        switch (buttonView.getId()) {
            case R.id.setting_save_password:
                WebViewPrefs.getInstance().putBoolean("prisario_save_password", isChecked);
                break;
            case R.id.setting_enable_cookies:
                WebViewPrefs.getInstance().putBoolean("prisario_cookies_enable", isChecked);
                CookieHelper.setCookiesEnabled(this, isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_clear_cookies:
                // The builder receives the clear_data_cookies and clear_cookies_warning strings
                // and a ClearCookiesListener, and the object from builder.b().d() is handed to
                // DialogUtil.showDialog.
                android.support.v7.app.o builder = new android.support.v7.app.o(this);
                builder.a(R.string.clear_data_cookies)
                        .b(R.string.clear_cookies_warning)
                        .a(new ClearCookiesListener(this));
                DialogUtil.showDialog(builder.b().d(), this);
                break;
            case R.id.setting_clear_data:
                // Same pattern as the cookies dialog, with the cache strings and a
                // ClearCacheListener.
                android.support.v7.app.o builder2 = new android.support.v7.app.o(this);
                builder2.a(R.string.clear_data_cache)
                        .b(R.string.clear_cache_warning)
                        .a(new ClearCacheListener(this));
                DialogUtil.showDialog(builder2.b().d(), this);
                break;
        }
    }

}
