/*
 * Keeps one on/off flag in a lazily created singleton. WebPrefs supplies and stores the flag only
 * while the app config's noTraceEnabled is set; otherwise it starts false and each change lasts
 * only for the process. Each real change shows a toast and posts a SettingsChangedEvent so other
 * components can read the new value.
 */
package app.webview;

import android.content.Context;

import app.prefs.WebPrefs;

import app.utils.ActivityLifecycleMonitor;
import app.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import config.AppConfigHolder;

import app.events.SettingsChangedEvent;

/**
 * 无痕模式
 */

public class NoTraceMode {
    private boolean enabled;

    /**
     * Message ids passed to ToastUtil.show when the flag is switched on or off.
     */
    private int enabledTheme = MessageKeys.noTraceOn;
    private int disabledTheme = MessageKeys.noTraceOff;

    private static volatile NoTraceMode instance;

    private NoTraceMode() {
        // With the config switch off, any stored value is ignored and the flag starts false.
        if (AppConfigHolder.getInstance().getConfig().noTraceEnabled) {
            this.enabled = WebPrefs.getInstance().getBoolean("prisario_no_trace_mode", false);
        } else {
            this.enabled = false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    // 设置是否启用无痕模式
    public void setEnabled(boolean enabled) {
        // Setting the current value again returns here, so no toast, write or event happens.
        if (this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;

        Context context = ActivityLifecycleMonitor.getInstance().getApplication();
        ToastUtil.show(context, this.enabled ? enabledTheme : disabledTheme);

        if (AppConfigHolder.getInstance().getConfig().noTraceEnabled) {
            WebPrefs.getInstance().putBoolean("prisario_no_trace_mode", enabled);
        }

        // 通知其他组件变化
        EventBus.getDefault().post(new SettingsChangedEvent());
    }

    /**
     * The volatile field lets the unlocked first check skip synchronization once the instance
     * exists; the second check stops two racing threads each creating one.
     */
    public static NoTraceMode getInstance() {
        if (instance == null) {
            synchronized (NoTraceMode.class) {
                if (instance == null) {
                    instance = new NoTraceMode();
                }
            }
        }
        return instance;
    }
}
