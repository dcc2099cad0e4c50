// Stand-in for the maker's separate library com.lb.library (configuration package), which no
// registry serves: the callback the Configuration*Layout views report to. The app's
// config.ConfigurationListener extends it.
package com.lb.library.configuration;

import android.content.res.Configuration;

public interface OnConfigurationChangeListener {

    void onConfigurationChanged(Configuration newConfig);
}
