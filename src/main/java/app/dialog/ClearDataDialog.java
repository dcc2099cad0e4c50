/*
 * Bottom sheet where the user chooses which kinds of browsing data are cleared on exit, each kind
 * backed by one boolean preference. The check boxes are filled from preferences when the sheet is
 * built, tapping a row toggles its box, and only the Setting button writes the boxes back and
 * marks the sheet confirmed. On any dismissal the registered callback receives whether the user
 * confirmed. shouldClearOnExit lets callers ask whether any clearing is enabled without showing
 * the sheet.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.browser2.AppPreferences;
import app.browser2.BrowserUtils2;

import theme.ThemeManager;

import org.easyweb.browser.R;

/**
 * The sheet content comes from createSheetContent, and clicks from the seven rows and two buttons
 * all go to onClick.
 */
public class ClearDataDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    public interface OnDismissCallback {
        /**
         * Receives true only when the sheet was closed through the Setting button.
         */
        void onResult(boolean clear);
    }

    private AppCompatCheckBox openTabsBox;
    private AppCompatCheckBox browserHistoryBox;
    private AppCompatCheckBox searchHistoryBox;
    private AppCompatCheckBox cookiesBox;
    private AppCompatCheckBox cacheBox;
    private AppCompatCheckBox locationAccessBox;
    private AppCompatCheckBox downloadsBox;
    /**
     * Set only by the Setting button and read in onDismiss to decide the result.
     */
    private boolean confirmed;
    private boolean result;
    private OnDismissCallback listener;

    public static ClearDataDialog newInstance() {
        return new ClearDataDialog();
    }

    /**
     * True when at least one of the seven preferences is true; with none stored, every default is
     * false, so this returns false.
     */
    public static boolean shouldClearOnExit() {
        return AppPreferences.getInstance().getBoolean("clear_open_tabs_on_exit", false)
                || AppPreferences.getInstance().getBoolean("clear_search_history_on_exit", false)
                || AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false)
                || AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false)
                || AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false)
                || AppPreferences.getInstance().getBoolean("clear_location_access_on_exit", false)
                || AppPreferences.getInstance().getBoolean("clear_downloads_on_exit", false);
    }

    /**
     * Writes all seven boxes, whether or not the user changed them, under the same keys that
     * refreshChecks and shouldClearOnExit read.
     */
    private void saveSettings() {
        AppPreferences.getInstance().putBoolean("clear_open_tabs_on_exit", openTabsBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_user_history_on_exit", browserHistoryBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_search_history_on_exit", searchHistoryBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_cookies_on_exit", cookiesBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_cache_on_exit", cacheBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_location_access_on_exit", locationAccessBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_downloads_on_exit", downloadsBox.isChecked());
   }

    @Override
    protected View createSheetContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is applied before the views are looked up, and before refreshChecks sets their
        // checked states.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_clear_private_data_on_exit, null);
        ThemeManager.getInstance().applyTo(view);
        openTabsBox = view.findViewById(R.id.open_tabs);
        browserHistoryBox = view.findViewById(R.id.browser_history);
        searchHistoryBox = view.findViewById(R.id.search_history);
        cookiesBox = view.findViewById(R.id.cookies);
        cacheBox = view.findViewById(R.id.cache);
        locationAccessBox = view.findViewById(R.id.location_access);
        downloadsBox = view.findViewById(R.id.downloads);
        // The whole row is clickable, and onClick toggles the row's check box.
        view.findViewById(R.id.open_tabs_layout).setOnClickListener(this);
        view.findViewById(R.id.browser_history_layout).setOnClickListener(this);
        view.findViewById(R.id.search_history_layout).setOnClickListener(this);
        view.findViewById(R.id.cookies_layout).setOnClickListener(this);
        view.findViewById(R.id.cache_layout).setOnClickListener(this);
        view.findViewById(R.id.location_access_layout).setOnClickListener(this);
        view.findViewById(R.id.downloads_layout).setOnClickListener(this);
        TextView cancelView = view.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        BrowserUtils2.applyTextStyle(cancelView);
        TextView settingView = view.findViewById(R.id.setting);
        settingView.setOnClickListener(this);
        BrowserUtils2.applyWhiteTextStyle(settingView);
        // Needed on every build, because unsaved toggles are never written, so a rebuilt sheet
        // must show the stored values.
        refreshChecks();
        return view;
    }

    /**
     * Depends on the check box fields set in createSheetContent, so it must not be called before
     * the content has been built.
     */
    public void refreshChecks() {
        openTabsBox.setChecked(AppPreferences.getInstance().getBoolean("clear_open_tabs_on_exit", false));
        browserHistoryBox.setChecked(AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false));
        searchHistoryBox.setChecked(AppPreferences.getInstance().getBoolean("clear_search_history_on_exit", false));
        cookiesBox.setChecked(AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false));
        cacheBox.setChecked(AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false));
        locationAccessBox.setChecked(AppPreferences.getInstance().getBoolean("clear_location_access_on_exit", false));
        downloadsBox.setChecked(AppPreferences.getInstance().getBoolean("clear_downloads_on_exit", false));
    }

    public void setListener(OnDismissCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each id matches one row or button registered in createSheetContent; any other id is
        // ignored.
        int i = v.getId();
        if (i == R.id.open_tabs_layout) {
            openTabsBox.setChecked(!openTabsBox.isChecked());
        } else if (i == R.id.browser_history_layout) {
            browserHistoryBox.setChecked(!browserHistoryBox.isChecked());
        } else if (i == R.id.search_history_layout) {
            searchHistoryBox.setChecked(!searchHistoryBox.isChecked());
        } else if (i == R.id.cookies_layout) {
            cookiesBox.setChecked(!cookiesBox.isChecked());
        } else if (i == R.id.cache_layout) {
            cacheBox.setChecked(!cacheBox.isChecked());
        } else if (i == R.id.location_access_layout) {
            locationAccessBox.setChecked(!locationAccessBox.isChecked());

        } else if (i == R.id.downloads_layout) {
            downloadsBox.setChecked(!downloadsBox.isChecked());
        } else if (i == R.id.cancel) {
            // Cancel closes without saving, so onDismiss reports false unless the sheet was
            // confirmed earlier.
            dismiss();
        } else if (i == R.id.setting) {
            // Set before dismiss(), because onDismiss reads it during that call.
            confirmed = true;
            saveSettings();
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (confirmed) {
            result = true;
        }
        // The callback is optional and runs before the base class handles the dismissal.
        if (listener != null) {
            listener.onResult(result);
        }
        super.onDismiss(dialog);
    }
}
