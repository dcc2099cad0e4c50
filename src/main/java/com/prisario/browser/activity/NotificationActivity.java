/*
 * Settings screen for the notification bar. A switch turns a shared config flag on or off and
 * shows or hides the type choices. Two rows pick type 0 or type 1, stored under
 * "prisario_notification_type". initData reads both stored values to set the starting views. Each
 * user change first writes the new value, then updates the views, then posts a MessageEvent with
 * code 109 on the default EventBus.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.browser2.AppPreferences;

import config.AppConfigHolder;

import event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import manager.AppManager;

import org.easyweb.browser.R;

import theme.ThemeManager;

/**
 * 通知栏设置
 */

public class NotificationActivity extends WebBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private ViewGroup notificationTypeLayout;
    private AppCompatImageView weatherIndicator, searchIndicator;
    private Toolbar toolbar;

    /**
     * Builds an event with no payload and code 109 and posts it on the default EventBus. It is
     * called only after a value has been written, so subscribers read the new setting.
     */
    private void postSettingsEvent() {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.set(null, 109);
        EventBus.getDefault().post(messageEvent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        AppManager.setState(true);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.notification_weather).setOnClickListener(this);
        findViewById(R.id.notification_search).setOnClickListener(this);
        // The listener is attached before setChecked below. If the stored flag turns the switch
        // on, onCheckedChanged runs, but its isPressed guard stops that call from writing or
        // posting.
        SwitchCompat notificationSwitch = findViewById(R.id.notification_on_off);
        notificationSwitch.setOnCheckedChangeListener(this);
        notificationTypeLayout = findViewById(R.id.notification_type_layout);
        weatherIndicator = findViewById(R.id.notification_weather_indicator);
        searchIndicator = findViewById(R.id.notification_search_indicator);
        boolean notificationSwitchOn = AppConfigHolder.getInstance().getConfig().notificationEnabled;
        notificationSwitch.setChecked(notificationSwitchOn);
        notificationTypeLayout.setVisibility(notificationSwitchOn ? View.VISIBLE : View.GONE);
        // Only a stored 0 shows the weather indicator. Any other number counts as the search type:
        // a stored 1 (or 7) hides the weather indicator and shows the search one, so exactly one
        // indicator is visible.
        int notificationType = AppPreferences.getInstance().getInt("prisario_notification_type", 0);
        weatherIndicator.setVisibility(notificationType == 0 ? View.VISIBLE : View.GONE);
        searchIndicator.setVisibility(notificationType == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes not made by touch return early, such as the setChecked call in initData. Only a
        // real user toggle updates the config and posts the event.
        if (!buttonView.isPressed()) {
            return;
        }
        int id = buttonView.getId();
        if (id == R.id.notification_on_off) {
            // Writes the flag into the shared config object, hides or shows the type rows, then
            // notifies listeners.
            AppConfigHolder.getInstance().getConfig().notificationEnabled = isChecked;
            notificationTypeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            postSettingsEvent();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.notification_weather) {
            AppPreferences.getInstance().putInt("prisario_notification_type", 0);
            weatherIndicator.setVisibility(View.VISIBLE);
            searchIndicator.setVisibility(View.GONE);
            postSettingsEvent();
        } else if (id == R.id.notification_search) {
            AppPreferences.getInstance().putInt("prisario_notification_type", 1);
            weatherIndicator.setVisibility(View.GONE);
            searchIndicator.setVisibility(View.VISIBLE);
            postSettingsEvent();
        }
    }
}
