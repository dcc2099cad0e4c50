/*
 * Receives picture-in-picture control broadcasts and turns each one into script run in the
 * browser's current web view. The back and forward actions run a seek script built with -15 or 15.
 * The query action runs a script whose string result is parsed to an int and turned into new
 * picture-in-picture parameters for the top activity. Broadcasts that arrive when no web view is
 * current are dropped.
 */
package com.prisario.browser.util;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.ValueCallback;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;

import app.files.PictureInPictureUtil;

import app.search.WebViewManager;

import app.utils.ActivityLifecycleMonitor;
import app.utils.Logger;

public class BridgeFullReceiver extends BroadcastReceiver {

    public static PictureInPictureParams createPipParams(Context context, String result) {
        return PictureInPictureUtil.buildParams(context, parseIntOrZero(result));
    }

    // Strips surrounding double quotes (as returned by script evaluation) before parsing
    public static int parseIntOrZero(String val) {

        // A quoted "42" loses its quotes and gives 42; a lone quote or an empty string is left as
        // it is, and anything Integer.parseInt rejects, such as the empty text left after
        // stripping a string of just two quotes, yields 0.
        int lastIndex = val.length() - 1;
        if (lastIndex > 0 && val.charAt(0) == val.charAt(lastIndex) && val.charAt(0) == '"') {
            val = val.substring(1, val.length() - 1);
        }
        int result = 0;
        try {
            result = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CustomWebView webView = WebViewManager.getInstance().getCurrentWebView();
        if (webView == null) {
            return;
        }
        String action = intent.getAction();
        Logger.log("DebugLog", "Action:" + action);

        if (PictureInPictureUtil.ACTION_BACK.equals(action)) {
            webView.runScript(PictureInPictureUtil.buildSeekScript(context, -15));
        } else if (PictureInPictureUtil.ACTION_QUERY.equals(action)) {
            webView.runScriptWithCallback(PictureInPictureUtil.buildQueryScript(context), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    // setPictureInPictureParams exists only from Android O, and the parameters are
                    // applied only when the top activity is a MainActivity; otherwise the script
                    // result is discarded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Activity activity = ActivityLifecycleMonitor.getInstance().getTopActivity();
                        if (activity instanceof MainActivity) {
                            activity.setPictureInPictureParams(createPipParams(activity, result));
                        }
                    }
                }
            });
        } else if (PictureInPictureUtil.ACTION_FORWARD.equals(action)) {
            webView.runScript(PictureInPictureUtil.buildSeekScript(context, 15));
        }
    }

}
