/*
 * Lets the user pick temperature, wind speed and pressure units, each stored in WeatherPrefs as an
 * index into one of the three public arrays. Tapping a row opens a single-choice dialog that
 * starts on the last index read. Confirming writes the new index, refreshes that row's label and
 * posts a MessageEvent (300, 301 or 302), which WeatherActivity handles by reloading its units.
 * refreshUnitViews is the only place the index fields are set, and initView calls it once with a
 * null key.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.EventBus;

import com.prisario.browser.activity.base.WebBaseActivity;

import dialog.ConfirmDialog;

import app.browser2.BrowserUtils2;

import java.util.concurrent.atomic.AtomicInteger;

import event.MessageEvent;

import org.easyweb.browser.R;

import theme.ThemeManager;

import app.weather.WeatherPrefs;

public class UnitSettingActivity extends WebBaseActivity implements View.OnClickListener {

    /**
     * The order of each array fixes what a stored index means, and WeatherActivity reads the same
     * arrays, so reordering or inserting entries changes the unit shown for indexes already saved.
     */
    public static final String[] temperatureUnits = new String[]{"℃", "℉"};
    public static final String[] windSpeedUnits = new String[]{"km/h", "miles/h", "m/s"};
    public static final String[] pressureUnits = new String[]{"mbar", "atm", "kPa","mmHg"};
    
    private Toolbar toolbar;
    private TextView temperatureUnitView;
    private TextView windSpeedUnitView;
    private TextView pressureUnitView;
    /**
     * These hold the last indexes read from WeatherPrefs and are used only to preselect the
     * matching entry when the picker opens.
     */
    private int temperatureUnitIndex;
    private int windSpeedUnitIndex;
    private int pressureUnitIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather_unit_setting;
    }

    /**
     * The empty body means the base class's status bar styling does not run here.
     */
    @Override
    public void setStatusBarStyle(int lightStatus) {
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        // Themes the toolbar on top of whatever the base class applies.
        ThemeManager.getInstance().applyToToolbar(toolbar);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // All three setting rows share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.temperature).setOnClickListener(this);
        findViewById(R.id.wind_speed).setOnClickListener(this);
        findViewById(R.id.air_pressure).setOnClickListener(this);
        temperatureUnitView = findViewById(R.id.temperature_unit);
        windSpeedUnitView = findViewById(R.id.wind_speed_unit);
        pressureUnitView = findViewById(R.id.air_pressure_unit);
    }
    
    @Override
    protected void initView() {
        super.initView();
        refreshUnitViews(null);
    }
    
    // A null key refreshes every unit without posting change events.
    private void refreshUnitViews(String key) {
        // Each block rereads the stored index and wraps it with %, so a stored 3 for wind speed
        // (three units) shows km/h at index 0; only a non-null key posts the change event for that
        // unit.
        if (key == null || key.equals("temperature_unit")) {
            temperatureUnitIndex = WeatherPrefs.getInstance().getInt("temperature_unit", 0);
            temperatureUnitView.setText(temperatureUnits[temperatureUnitIndex % temperatureUnits.length]);
            if (key != null) {
                EventBus.getDefault().post(new MessageEvent(300));
            }
        }
        
        if (key == null || key.equals("wind_speed_unit")) {
            windSpeedUnitIndex = WeatherPrefs.getInstance().getInt("wind_speed_unit", 0);
            windSpeedUnitView.setText(windSpeedUnits[windSpeedUnitIndex % windSpeedUnits.length]);
            if (key != null) {
                EventBus.getDefault().post(new MessageEvent(301));
            }
        }
        
        if (key == null || key.equals("pressure_unit")) {
            pressureUnitIndex = WeatherPrefs.getInstance().getInt("pressure_unit", 0);
            pressureUnitView.setText(pressureUnits[pressureUnitIndex % pressureUnits.length]);
            if (key != null) {
                EventBus.getDefault().post(new MessageEvent(302));
            }
        }
    }

    /**
     * Builds a dialog with one checkbox row per unit and keeps the chosen position in an
     * AtomicInteger, because the anonymous listeners can only capture effectively final locals. No
     * listener is set for the negative button, so nothing is stored unless confirm is pressed.
     */
    @SuppressLint("InflateParams")
    private void showUnitPicker(final String key, int titleRes, String[] units, int initIndex) {
        ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(this);
        builder.title = getString(titleRes);
        LinearLayout sortLayout = new LinearLayout(this);
        sortLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sortLayout.setOrientation(LinearLayout.VERTICAL);
        AtomicInteger index = new AtomicInteger(initIndex);
        for (int i = 0; i < units.length; i++) {
            // Rows are inflated without a parent, which is why the lint check is suppressed, and
            // each row is themed before it is added.
            View sortItemView = getLayoutInflater().inflate(R.layout.item_check_box, null);
            ThemeManager.getInstance().applyTo(sortItemView);
            sortItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap checks only the tapped row and unchecks the rest, so at most one box
                    // stays checked; its child position j equals the unit index because rows are
                    // added in array order.
                    for (int j = 0; j < sortLayout.getChildCount(); j++) {
                        View child = sortLayout.getChildAt(j);
                        AppCompatCheckBox checkBox = child.findViewById(R.id.check_box);
                        if (child == v) {
                            checkBox.setChecked(true);
                            index.set(j);
                        } else {
                            checkBox.setChecked(false);
                        }
                    }
                }
            });
            AppCompatCheckBox checkBox = sortItemView.findViewById(R.id.check_box);
            // The initial index is wrapped the same way refreshUnitViews does it, so a stored
            // value past the end still checks a row.
            checkBox.setChecked(i == index.get() % units.length);
            TextView title = sortItemView.findViewById(R.id.text);
            title.setText(units[i]);
            sortLayout.addView(sortItemView);
        }
        builder.customView = sortLayout;
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.confirm);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The index is wrapped again before saving, then refreshUnitViews rereads only
                // this key, updates its label and posts its change event.
                WeatherPrefs.getInstance().putInt(key, index.get() % units.length);
                refreshUnitViews(key);
            }
        };
        ConfirmDialog.show(this, builder);
    }

    @Override
    public void onClick(View v) {
        // Each row passes its preference key, title, unit array and current index; the key must
        // match the strings refreshUnitViews compares against.
        int id = v.getId();
        if (id == R.id.temperature) {
            showUnitPicker("temperature_unit", R.string.temperature, temperatureUnits, temperatureUnitIndex);
        } else if (id == R.id.wind_speed) {
            showUnitPicker("wind_speed_unit", R.string.wind_speed, windSpeedUnits, windSpeedUnitIndex);
        } else if (id == R.id.air_pressure) {
            showUnitPicker("pressure_unit", R.string.air_pressure, pressureUnits, pressureUnitIndex);
        }
    }
}
