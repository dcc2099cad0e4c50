/*
 * Builds on BBaseActivity for app screens. It switches off its fits-system-windows handling and
 * banner size tracking, and splits view binding into initData then initView. It forwards create,
 * resume, configuration-change and destroy events to ActivityHelper, records every touch through
 * AppManager, and hands permission results to PermissionUtils with itself as the callback. Vector
 * drawables from resources are enabled once when the class loads.
 */
package com.android.ijoysoftlib.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import b3.StatusBarStyleUtil;

import app.utils.WindowUtils;

import q8.ActivityHelper;

import manager.AppManager;

import s9.PermissionUtils;

import java.util.List;

public abstract class BaseActivity extends BBaseActivity implements PermissionUtils.PermissionCallback {


    static {
        // Runs once when the class is loaded, before any instance is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public boolean isFitsSystemWindowsEnabled() {
        // Always false, so BBaseActivity's status-bar spacer gets the full status bar height
        // unless isTranslucentStatusBar returns true.
        return false;
    }

    /**
     * 是否为透明状态栏
     */
    @Override
    protected boolean isTranslucentStatusBar() {
        return super.isTranslucentStatusBar();
    }

    /**
     * Left empty, so banner container size changes no longer resize the banner placeholder.
     */
    @Override
    protected void initBannerSizeListener() {
    }

    /**
     * Left empty, so applyWindowLayout keeps whatever fitsSystemWindows values the layout defines.
     */
    @Override
    public void updateFitsSystemWindows() {
    }

    public void onContentReady() {
    }

    /**
     * Sets or clears the window's full-screen flag, then asks WindowUtils to refresh the system UI
     * so the change shows.
     */
    public void setFullScreen(boolean full) {
        if (full) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowUtils.refreshSystemUi(this);
    }

    public void setStatusBarStyle(int style) {
        StatusBarStyleUtil.setOrientation(this, style);
    }

    protected boolean isNavigationBarHidden() {
        return false;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // initData runs first, so initView can use what it loaded from the saved state.
        initData(savedInstanceState);
        initView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is recorded before normal dispatch, including touches that a view later
        // consumes.
        AppManager.recordTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Listeners are told before the superclass handles the new configuration.
        ActivityHelper.notifyConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    protected abstract void initView();

    @Override
    protected void onDestroy() {
        ActivityHelper.notifyDestroy(this);
        super.onDestroy();
    }

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the callback; onPermissionsGranted and onPermissionsDenied are
        // empty hooks for subclasses.
        PermissionUtils.handleRequestResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, and so before BBaseActivity re-applies the window insets.
        ActivityHelper.notifyResume(this);
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);
        // The onContentReady hook runs after the superclass creation step and before
        // ActivityHelper is notified.
        onContentReady();
        ActivityHelper.notifyCreate(this, savedInstanceState);
    }
}
