/*
 * Acts as a singleton hub between the screens and the ad gates. Every gate method takes the action
 * as a Runnable and calls it synchronously on the caller's thread before returning, so callers can
 * rely on the action having finished. The note-taking setters and the SDK hooks have empty bodies.
 * The only shared state is the Settings object and the listener list, which start walks once per
 * call.
 */
package manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.utils.AppStoreUtils;

/**
 * The program's gates around user actions and its start-up hooks. The gates are where the maker's
 * ad library shows an interstitial, exit or splash ad before letting the action go on; this build
 * has no ad SDK, so no ad is ever loaded and every gate goes on with the action at once. The
 * settings tell the launch screen whether ads and the privacy page are on.
 */
public class AppManager {
    /**
     * Created eagerly when the class loads, so getInstance and getAppConfig return the same object
     * without locking.
     */
    private static final AppManager INSTANCE = new AppManager();

    /**
     * One mutable Settings for the whole process; callers read and write its public fields
     * directly, with no synchronization.
     */
    private final Settings settings = new Settings();
    /**
     * Copy-on-write, so start can iterate while another thread adds a listener; each add copies
     * the list, which suits a few listeners registered once.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * The program's configuration, read through {@link #getSettings()}.
     */
    public static AppManager getAppConfig() {
        // Same instance as getInstance; only the name differs.
        return INSTANCE;
    }

    public Settings getSettings() {
        return settings;
    }

    public void addListener(Listener listener) {
        // A listener that is already in the list is not added again, so its onAppStart runs once
        // per start.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // ---- start-up

    /**
     * Ad-mode set-up of the launch; with no ad SDK there is nothing to set up.
     */
    public static void setupAppMode(Context context, boolean modeThree) {
    }

    /**
     * Starts the ad SDK. There is none in this build, so there is nothing to start.
     */
    public static void initSdk(Context context) {
    }

    /**
     * The start of the app when the main screen opens without the launch screen's start-up (a link
     * from another app, a restored task): the ad SDK start, then the listeners' start-up work.
     *
     * @param enterAd whether an enter ad may be shown; none is ever loaded
     */
    public static void start(Context context, boolean enterAd) {
        // Runs before the listeners, so their start-up work comes after the SDK step.
        initSdk(context);
        for (Listener listener : INSTANCE.listeners) {
            // Listeners get the application context, not the activity, so they can keep it without
            // holding a screen; calling start twice runs every listener twice.
            listener.onAppStart(context.getApplicationContext());
        }
    }

    /**
     * A launch from a shortcut or a widget (extra "HideEnterAd") shows no enter ad; none is ever
     * loaded, so there is nothing to note.
     */
    public static void handleIntent(Intent intent) {
    }

    /**
     * The consent step before the main screen opens (the ad SDK's consent form). Without an ad SDK
     * no consent is asked and the main screen opens at once.
     */
    public static void requestAccess(Activity activity, Runnable onGranted) {
        // A finishing activity gets no callback, so the main screen is not opened from a screen
        // that is closing.
        if (!activity.isFinishing()) {
            onGranted.run();
        }
    }

    // ---- ad gates

    /**
     * Runs an action of the home page (open a tile, the list of all tiles), after an interstitial
     * ad when one is loaded.
     */
    public static void runWithAd(Activity activity, boolean showAd, Runnable action) {
        // Runs synchronously whatever showAd says; for example, a tile tap opens the tile before
        // runWithAd returns.
        action.run();
    }

    /**
     * Runs a toolbar action (menu, tabs), after an interstitial ad when one is loaded.
     */
    public static void runAfterCheck(Activity activity, boolean showAd, Runnable action) {
        action.run();
    }

    /**
     * Runs a menu action, after an interstitial ad when one is loaded.
     */
    public static void runAction(Activity activity, boolean showAd, Runnable action) {
        action.run();
    }

    /**
     * Runs an action that leaves the tab screen, after an interstitial ad when one is loaded.
     */
    public static void execute(Activity activity, Runnable action) {
        action.run();
    }

    /**
     * The menu's exit: after the exit ad when one is loaded, the exit runs.
     */
    public static void runExitAction(Activity activity, Runnable exit) {
        exit.run();
    }

    /**
     * Back on the last page: the exit ad dialog when an ad is loaded; with none the exit runs.
     */
    public static void confirmExit(Activity activity, Runnable exit) {
        // Delegates with showAd true, so both overloads end in the same immediate exit.run().
        confirmExit(activity, true, exit);
    }

    /**
     * @param showAd whether the exit ad dialog may be shown; no ad is ever loaded, so the exit runs
     */
    public static void confirmExit(Activity activity, boolean showAd, Runnable exit) {
        // The exit runs on the caller's thread before this returns, whether showAd is true or
        // false.
        exit.run();
    }

    /**
     * Shows a loaded splash ad over the main screen; none is ever loaded.
     */
    public static void showSplash(Activity activity) {
    }

    /**
     * Shows a loaded ad on the home page; none is ever loaded.
     */
    public static void showAd(Activity activity) {
    }

    // ---- rating

    /**
     * Opens the program's page in the Play store, where the user can rate it.
     */
    public static void rateApp(Activity activity) {
        // All store handling is in AppStoreUtils; this method only passes the activity on.
        AppStoreUtils.rateApp(activity);
    }

    // ---- what the ad gates note; with no ad SDK nothing reads it, so nothing is kept

    /**
     * The user's last touch in any screen.
     */
    public static void recordTouch(Activity activity, MotionEvent event) {
    }

    /** The main screen was recreated from saved state. */
    public static void setRestored(Context context, boolean restored) {
    }

    /** The home page was hidden. */
    public static void setPaused(boolean paused) {
    }

    /** The user changed a setting. */
    public static void setUserInteracted(boolean interacted) {
    }

    /** An inner screen (privacy, notification, quick flip, offline pages) opened. */
    public static void setState(boolean opened) {
    }

    /** An inner screen (history, home item edit) opened. */
    public static void setActive(boolean opened) {
    }

    /** An inner screen (downloads, default browser, toolbar mode, offline download) opened. */
    public static void setFlag(boolean opened) {
    }

    /** An inner screen (search engine, add city) opened. */
    public static void setEnabled(boolean opened) {
    }

    /** A clear-data screen opened. */
    public static void setLaunchFlag(boolean opened) {
    }

    /** The theme screen opened. */
    public static void setThemeActivityOpen(boolean opened) {
    }

    /**
     * The program's configuration.
     */
    public static class Settings {
        /** Ads are off: this build has no ad SDK. */
        public boolean adEnabled = false;
        /** The launch screen asks for consent to the privacy policy when it is still needed. */
        public boolean privacyEnabled = true;
        /** Kept in step by the theme manager. */
        public boolean nightMode;
    }

    /**
     * Start-up work that runs when {@link #start} starts the app.
     */
    public interface Listener {
        /**
         * Given the application context, on the thread that called start, once per start call.
         */
        void onAppStart(Context context);
    }
}
