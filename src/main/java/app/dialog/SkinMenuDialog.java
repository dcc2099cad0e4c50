/*
 * Bottom sheet menu for one theme, whose delete entry dismisses the sheet and hands the theme to
 * the host activity. The theme travels through ObjectStore under the key "colorTheme" rather than
 * through fragment arguments; newInstance stores it, createSheetContent reads it, and
 * onSaveInstanceState stores it again so a rebuilt sheet can read it back.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.theme.WebDefaultTheme;
import com.prisario.browser.activity.OnlineThemeActivity;

import app.utils.ObjectStore;

import theme.ThemeManager;

import org.easyweb.browser.R;

public class SkinMenuDialog extends BaseBottomSheetDialog implements View.OnClickListener {


    private WebDefaultTheme theme;

    public static SkinMenuDialog newInstance(final WebDefaultTheme theme) {
        SkinMenuDialog dialog = new SkinMenuDialog();
        ObjectStore.put("colorTheme", theme);
        return dialog;
    }

    @Override
    public View createSheetContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read when the content is built, so newInstance or onSaveInstanceState must have stored a
        // theme first.
        theme = (WebDefaultTheme) ObjectStore.get("colorTheme", true);
        View view = inflater.inflate(R.layout.dialog_skin_menu, null);
        view.findViewById(R.id.skin_delete).setOnClickListener(this);
        ThemeManager.getInstance().applyTo(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses the sheet; only skin_delete with a stored theme goes on to the
        // host.
        dismiss();
        if (v.getId() == R.id.skin_delete) {
            // The host activity must be an OnlineThemeActivity for this cast to succeed.
            if (theme != null) {
                ((OnlineThemeActivity)activity).applyThemeToFragment(theme);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ObjectStore.get("colorTheme", true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ObjectStore.put("colorTheme", theme);
    }
}
