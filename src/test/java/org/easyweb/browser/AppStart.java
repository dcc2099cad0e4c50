package org.easyweb.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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
