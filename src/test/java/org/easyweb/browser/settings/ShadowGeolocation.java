/*
 * Replaces GeolocationPermissions with a shadow whose allow, clear and clearAll all write one
 * static map, GRANTS. Tests seed that map directly and read it after a clear, and getInstance
 * hands back one lazily made instance.
 */
package org.easyweb.browser.settings;

import android.webkit.GeolocationPermissions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;
import java.util.Map;

/**
 * The host has no WebView provider, so GeolocationPermissions.getInstance() throws there; this
 * shadow keeps the WebView's geolocation grants in a map.
 */
@Implements(GeolocationPermissions.class)
public class ShadowGeolocation {
    private static GeolocationPermissions instance;
    /**
     * Static, so it outlives any one instance; allow only ever puts true.
     */
    static final Map<String, Boolean> GRANTS = new HashMap<>();

    @Implementation
    protected static GeolocationPermissions getInstance() {
        if (instance == null) instance = Shadow.newInstanceOf(GeolocationPermissions.class);
        return instance;
    }

    @Implementation
    protected void allow(String origin) {
        GRANTS.put(origin, true);
    }

    @Implementation
    protected void clear(String origin) {
        GRANTS.remove(origin);
    }

    @Implementation
    protected void clearAll() {
        GRANTS.clear();
    }
}
