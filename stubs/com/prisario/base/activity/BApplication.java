// Stands in for the maker's base Application (com.prisario.base.activity.BApplication, a separate
// library that no registry serves): it runs the subclass's one-time init from onCreate.
package com.prisario.base.activity;

import android.app.Application;

/**
 * Base Application. {@link #onCreate()} calls {@link #init(Application)} once for the process;
 * subclasses override it (calling super) to set up the program.
 */
public class BApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    /**
     * The process set-up, run once from {@link #onCreate()}.
     */
    public void init(Application application) {
    }
}
