package org.easyweb.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import app.utils.Throttle;

/** Test support: starts the program as a person does, and finds what the screen shows. */
public final class AppStart {
    private AppStart() {
    }

    /**
     * From the launcher: WelcomeActivity (after the Application), its privacy page agreed to, then
     * the MainActivity it opens.
     */
    public static ActivityController<MainActivity> launch() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle();
        View agree = findText(welcome.get(), "Agree");
        if (agree != null) {
            agree.performClick();
            idle();
        }
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the welcome screen opened " + next);
        }
        if (!welcome.get().isFinishing()) {
            throw new AssertionError("the welcome screen stays under the browser");
        }
        return open(MainActivity.class, next);
    }

    /** A link another app sends: VIEW of the URL, which the manifest gives to MainActivity. */
    public static ActivityController<MainActivity> view(String url) {
        return open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        idle();
        return controller;
    }

    /** Lets the main looper run what is due in the next few seconds (posts, delays, animations). */
    public static void idle() {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    /** Lets background work (database, files) finish and its results reach the main thread. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    /**
     * The navigation bar, the settings rows and the menu button drop taps within 680 ms of the last one (app.utils.Throttle,
     * a process-wide static); the host's clock starts again in each test, so a time left by an earlier test is cleared.
     */
    public static void allowNextTap() {
        ReflectionHelpers.setStaticField(Throttle.class, "lastCallTime", Long.MIN_VALUE / 2);
    }

    /** Opens the main menu and taps the entry; an entry of the tools sheet goes through "tools". */
    public static void menu(MainActivity main, int... path) {
        main.findViewById(R.id.navigation_menu).performClick();
        idle();
        for (int id : path) {
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            idle();
        }
    }

    /** The screen of this class that the activity started last, opened. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent).get();
    }

    /** What the WebView does for a load: page started, title received, page finished. */
    public static void showPage(WebView web, String url, String title) {
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        finishPage(web, url);
    }

    public static void finishPage(WebView web, String url) {
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    /** Taps the "more" button of the list row showing the text, then the entry of its menu. */
    public static void rowMenu(Activity screen, String row, String entry) {
        View view = findText(screen, row);
        while (view.findViewById(R.id.item_menu_more) == null) view = (View) view.getParent();
        view.findViewById(R.id.item_menu_more).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) findText(popup.getContentView(), entry).getParent()).performClick();
        idle();
    }

    /** The view, or the first of its parents that takes taps. */
    public static View clickable(View view) {
        assertNotNull(view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
