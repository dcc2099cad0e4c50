/*
 * Shows the autofill settings screen: initData wires the toolbar's back arrow and three rows to
 * this activity, and onClick turns a row tap into a launch of the password, personal information
 * or card screen. The static launcher field holds one Launcher, and the static start method
 * delegates to it to build an explicit Intent for this class.
 */
package com.prisario.browser.autofill.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.browser2.BrowserHelper;

import com.prisario.browser.activity.base.WebBaseActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.easyweb.browser.R;

import theme.ThemeManager;

public final class AutoFillSettingActivity extends WebBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    /**
     * Single shared Launcher instance; the marker-taking constructor only forwards to the private
     * one, so its argument is ignored and null is accepted.
     */
    public static final Launcher launcher = new Launcher(null);

    @Override
    protected void initData(Bundle savedInstanceState) {
        final AutoFillSettingActivity activity = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar_auto_fill);
        // findViewById returns null when the layout lacks the id, so the back-arrow listener is
        // attached only if the toolbar exists; the three row lookups below have no such check.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> onNavigationClick(activity, v));
        }
        findViewById(R.id.setting_url_password).setOnClickListener(this);
        findViewById(R.id.setting_personal_information).setOnClickListener(this);
        findViewById(R.id.setting_cards).setOnClickListener(this);
    }


    @Override
    public int getStatusBarColor() {
        return BrowserHelper.getThemeBackgroundColor();
    }


    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_auto_fill;
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which fails every comparison and returns without launching
        // anything; any id other than the three rows does the same.
        Integer valueOf = v != null ? Integer.valueOf(v.getId()) : null;
        if (valueOf == null || valueOf.intValue() != R.id.setting_url_password) {
            if (valueOf == null || valueOf.intValue() != R.id.setting_personal_information) {
                if (valueOf == null || valueOf.intValue() != R.id.setting_cards) {
                    return;
                }
                CreditCardActivity.Launcher.start(this);
                return;
            }
            PersonalInfoActivity.Launcher.start(this);
            return;
        }
        UrlPasswordActivity.Launcher.start(this);
    }


    public static final class Launcher {
        // Constructor used by the generated companion instance
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        private Launcher() {
        }

        public final void start(Context context) {
            // Throws on a null context before any Intent is built.
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, AutoFillSettingActivity.class);
            context.startActivity(intent);
        }
    }

    private static final void onNavigationClick(AutoFillSettingActivity activity, View v) {
        activity.onBackPressed();
    }

    public static final void start(Context context) {
        launcher.start(context);
    }

}
