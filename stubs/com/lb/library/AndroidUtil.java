// Stands in for the maker's com.lb.library.AndroidUtil (a separate library that no registry
// serves): the start/end helpers the callers use, and its init.
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * The library's set-up with the application and the app's id number. This stand-in keeps no
     * state, so there is nothing to set up.
     */
    public static void init(Context context, int id) {
    }

    /**
     * Opens the activity class; from a context that is not an activity it starts in a new task.
     */
    public static void start(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Closes the screen.
     */
    public static void end(Activity activity) {
        activity.finish();
    }
}
