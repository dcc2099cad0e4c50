/*
 * Lets the user page through theme previews, then apply the theme in view, download it or switch
 * its dark-icons option. startThemeSelect hands over the list and the starting theme through
 * ObjectStore. initData reads them back, builds the pager and adapter, and registers a download
 * listener that onDestroy removes. Each page change sets selectedTheme, and refreshThemeState
 * picks the view flipper child: 0 is the use button, 1 is the in-use label, and 2 is the download
 * button with its progress bar. Applying a theme goes to a background executor, then back to the
 * UI thread, dispatches the theme through ThemeManager and finishes.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import app.adapter.ThemePreviewAdapter;
import app.browser2.BrowserUtils2;
import app.download.DownloadListener2;
import download.DownloadNotifier;
import app.utils.CollectionUtils;
import app.utils.ColorUtils;
import app.utils.DensityUtils;
import app.utils.ObjectStore;
import app.utils.StringUtils;
import app.utils.ThemeStates;
import app.utils.ToastUtil;
import app.utils.ViewUtils;
import app.utils.WindowUtils;

import com.android.theme.WebDefaultTheme;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.NoScrollLoopViewPager;
import com.prisario.browser.view.ThemeViewPagerContainer;
import com.prisario.music.view.viewpager.LoopViewPager;

import org.easyweb.browser.R;

import loader.ThemeLoader;
import pager.ThemePagerListener;
import executor.BackgroundExecutor;
import remote.ThemeDownloader;
import theme.ThemeManager;
import task.TaskUtils;
import skin.Theme;
import model.ThemeListUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityThemeSelect extends WebBaseActivity implements LoopViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Taken from ThemeManager's current page in initData; it stores and reports the dark-icons
     * flag for each theme.
     */
    private ThemeLoader themeUtil;
    private NoScrollLoopViewPager themePager;
    private TextView useThemeButton;
    private TextView downloadButton;
    private TextView usingNowLabel;
    private ProgressBar downloadProgress;
    private ViewFlipper stateFlipper;
    private View darkIconsButton;
    private AppCompatImageView darkIconsIcon;
    private TextView darkIconsText;
    private Toolbar toolbar;
    private ThemePreviewAdapter themeAdapter;
    private List<WebDefaultTheme> themeList = new ArrayList<>();
    /**
     * initialTheme is the theme the screen opened with, and it is what onSaveInstanceState stores
     * back; selectedTheme follows the page in view and drives the buttons.
     */
    private WebDefaultTheme initialTheme;
    private WebDefaultTheme selectedTheme;
    private ThemePagerListener pagerListener;
    /**
     * Each callback acts only when the URL matches selectedTheme's download URL, so a download for
     * another page leaves the controls alone.
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onProgress(String themeUrl, long current, long total) {
            if (selectedTheme != null && StringUtils.isEqual(selectedTheme.getDownloadUrl(), themeUrl)) {
                stateFlipper.setDisplayedChild(2);
                // Percentage of bytes received: 512 of 2048 gives 0.25 * 100 = 25, which is shown
                // as "25%" and set on the bar whose max is 100.
                int progress = (int) (current / (float) total * 100);
                downloadButton.setText(progress + "%");
                downloadProgress.setProgress(progress);
            }
        }

        @Override
        public void onComplete(String themeUrl) {
            if (selectedTheme != null && StringUtils.isEqual(selectedTheme.getDownloadUrl(), themeUrl)) {
                stateFlipper.setDisplayedChild(2);
                // On completion the pager is locked on this page and the button and bar reset to
                // 0%; onError unlocks scrolling again.
                themePager.setNoScroll(true);
                downloadButton.setText("0%");
                downloadProgress.setProgress(0);
            }
        }

        @Override
        public void onError(String themeUrl, int errorCode) {
            if (selectedTheme != null && StringUtils.isEqual(selectedTheme.getDownloadUrl(), themeUrl)) {
                themePager.setNoScroll(false);
                // Code 0 shows the success message and code 1 the failure message, and both then
                // re-pick the flipper child through refreshThemeState; any other code opens the
                // update dialog instead.
                if (errorCode == 0 || errorCode == 1) {
                    ToastUtil.show(ActivityThemeSelect.this,
                            errorCode == 0 ? org.easyweb.browser.R.string.download_succeed : org.easyweb.browser.R.string.download_failed);
                    refreshThemeState(selectedTheme);
                } else {
                    BrowserUtils2.showUpdateDialog(ActivityThemeSelect.this);
                }
            }
        }
    };

    /**
     * Reloads the adapter's top images when ThemeListUtils reports its list empty, then passes the
     * chosen theme to ThemeManager's callback and closes the screen.
     */
    private void saveThemeAndFinish(WebDefaultTheme theme) {
        if (ThemeListUtils.isEmpty(themeAdapter.getThemes()))
            themeAdapter.reloadTopImages();
        ThemeManager.getInstance().dispatchCallback(theme);
        finish();
    }

    /**
     * Called from the background executor in onClick, because the dispatch and finish have to run
     * on the UI thread.
     */
    private void saveThemeOnUiThread(WebDefaultTheme theme) {
        runOnUiThread(() -> saveThemeAndFinish(theme));
    }

    /**
     * The list and starting theme travel through ObjectStore under "theme_list" and
     * "select_color_theme" rather than in the Intent, and initData reads both keys back.
     */
    public static void startThemeSelect(Activity activity, List<WebDefaultTheme> list, WebDefaultTheme webDefaultTheme) {
        Intent intent = new Intent(activity, ActivityThemeSelect.class);
        ObjectStore.put("theme_list", list);
        ObjectStore.put("select_color_theme", webDefaultTheme);
        activity.startActivity(intent);
    }

    /**
     * Uses white when night mode is on or dark icons are enabled for the selected theme, otherwise
     * the fixed 0xFF1B1B1E; SRC_IN recolours only the icon's drawn pixels and keeps their alpha.
     */
    private void updateDarkIconsTint() {
        boolean nightMode = ThemeManager.getInstance().loadNightMode();
        boolean dark = themeUtil.isDarkIconsEnabled(selectedTheme);
        int tint = nightMode || dark ? Color.WHITE : 0xFF1B1B1E;
        darkIconsIcon.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        darkIconsText.setTextColor(tint);
    }

    /**
     * Gives the button a rounded rectangle of 24dp radius filled with the theme colour, and a text
     * colour that ThemeStates derives from white and that theme colour.
     */
    private void applyThemeButtonStyle(Theme theme, TextView button) {
        int radius = DensityUtils.dp2px(this, 24.0f);
        ViewUtils.setBackground(button, ColorUtils.createRoundRectDrawable(theme.getThemeColor(), 0x1AFFFFFF, radius));
        button.setTextColor(ThemeStates.getTextColor(Color.WHITE, theme.getThemeColor()));
    }

    /**
     * A theme counts as in use only when the current theme is not temporary and equals it. A theme
     * that needs a download shows the use button once the downloader reports state 3 for its URL;
     * otherwise it gets a reset "download" button at 0%. Any other theme shows the use button.
     */
    private void refreshThemeState(WebDefaultTheme theme) {
        Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        if (!currentTheme.isTemporary() && StringUtils.isEqual(theme, currentTheme)) {
            stateFlipper.setDisplayedChild(1);
            applyThemeButtonStyle(theme, usingNowLabel);
        } else if (theme.needsDownload()) {
            if (ThemeDownloader.getState(theme.getDownloadUrl()) == 3) {
                stateFlipper.setDisplayedChild(0);
                applyThemeButtonStyle(theme, useThemeButton);
            } else {
                downloadButton.setText(org.easyweb.browser.R.string.download);
                applyThemeButtonStyle(theme, downloadButton);
                downloadProgress.setProgress(0);
                stateFlipper.setDisplayedChild(2);
            }
        } else {
            stateFlipper.setDisplayedChild(0);
            applyThemeButtonStyle(theme, useThemeButton);
        }
    }

    /**
     * Stores the flag first so that updateDarkIconsTint reads the new value. The button is hidden
     * for type 0 themes; its radius-1000 background takes the theme colour when enabled, or else a
     * night or day fill.
     */
    private void updateDarkIconsButton(boolean enabled) {
        themeUtil.setDarkIcons(selectedTheme, enabled);
        darkIconsButton.setVisibility(selectedTheme != null && selectedTheme.getType() == 0 ? View.GONE : View.VISIBLE);
        int background = ThemeManager.getInstance().loadNightMode() ? 0x1AFFFFFF : Color.WHITE;
        darkIconsButton.setBackground(ColorUtils.createRoundedDrawable(1000.0f, enabled ? selectedTheme.getThemeColor() : background));
        updateDarkIconsTint();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_select;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // onSaveInstanceState stores both keys again, so a recreated activity finds them here.
        Object listObj = ObjectStore.get("theme_list", true);
        themeList = (List<WebDefaultTheme>) listObj;
        if (themeList != null && !themeList.isEmpty()) {
            Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
            // Any list entry equal to the current theme takes the current theme's colour, so its
            // preview matches the colour in use.
            for (WebDefaultTheme webDefaultTheme : themeList) {
                if (currentTheme != null && currentTheme.equals(webDefaultTheme))
                    webDefaultTheme.setThemeColor(currentTheme.getThemeColor());
            }
            selectedTheme = initialTheme = (WebDefaultTheme) ObjectStore.get("select_color_theme", true);
            // indexOf gives -1 when the starting theme is null or not in the list, and the task
            // below clamps that to page 0.
            int index = themeList.indexOf(initialTheme);
            WindowUtils.setStatusBarTransparent(this);
            WindowUtils.setStatusBarSpace(findViewById(org.easyweb.browser.R.id.status_bar_space));
            toolbar = findViewById(org.easyweb.browser.R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityThemeSelect.this.onBackPressed();
                }
            });
            darkIconsButton = findViewById(org.easyweb.browser.R.id.btn_dark_icons);
            darkIconsButton.setOnClickListener(this);
            darkIconsIcon = findViewById(org.easyweb.browser.R.id.btn_dark_icons_icon);
            darkIconsText = findViewById(org.easyweb.browser.R.id.btn_dark_icons_text);
            stateFlipper = findViewById(org.easyweb.browser.R.id.view_flipper);
            useThemeButton = findViewById(org.easyweb.browser.R.id.use_theme);
            useThemeButton.setOnClickListener(this);
            downloadButton = findViewById(org.easyweb.browser.R.id.download_text_view);
            downloadButton.setOnClickListener(this);
            downloadProgress = findViewById(org.easyweb.browser.R.id.download_progress_bar);
            downloadProgress.setMax(100);
            usingNowLabel = findViewById(org.easyweb.browser.R.id.using_now);
            themePager = findViewById(org.easyweb.browser.R.id.viewpager);
            themePager.setScrollODirectionRatio(0.5f);
            themePager.setOffscreenPageLimit(2);
            pagerListener = new ThemePagerListener();
            themePager.setPageTransformer(false, pagerListener);
            // The task uses themeAdapter, which is assigned further down, so it relies on
            // runWhenReady running it later. It jumps to the page without animation and calls
            // onPageSelected directly to set the buttons for that page.
            runWhenReady(new TaskUtils.NamedTask("updateSelectedIndex") {
                @Override
                public void run() {
                    themePager.setCurrentItem(Math.max(index, 0), false);
                    onPageSelected(Math.max(index, 0), false);
                    themeAdapter.applyToViews(pagerListener);
                }
            }, true);
            // Must be set before updateDarkIconsButton and onPageSelected run, because both read
            // it.
            themeUtil = (ThemeLoader) ThemeManager.getInstance().getCurrentPage();
            if (initialTheme != null)
                updateDarkIconsButton(themeUtil.isDarkIconsEnabled(selectedTheme));
            this.themeAdapter = new ThemePreviewAdapter(this);
            this.themeAdapter.setThemes(themeList);
            this.themePager.setAdapter(this.themeAdapter);
            themePager.addOnPageChangeListener(this);
            ((ThemeViewPagerContainer) findViewById(org.easyweb.browser.R.id.viewpager_parent)).setTouchProxyView(themePager);
            DownloadNotifier.addListener(this.downloadListener);
            updateDarkIconsTint();
        } else {
            // A missing or empty list leaves nothing to show, so the screen closes at once.
            finish();
        }
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        // Re-tints the toolbar and the dark-icons control each time the system bars are reapplied.
        ThemeManager.getInstance().applyToToolbar(toolbar);
        updateDarkIconsTint();
    }

    @Override
    public int getStatusBarColor() {
        // Night and day status bar colours are fixed ARGB constants.
        return ThemeManager.getInstance().loadNightMode() ? 0xFF171B21 : 0xFFF6F6F6;
    }

    @Override
    public void setStatusBarStyle(int i) {
    }

    @Override
    public void onPostLayout() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops download callbacks from reaching this activity's views after it is destroyed.
        DownloadNotifier.removeListener(this.downloadListener);
    }

    @Override
    public void finish() {
        super.finish();
        // removes the list handed over by startThemeSelect
        ObjectStore.get("theme_list", true);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i, boolean animate) {
        // Indices outside the adapter's list are ignored; otherwise selectedTheme moves to the
        // page, and the flipper state and dark-icons button are refreshed for it.
        List<WebDefaultTheme> themes = themeAdapter.getThemes();
        if (!CollectionUtils.isIndexOutOfBounds(themes, i)) {
            selectedTheme = themes.get(i);
            refreshThemeState(selectedTheme);
            updateDarkIconsButton(this.themeUtil.isDarkIconsEnabled(this.selectedTheme));
            onPostLayout();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Puts back the list and initialTheme, not the page in view, so that initData can read
        // them after recreation.
        ObjectStore.put("theme_list", this.themeList);
        ObjectStore.put("select_color_theme", this.initialTheme);
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing until a theme is selected.
        if (selectedTheme != null) {
            int viewId = view.getId();
            if (viewId == R.id.btn_dark_icons) {
                // Flips the stored flag and redraws the previews' top images to match.
                boolean enabled = !themeUtil.isDarkIconsEnabled(selectedTheme);
                updateDarkIconsButton(enabled);
                this.themeAdapter.refreshTopImages();
            } else if (viewId == R.id.use_theme) {
                WebDefaultTheme targetTheme = selectedTheme;
                Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
                // Applying the theme that is already in use does nothing.
                if (!currentTheme.isTemporary() && StringUtils.isEqual(targetTheme, currentTheme))
                    return;
                BackgroundExecutor.getExecutor().execute(() -> saveThemeOnUiThread(targetTheme));
            } else if (viewId == org.easyweb.browser.R.id.download_text_view && selectedTheme.needsDownload()) {
                // Clears the button background, tints the progress bar with the theme colour and
                // starts the download, which reports to downloadListener.
                downloadButton.setBackground(null);
                downloadProgress.setProgressTintList(ColorStateList.valueOf(this.selectedTheme.getThemeColor()));
                ThemeDownloader.download(selectedTheme.getDownloadUrl(), downloadListener);
            }
        }
    }
}
