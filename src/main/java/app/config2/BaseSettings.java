/*
 * Abstract base for settings objects. Public mutable fields carry the defaults, such as toolbar
 * shown, JavaScript off, default page "browser" and maxTabs 5. Subclasses must implement two
 * callbacks: onAttach, which takes a Context, and onConfigure, which takes a ShortcutInfo.
 */
package app.config2;

import android.app.Activity;
import android.content.Context;

import shortcut.ShortcutInfo;

public abstract class BaseSettings {
    public boolean allowBackNavigation = false;
    public boolean showToolbar = true;
    public boolean fullscreen = false;
    public boolean keepScreenOn = false;
    public boolean clearOnExit = false;
    public int windowFlags = -1;
    public Class<? extends Activity> targetActivity = null;
    public float textZoom = 0f;
    public boolean javascriptEnabled = false;
    public String defaultPage = "browser";
    public int progressStyle = 0;
    public int maxTabs = 5;

    public abstract void onAttach(Context context);

    public abstract void onConfigure(ShortcutInfo data);
}
