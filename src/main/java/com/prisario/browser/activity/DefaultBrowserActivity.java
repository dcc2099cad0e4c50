/*
 * Shows a guide screen for making this app the default browser, picking which hint text, images
 * and buttons to show from the current default browser package and a per-device decision on
 * whether the system default-apps screen can be used. initData builds the resolver package list
 * and supportsDefaultSettings, binds the views and reads defaultPackageName; initView and
 * applySystemBars branch on those three values, so they need initData to have run first. A tap on
 * the hint row either opens the default-apps settings for a result or hands off to DialogHelper.
 * When a result returns, the default package is read again and the activity either finishes or
 * redraws through initView.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import org.easyweb.browser.R;

import manager.AppManager;

import app.utils.ColorUtils;
import app.utils.DensityUtils;
import app.utils.DimensionUtils;
import app.utils.Logger;
import app.utils.SdkVersions;
import app.utils.ToastUtil;
import app.utils.ViewUtils;

import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import executor.BackgroundExecutor;

import app.browser2.BrowserUtils2;
import app.browser2.DialogHelper;

public class DefaultBrowserActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private FrameLayout hintImageLayout;
    private LinearLayout clearOwnDefaultLayout;
    private ImageView startSettingImage;
    private TextView hintText;
    private LinearLayout hintIconLayout;
    private TextView clearAnotherDefaultText;
    private View spaceView;
    /**
     * Decided once in initResolverPackages; true only when the device should be sent to the system
     * default-apps screen instead of the other paths.
     */
    private boolean supportsDefaultSettings = false;
    /**
     * Package names whose presence as the default browser means a system chooser is answering, not
     * a real browser.
     */
    private List<String> resolverPackages;
    /**
     * Re-read in onActivityResult so every later branch sees the choice the user just made.
     */
    private String defaultPackageName;

    /**
     * Clears first so a repeated call cannot add duplicates. The second vendor branch never
     * assigns supportsDefaultSettings, so it keeps its current value, which is false on the first
     * call from initData.
     */
    private void initResolverPackages() {
        resolverPackages.clear();
        String device = Build.MANUFACTURER;//获取设备厂商
        // Only the brand is upper-cased; the manufacturer string is used as returned.
        String brand = Build.BRAND.toUpperCase();//获取设备品牌

        if ("HUAWEI".equalsIgnoreCase(device) || "HUAWEI".equalsIgnoreCase(brand)) {
            resolverPackages.add("com.huawei.android.internal.app");
            // Support needs both Android N or newer and a value of 4 or less from
            // BrowserUtils2.getEmuiVersion().
            supportsDefaultSettings = SdkVersions.isAtLeastN() && BrowserUtils2.getEmuiVersion() <= 4;
        } else if ("LENOVO".equalsIgnoreCase(device) || "LENOVO".equalsIgnoreCase(brand)) {
            resolverPackages.add("com.zui.resolver");
            resolverPackages.add("android");
        } else {
            // Every other device treats the stock resolver package as the chooser and starts from
            // support on Android N or newer.
            resolverPackages.add("android");
            supportsDefaultSettings = SdkVersions.isAtLeastN();
            // A case-sensitive substring test against the marker list; a match on either the
            // manufacturer or the brand turns support off even on N or newer.
            if ("***SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(device)
                    || "***SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(brand)) {
                supportsDefaultSettings = false;
            }
        }
    }

    /**
     * True when defaultPackageName matches a list entry; a null defaultPackageName matches
     * nothing, so it returns false.
     */
    private boolean hasResolverPackage() {
        for (String s : resolverPackages) {
            if (s.equals(defaultPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses one of four layouts. With settings support it splits on whether this app is already
     * the default; without it, a resolver default gets the same layout as the supported
     * non-default case, and otherwise it splits on this app being the default. Each branch sets
     * the visibility of every view it uses, so calling this again after a result fully replaces
     * the previous state.
     */
    @Override
    protected void initView() {
        super.initView();
        Logger.log("DevLog", "DefaultPackageName = " + defaultPackageName);
        if (supportsDefaultSettings) {
            if (getPackageName().equals(defaultPackageName)) {
                hintImageLayout.setVisibility(View.VISIBLE);
                hintIconLayout.setVisibility(View.GONE);
                spaceView.setVisibility(View.VISIBLE);
                startSettingImage.setVisibility(View.GONE);
                clearOwnDefaultLayout.setVisibility(View.VISIBLE);
                clearAnotherDefaultText.setVisibility(View.GONE);
                hintText.setText(R.string.clear_default_settings_browser);
            } else {
                hintImageLayout.setVisibility(View.VISIBLE);
                hintIconLayout.setVisibility(View.GONE);
                spaceView.setVisibility(View.VISIBLE);
                startSettingImage.setVisibility(View.VISIBLE);
                clearOwnDefaultLayout.setVisibility(View.GONE);
                clearAnotherDefaultText.setVisibility(View.GONE);
                hintText.setText(R.string.settings_default_browser_begin);
            }
        } else {
            if (hasResolverPackage()) {
                hintImageLayout.setVisibility(View.VISIBLE);
                hintIconLayout.setVisibility(View.GONE);
                spaceView.setVisibility(View.VISIBLE);
                startSettingImage.setVisibility(View.VISIBLE);
                clearOwnDefaultLayout.setVisibility(View.GONE);
                clearAnotherDefaultText.setVisibility(View.GONE);
                hintText.setText(R.string.settings_default_browser_begin);
            } else {
                if (getPackageName().equals(defaultPackageName)) {
                    hintImageLayout.setVisibility(View.VISIBLE);
                    hintIconLayout.setVisibility(View.GONE);
                    spaceView.setVisibility(View.VISIBLE);
                    startSettingImage.setVisibility(View.GONE);
                    clearOwnDefaultLayout.setVisibility(View.VISIBLE);
                    clearAnotherDefaultText.setVisibility(View.GONE);
                } else {
                    // Another browser is the default: the image area is swapped for the icon row
                    // and the text about clearing that other app's default.
                    hintImageLayout.setVisibility(View.GONE);
                    hintIconLayout.setVisibility(View.VISIBLE);
                    spaceView.setVisibility(View.GONE);
                    clearAnotherDefaultText.setVisibility(View.VISIBLE);
                }
                hintText.setText(R.string.clear_default_settings_browser);
            }
        }
    }

    /**
     * The resolver list is built before any view is bound, and defaultPackageName is read last;
     * initView and applySystemBars depend on all three.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppManager.setFlag(true);
        resolverPackages = new ArrayList<>();
        initResolverPackages();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        hintImageLayout = findViewById(R.id.hint_image_layout);
        startSettingImage = findViewById(R.id.start_setting);
        clearOwnDefaultLayout = findViewById(R.id.clear_own_default);
        spaceView = findViewById(R.id.space);
        hintText = findViewById(R.id.hint_text);
        hintIconLayout = findViewById(R.id.hint_icon);
        clearAnotherDefaultText = findViewById(R.id.clear_another_default);
        findViewById(R.id.hint_text_layout).setOnClickListener(this);
        defaultPackageName = BrowserUtils2.getDefaultBrowserPackage(this);
    }

    /**
     * With settings support the image is set only when this app is not yet the default, choosing a
     * night or day drawable. With a resolver default, a guide layout is inflated, styled and
     * rendered to a bitmap off the main thread.
     */
    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
        if (supportsDefaultSettings) {
            if (!getPackageName().equals(defaultPackageName)) {
                if (ThemeManager.getInstance().loadNightMode()) {
                    startSettingImage.setImageResource(R.drawable.set_default_browser_sys_night);
                } else {
                    startSettingImage.setImageResource(R.drawable.set_default_browser_sys_day);
                }
            }
        } else {
            if (hasResolverPackage()) {
                final View view = getLayoutInflater().inflate(R.layout.layout_set_default_browser_guide, null);
                applyGuideStyles(view);
                // The measure, layout and draw of the detached guide view run on a background
                // executor; only the final setImageBitmap goes back through post, since views in
                // the window must be touched on the main thread.
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    private void showBitmap(Bitmap bitmap) {
                        startSettingImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void run() {
                        // Width is fixed to the screen width and height is unspecified, so the
                        // bitmap is as tall as the guide content wants at that width; on a 1080 px
                        // wide screen the bitmap is 1080 px wide.
                        view.measure(View.MeasureSpec.makeMeasureSpec(DimensionUtils.getScreenWidth(DefaultBrowserActivity.this), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        final Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap
                                .Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // The view is detached and has never been laid out, so layout must follow
                        // measure before draw or nothing is positioned.
                        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                        view.draw(canvas);
                        startSettingImage.post(() -> showBitmap(bitmap));
                    }
                });
            }
        }
    }

    /**
     * Walks the whole view tree depth first and gives each view whose tag matches one of four
     * names a rounded background; the background and icon pick one of two colors by night mode,
     * the other two use fixed colors. Untagged or unknown tags are left alone, and a null view
     * ends that branch.
     */
    private void applyGuideStyles(View target) {
        if (target == null) {
            return;
        }
        Object tag = target.getTag();
        if ("guideExampleBg".equals(tag)) {
            int color = ThemeManager.getInstance().loadNightMode() ? 0xFF14181E : 0xFFEEEEEE;
            ViewUtils.setBackground(target, ColorUtils.createRoundedDrawable(DensityUtils.dp2px(this, 16f), color));
        } else if ("guideExampleIcon".equals(tag)) {
            int color = ThemeManager.getInstance().loadNightMode() ? 0xFF3C3E43 : 0xFFCFCFCF;
            ViewUtils.setBackground(target, ColorUtils.createRoundedDrawable(DensityUtils.dp2px(this, 12f), color));
        } else if ("guideExampleButton".equals(tag)) {
            ViewUtils.setBackground(target, ColorUtils.createRoundedDrawable(DensityUtils.dp2px(this, 4f), 0xFF50AAFF));
        } else if ("guideExampleTips".equals(tag)) {
            ViewUtils.setBackground(target, ColorUtils.createRoundedDrawable(DensityUtils.dp2px(this, 4f), 0xFFF7534F));
        }
        // Recursion covers every descendant, so a tagged view nested at any depth in the guide
        // layout is styled.
        if (target instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) target;
            for (int index = 0; index < container.getChildCount(); index++) {
                applyGuideStyles(container.getChildAt(index));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_default_browser;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshed before the switch so both the 301 check and initView use the default chosen in
        // the screen just left.
        defaultPackageName = BrowserUtils2.getDefaultBrowserPackage(this);
        switch (requestCode) {
            // These codes skip straight to the role check and redraw below.
            case 300:
            case 302:
                break;
            // If this app is still not the default a failure toast is shown and the screen stays;
            // otherwise finish is called, which does not end this method, so the role check below
            // still runs.
            case 301:
                if (!getPackageName().equals(defaultPackageName)) {
                    ToastUtil.show(this, R.string.settings_default_browser_failed);
                    break;
                }
                finish();
                break;
            // Any other request code leaves the screen untouched.
            default:
                return;
        }
        // When DialogHelper reports the browser role as available the screen closes instead of
        // being redrawn.
        if (DialogHelper.isBrowserRoleAvailable(this)) {
            finish();
            return;
        }
        initView();
    }


    /**
     * Only the hint row is wired to this listener. The path follows the same split as initView:
     * settings screen, DialogHelper for a resolver default, or the app settings of the current
     * default package.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hint_text_layout) {
            if (supportsDefaultSettings) {
                try {
                    // Request code 302 brings control back through onActivityResult, which
                    // re-reads the default and redraws.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS), 302);
                } catch (Exception e) {
                    Logger.log("DevLog", "Default apps settings not exist");
                }
            } else {
                if (hasResolverPackage()) {
                    DialogHelper.openBrowserWebsite(this);
                } else {
                    DialogHelper.openAppSettings(this, defaultPackageName);
                }
            }
        }
    }
}
