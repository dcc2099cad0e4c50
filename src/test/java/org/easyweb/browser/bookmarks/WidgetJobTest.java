/*
 * Checks that the search-shortcut widget's history and bookmark buttons lead, through
 * WelcomeActivity and MainActivity, to HistoryActivity and BookmarkActivity. Robolectric records
 * started activities instead of running them. So started drains that record up to the wanted
 * start, and tap opens each screen by hand with the intent it was given, passing the action along
 * the chain.
 */
package org.easyweb.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;
import com.prisario.browser.widget.WidgetSearchShortcut;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widgets: their buttons reach WelcomeActivity, which opens the screen they name. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {

    /** The next activity started anywhere that is of this class (earlier starts are passed over). */
    static Intent started(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Each getNextStartedActivity call consumes one recorded start, so starts of other classes
        // passed over here are gone for later calls; the loop ends when the record is empty.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) return next;
        }
        throw new AssertionError("no start of " + type.getSimpleName());
    }

    /** Taps the widget button, then follows WelcomeActivity and MainActivity to the screen they open. */
    static void tap(View widget, int button, Class<? extends Activity> screen) {
        widget.findViewById(button).performClick();
        Intent welcome = started(WelcomeActivity.class);
        assertNotNull(welcome.getAction());
        Activity splash = AppStart.open(WelcomeActivity.class, welcome).get();
        Intent main = started(MainActivity.class);
        // The widget's action must reach MainActivity unchanged, since it names the screen to
        // open.
        assertEquals(welcome.getAction(), main.getAction());
        AppStart.open(MainActivity.class, main);
        assertNotNull(started(screen));
        splash.finish();
    }

    @Test
    public void searchShortcutButtonsOpenHistoryAndBookmarks() throws Exception {
        AppStart.launch();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // createWidget inflates the provider's layout for a new widget id; getViewFor later
        // returns that view.
        int id = widgets.createWidget(WidgetSearchShortcut.class, R.layout.widget_search_shortcut);
        AppStart.settle();
        // the host hands the enable-time refresh, meant for this provider only, to every widget
        // provider, so the last word is given to this provider's own update, as the system does
        new WidgetSearchShortcut().onUpdate(RuntimeEnvironment.getApplication(), AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()), new int[]{id});
        // Lets the update's posted work run before the widget view is read and its buttons are
        // clicked.
        AppStart.settle();
        View widget = widgets.getViewFor(id);
        // The history tap drains all starts up to HistoryActivity, so the bookmark tap sees only
        // starts made after it.
        tap(widget, R.id.widget_search_shortcut_history_layout, HistoryActivity.class);
        tap(widget, R.id.widget_search_shortcut_bookmark_layout, BookmarkActivity.class);
    }
}
