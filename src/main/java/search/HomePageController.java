package search;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.prisario.browser.activity.MainActivity;

import app.home.HomePageView;
import app.search.WebViewListener;
import app.webview.TabUrlListener;

/**
 * The home page of the main screen: shows {@link HomePageView} in its container while the current
 * tab is on the home page and removes it otherwise. Other screens reach it as the web view
 * manager's listener (its picture, a reload of its items, a newly cropped icon).
 */
public class HomePageController implements WebViewListener, TabUrlListener {

    /** The address a tab shows while it is on the home page. */
    private static final String HOME_PAGE_URL = "file:///android_asset/home/home_page.html";

    private final HomePageView homePageView;

    public HomePageController(MainActivity activity, ViewGroup container) {
        this.homePageView = new HomePageView(activity, container);
    }

    public HomePageView getHomePageView() {
        return homePageView;
    }

    @Override
    public void onUrlChanged(String url) {
        if (TextUtils.isEmpty(url) || HOME_PAGE_URL.equals(url)) {
            homePageView.updateTracelessVisibility();
            homePageView.show();
        } else {
            homePageView.hide();
        }
    }

    @Override
    public Bitmap getSnapshot() {
        return homePageView.captureBitmap();
    }

    @Override
    public void onHomePageChanged() {
        homePageView.loadHomeItems();
    }

    @Override
    public void setIconPath(String iconPath) {
        homePageView.setCurrentItemIcon(iconPath);
    }

    @Override
    public void loadData() {
        homePageView.loadHomeItems();
    }

    /** Reloads the items after one was edited, so changed titles and icons show. */
    public void refreshIcons() {
        homePageView.loadHomeItems();
    }

    public void applyTheme() {
        homePageView.onThemeChanged();
    }

    public void onConfigurationChanged(Configuration configuration) {
        homePageView.onConfigurationChanged(configuration);
    }

    public void onDestroy() {
        homePageView.hide();
    }
}
