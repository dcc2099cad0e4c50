/*
 * Static helpers around Android system services and view text, each with null checks and a
 * fallback result instead of an exception: null, an empty string, 0 or false. They hold no state,
 * so any of them can be called in any order by code that has a Context. The class cannot be
 * instantiated.
 */
package common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import androidx.core.location.LocationManagerCompat;

import java.util.Locale;

import app.utils.StreamUtils;

/**
 * The clipboard, the text of input fields, scripts stored as raw resources, and two device
 * states (network, location) that pages depend on.
 */
public final class ClipboardHelper {

    private ClipboardHelper() {
    }

    /** Puts the text on the clipboard. */
    public static void copy(Context context, String text) {
        // A null context or null text is ignored silently and never reaches the system service.
        if (context == null || text == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // "text" is only the clip's label, not its content.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /** The text on the clipboard, or null when it holds none. */
    public static String getClipboardText(Context context) {
        // Unlike copy, this requires a non-null context.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // Only the first item is read. coerceToText also turns a URI or intent item into text, so
        // a copied link still yields a string.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    /** The field's text without leading and trailing white space ("" for no field). */
    public static String getText(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        // The trim strips leading and trailing white space, so a field holding only spaces gives
        // ""; readText keeps the text as typed.
        return view.getText().toString().trim();
    }

    /** The field's text as typed, or null for no field. */
    public static String readText(TextView view) {
        if (view == null || view.getText() == null) {
            return null;
        }
        return view.getText().toString();
    }

    /** The key titles are sorted by: the title in lower case ("" for none). */
    public static String toSortKey(String title) {
        // The device locale decides the lower-casing, so letters with locale-specific case rules
        // sort according to that locale.
        return title == null ? "" : title.toLowerCase(Locale.getDefault());
    }

    /** The content of a raw resource as UTF-8 text, or "" when it cannot be read. */
    public static String readRaw(Context context, int rawId) {
        try {
            // Only runtime exceptions are caught. An unknown id throws
            // Resources.NotFoundException, which is one of them, so it yields "".
            String text = StreamUtils.read(context.getResources().openRawResource(rawId));
            return text == null ? "" : text;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** 1 when the active network is Wi-Fi or Ethernet, else 0 (mobile data or no network). */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Any network that carries Wi-Fi or Ethernet counts as 1; cellular, other transports and
        // missing capabilities all give 0.
        if (caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
            return 1;
        }
        return 0;
    }

    /** Whether the device's location service is switched on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // LocationManagerCompat also answers on platform levels where LocationManager has no
        // isLocationEnabled.
        return lm != null && LocationManagerCompat.isLocationEnabled(lm);
    }
}
