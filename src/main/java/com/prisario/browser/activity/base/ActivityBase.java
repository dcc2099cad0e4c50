/*
 * Serves as the base of the app's activities. onCreate sets the day or night theme before the
 * framework creates views. It then sends the user to ActivityWelcome until the welcome is
 * accepted, unless a subclass opts out through skipsWelcome or skips setup entirely through
 * isSetupSkipped. After that it prepares the status bar, registers as a theme listener, inflates
 * the subclass layout and finally calls initContent. onResume reapplies brightness and orientation
 * from AppSettings, and onDestroy drops the theme listener.
 */
package com.prisario.browser.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.q;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.theme.ThemeChangeListener;
import theme.ThemeManager;
import com.c.a.b_2;
import com.prisario.browser.activity.ActivityWelcome;
import com.prisario.browser.activity.WeatherActivity;
import com.prisario.browser.util.AppFlags;
import com.prisario.browser.util.AppSettings;
import com.prisario.browser.util.BrightnessUtil;
import com.prisario.browser.util.ScreenOrientationUtil;
import com.lb.library.AppPrefs;
import com.lb.library.ScreenUtil;

import org.easyweb.browser.R;

public abstract class ActivityBase extends AppCompatActivity implements ThemeChangeListener {
    /**
     * Kept current by every setContentView overload, and registered with ThemeManager both in
     * onCreate and in applyTheme.
     */
    public View contentView;

    static {
        q.l();
    }

    @Override
    public void applyTheme() {
        // ThemeManager calls this as a listener on theme changes; it registers contentView again
        // and refreshes the system UI flags.
        ThemeManager.getInstance().registerView(this.contentView);
        applySystemUi();
    }

    protected abstract void initContent(Bundle bundle);

    /**
     * With night mode on or z true, flags 1024 are set. In day mode only Marshmallow or later gets
     * new flags, so a day-mode KitKat or Lollipop device keeps its current flags.
     */
    public final void updateSystemUi(boolean z) {
        if (AppFlags.kitKatOrLater) {
            View decorView = getWindow().getDecorView();
            boolean isNightMode = ThemeManager.getInstance().isNightMode();
            if (isNightMode || z) {
                decorView.setSystemUiVisibility(1024);
            } else if (AppFlags.marshmallowOrLater) {
                // fullscreen layout with dark status bar icons
                decorView.setSystemUiVisibility(9216);
            }
        }
    }

    protected abstract int getLayoutId();

    /**
     * Returning true skips the whole of onCreate's setup, including the welcome check, layout
     * inflation and initContent.
     */
    public boolean isSetupSkipped() {
        return false;
    }

    protected void applySystemUi() {
        // WeatherActivity always gets the same flags as night mode.
        updateSystemUi(this instanceof WeatherActivity);
    }

    protected boolean skipsWelcome() {
        return false;
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        boolean isNightMode = ThemeManager.getInstance().isNightMode();
        // setTheme has to run before super.onCreate so that the chosen theme reaches the views
        // created afterwards.
        setTheme(isNightMode ? R.style.ThemeNight : R.style.ThemeDay);
        super.onCreate(bundle);
        if (!isSetupSkipped()) {
            // the welcome screen has to be passed before any other activity is shown
            if (!skipsWelcome() && !AppPrefs.getInstance().isWelcomeAccepted()) {
                Intent intent = new Intent(this, ActivityWelcome.class);
                intent.setFlags(268435456);
                if (getIntent() != null) {
                    // Carries the launch intent's data URI over to the welcome screen.
                    intent.setData(getIntent().getData());
                }
                startActivity(intent);
                // Finishing keeps the gated activity out of the back stack until the welcome is
                // accepted.
                finish();
                return;
            }
            // translucent, later transparent, status bar
            if (AppFlags.kitKatOrLater) {
                getWindow().addFlags(67108864);
                if (AppFlags.marshmallowOrLater) {
                    Window window = getWindow();
                    window.addFlags(Integer.MIN_VALUE);
                    window.clearFlags(67108864);
                    window.setStatusBarColor(0);
                }
            }
            // Runs before the layout is set, so the window flags are already in place when content
            // first appears.
            applySystemUi();
            ThemeManager.getInstance().addListener(this);
            // A subclass returning -1 builds its own views, and contentView stays null until it
            // calls setContentView.
            if (getLayoutId() != -1) {
                this.contentView = getLayoutInflater().inflate(getLayoutId(), (ViewGroup) null);
                setContentView(this.contentView);
                ThemeManager.getInstance().registerView(this.contentView);
            }
            // Called last, so a subclass can rely on contentView and the theme listener being set
            // up.
            initContent(bundle);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addListener in onCreate so ThemeManager stops calling back into this
        // destroyed activity.
        ThemeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        b_2.a(this);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        b_2.b(this);
        // -1.0f is passed when the system brightness is followed; otherwise the stored brightness
        // is used.
        BrightnessUtil.setBrightness(this, AppSettings.getInstance().isFollowSystemBrightness() ? -1.0f : AppSettings.getInstance().getBrightness());
        if (!(this instanceof WeatherActivity)) {
            // WeatherActivity keeps its own orientation; every other activity uses the stored
            // mode, defaulting to 0.
            ScreenOrientationUtil.setOrientation(this, AppSettings.getInstance().getInt("screen_orientation_mode", 0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    public final void adjustActionBarHeight() {
        // Looks up a fixed framework view id and sizes the status-bar spacer inside it.
        setActionBarHeight(findViewById(16908290));
    }

    public void setActionBarHeight(View view) {
        View findViewById;
        // Does nothing below KitKat or when the view has no action_bar_margin_top child.
        if (AppFlags.kitKatOrLater && (findViewById = view.findViewById(R.id.action_bar_margin_top)) != null) {
            ViewGroup.LayoutParams layoutParams = findViewById.getLayoutParams();
            if (layoutParams == null) {
                // Fallback params for a view that has none yet; the height is overwritten on the
                // next line anyway.
                layoutParams = new ViewGroup.LayoutParams(-1, 0);
            }
            // The spacer takes the status bar's height, so content starts below the see-through
            // status bar set up in onCreate.
            layoutParams.height = ScreenUtil.getStatusBarHeight(this);
            findViewById.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setContentView(int i) {
        // Sends the inflated view through the View overload so that contentView is updated on this
        // path as well.
        setContentView(getLayoutInflater().inflate(i, (ViewGroup) null));
    }

    @Override
    public void setContentView(View view) {
        this.contentView = view;
        super.setContentView(view);
    }
}
