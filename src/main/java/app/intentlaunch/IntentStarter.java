/*
 * Interface for starting activities, with or without a result.
 */
package app.intentlaunch;

import android.content.Intent;

/**
 * Something that can start activities: an activity or a fragment.
 */
public interface IntentStarter {

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
