/*
 * Runs the first-launch welcome screen. A non-root instance whose welcome is already accepted
 * jumps straight to ActivityMain with no animation. Otherwise, on Marshmallow or later, it asks
 * for storage and location permissions that are still missing, using request code 1, and waits for
 * the result callback. If nothing is missing, or the platform is older, it calls showAndStart at
 * once. That method reveals the screen, initializes the app and posts a delayed start 2.5 seconds
 * later. A refused storage permission instead opens a dialog that cannot be cancelled, whose
 * buttons and dismissal are handled by separate listener classes.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.android.ijoysoftlib.startup.Initializer;
import com.prisario.browser.activity.base.ActivityBase;
import com.prisario.browser.util.AppFlags;
import com.prisario.browser.util.DialogUtil;
import com.lb.library.AndroidUtil;
import com.lb.library.AppPrefs;
import com.lb.library.MainThread;
import com.lb.library.dialog.DialogBuilder;
import com.lb.library.dialog.DialogHelper;

import java.util.ArrayList;

import org.easyweb.browser.R;

public class ActivityWelcome extends ActivityBase {
    /**
     * The view with id root, made visible only by showAndStart.
     */
    private View rootView;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected final void initContent(Bundle bundle) {
        rootView = findViewById(R.id.root);
        // Both conditions must hold, so an instance that is the task root always takes the
        // permission and welcome path, even when the welcome was accepted before.
        if (!isTaskRoot() && AppPrefs.getInstance().isWelcomeAccepted()) {
            AndroidUtil.start(this, ActivityMain.class);
            // Passing 0 for both animations makes the hop to ActivityMain happen without a visible
            // transition.
            overridePendingTransition(0, 0);
            finish();
        } else {
            if (AppFlags.marshmallowOrLater) {
                ArrayList<String> permissions = new ArrayList<>();
                // Only permissions that checkSelfPermission reports as -1 are collected; with
                // storage held and location missing, the request holds one entry.
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == -1) {
                    permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                }

                if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == -1) {
                    permissions.add("android.permission.ACCESS_FINE_LOCATION");
                }

                if (!permissions.isEmpty()) {
                    String[] requested = (String[]) permissions.toArray(new String[permissions.size()]);
                    // Returning here leaves showAndStart to onRequestPermissionsResult, which
                    // matches on this same request code 1.
                    requestPermissions(requested, 1);
                    return;
                }
            }

            // Reached below Marshmallow, or when both permissions are already held.
            showAndStart();
        }
    }

    /**
     * Called from initContent and from both permission callbacks; the posted DelayedStartTask
     * keeps a reference to this activity and runs 2500 ms later on the main thread.
     */
    private void showAndStart() {
        rootView.setVisibility(View.VISIBLE);
        Initializer.init(getApplicationContext());
        AppPrefs.getInstance().commit();
        MainThread.getInstance().postDelayed(new DelayedStartTask(this), 2500L);
    }

    @Override
    protected final boolean skipsWelcome() {
        // Returning true stops ActivityBase.onCreate from redirecting this screen to itself.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 100, the app continues only if storage is now held; otherwise
        // AndroidUtil.end is called on this activity.
        if (requestCode == 100) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != -1) {
                showAndStart();
            } else {
                AndroidUtil.end(this);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Stays -1 when storage was not part of the request; if the name appears more than
            // once, the last index wins.
            int storageIndex = -1;

            for (int i = 0; i < permissions.length; ++i) {
                if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    storageIndex = i;
                }
            }

            // An empty grantResults takes none of the branches, so the screen stays hidden with no
            // further step.
            if (grantResults.length > 0) {
                // Only location was requested, so startup continues whatever the location outcome
                // was.
                if (storageIndex == -1) {
                    showAndStart();
                } else if (grantResults[storageIndex] == 0) {
                    showAndStart();
                } else if (grantResults[storageIndex] == -1) {
                    // showRationale picks the dialog message and positive button text, and is
                    // handed to the positive listener.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            "android.permission.WRITE_EXTERNAL_STORAGE");
                    DialogBuilder dialogBuilder = DialogUtil.createDialogBuilder(this);
                    // Back presses and outside taps cannot close the dialog, so one of its buttons
                    // has to be chosen.
                    dialogBuilder.cancelable = false;
                    dialogBuilder.canceledOnTouchOutside = false;
                    dialogBuilder.title = getString(R.string.m_permission_title);
                    dialogBuilder.message = getString(showRationale ? R.string.m_permission_message : R.string.permission_storage_ask_again);
                    dialogBuilder.negativeListener = new PermissionDenyListener(this);
                    dialogBuilder.negativeText = getString(R.string.cancel);
                    dialogBuilder.positiveListener = new PermissionActionListener(this, showRationale);
                    dialogBuilder.positiveText = getString(showRationale ? R.string.confirm : R.string.m_permission_positive);
                    dialogBuilder.dismissListener = new PermissionDismissListener(this);
                    DialogHelper.show(this, dialogBuilder);
                }
            }

        }
    }
}
