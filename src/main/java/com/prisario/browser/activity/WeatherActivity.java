/*
 * Shows the stored city's current weather and a daily forecast list, reading both from
 * WeatherDatabase on a background thread and binding them on the main thread. Unit labels come
 * from the same WeatherPrefs indexes and arrays that UnitSettingActivity edits, and the EventBus
 * subscription rebinds the views when that screen posts a unit change or when code 400 asks for a
 * reload. The wind, rain, humidity and pressure figures and the temperature range come from the
 * first forecast entry, while the large temperature and the icon come from the current-weather
 * record. Location permission handling, a package-change receiver and closing of the WeatherData
 * records follow the activity lifecycle.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser2.PermissionDialogs;
import app.browser2.UnitConverter;
import app.utils.CollectionUtils;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.WindowUtils;
import app.weather.WeatherDatabase;
import app.weather.WeatherPrefs;
import app.weather.WeatherUpdater;

import app.utils.DateUtil;

import app.weather.model.City;
import app.weather.model.WeatherData;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import weathericon.WeatherIcons;

import dialog.ConfirmDialog;

import executor.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import manager.AppManager;


import callback.ParamCallback;

import theme.ThemeManager;

import event.MessageEvent;

import org.easyweb.browser.R;

import java.util.ArrayList;
import java.util.List;

public class WeatherActivity extends WebBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ViewGroup giftItemLayout;
    private AppCompatImageView giftItemIcon;
    private TextView giftItemTitle;
    private TextView giftItemDes;
    private View locationView;
    private AppCompatImageView currentWeatherIcon;
    private TextView currentWeatherTemp;
    private TextView currentWeatherTempCircle;
    private TextView currentWeatherPhrase;
    private TextView currentWeatherTempRange;
    private TextView todayWeatherWindspeed;
    private TextView todayWeatherChanceOfRain;
    private TextView todayWeatherHumidity;
    private TextView todayWeatherPressure;
    private RecyclerView recyclerView;
    private WeatherAdapter forecastAdapter;
    private ViewGroup bannerLayout;

    /**
     * These are written by the background task in loadWeatherData and read by bindWeatherViews on
     * the main thread.
     */
    private String cityName;
    private WeatherData currentWeather;
    /**
     * This is the same list instance the adapter holds after updateData, so clearing it in
     * onDestroy also empties the adapter.
     */
    private List<WeatherData> forecasts;
    /**
     * Guards unregisterReceiver in onDestroy, which throws if the receiver was never registered.
     */
    private boolean receiverRegistered = false;

    private String temperatureUnit;
    private String windSpeedUnit;

    private String pressureUnit;


    /**
     * Maps each stored index onto its unit string with %; for example, a pressure index of 5 over
     * four units gives index 1, atm.
     */
    private void loadUnits() {
        int tempUnitIndex = WeatherPrefs.getInstance().getInt("temperature_unit", 0);
        temperatureUnit = UnitSettingActivity.temperatureUnits[tempUnitIndex % UnitSettingActivity.temperatureUnits.length];

        int speedUnitIndex = WeatherPrefs.getInstance().getInt("wind_speed_unit", 0);
        windSpeedUnit = UnitSettingActivity.windSpeedUnits[speedUnitIndex % UnitSettingActivity.windSpeedUnits.length];

        int pressureUnitIndex = WeatherPrefs.getInstance().getInt("pressure_unit", 0);
        pressureUnit = UnitSettingActivity.pressureUnits[pressureUnitIndex % UnitSettingActivity.pressureUnits.length];
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather;
    }

    @Override
    public void setStatusBarStyle(int lightStatus) {
    }

    @Override
    public void applySystemBars() {
        WindowUtils.setFullscreenMode(this, false);
        WindowUtils.setStatusBarColor(this, 0, false);
        // Night mode picks different body and secondary text colors, and both are pushed down the
        // whole view tree and onto the toolbar.
        int bodyTextColor = ThemeManager.getInstance().loadNightMode() ? 0xff9eadbd : 0xffffffff;
        int secondaryTextColor = ThemeManager.getInstance().loadNightMode() ? 0x33ffffff : 0x8affffff;
        applyThemeColors(rootLayout, bodyTextColor, secondaryTextColor);
        ThemeManager.getInstance().applyWithColor(toolbar, bodyTextColor);
    }

    @Override
    protected void initView() {
        super.initView();

        // 加载单位
        loadUnits();

        // Units are loaded before the adapter exists, so rows bound later already have
        // temperatureUnit set.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        forecastAdapter = new WeatherAdapter(this);
        recyclerView.setAdapter(forecastAdapter);

        loadWeatherData();
        // The gift item always starts hidden and the second banner always starts shown; the
        // location prompt appears only while the permission is missing.
        hideGiftItem();
        bannerLayout.setVisibility(View.VISIBLE);
        locationView.setVisibility(PermissionDialogs.hasLocationPermission(this) ? View.GONE : View.VISIBLE);
    }

    private void loadWeatherData(){
        // Database reads run off the main thread. An empty city name or a missing current-weather
        // record stops the task here and leaves the screen unbound.
        BackgroundExecutor.getInstance().execute(new ParamCallback<WeatherActivity, Integer>(this, 0) {
            @Override
            public void call(WeatherActivity activity, Integer param) {
                City cityData = WeatherDatabase.getInstance().queryCity();
                cityName = cityData == null ? "" : cityData.getName();
                if(TextUtils.isEmpty(cityName)){
                    return;
                }
                // 获取当前天气数据
                currentWeather = WeatherDatabase.getInstance().queryCurrentWeather();
                if(currentWeather == null){
                    return;
                }
                // 获取天气列表数据
                MainThreadHandler.getInstance().post(new ParamCallback<WeatherActivity, List<WeatherData>>(activity, WeatherDatabase.getInstance().queryWeatherList()) {
                    @Override
                    public void call(WeatherActivity activity, List<WeatherData> param) {
                        // A list with no entries is only logged, and nothing gets bound.
                        if (CollectionUtils.size(param) > 0) {
                            forecasts = param;
                            bindWeatherViews();
                        } else {
                            Logger.log("DevLog","天气数据有缺失");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Caches every view the binding code touches; the unit setting row, the location prompt
        // and the gift item send their clicks to this activity's onClick.
        WindowUtils.initWindow(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.unit_setting).setOnClickListener(this);
        locationView = findViewById(R.id.location);
        locationView.setOnClickListener(this);
        giftItemLayout = findViewById(R.id.gift_item_layout);
        giftItemLayout.setOnClickListener(this);
        giftItemIcon = findViewById(R.id.gift_item_icon);
        giftItemTitle = findViewById(R.id.gift_item_title);
        giftItemDes = findViewById(R.id.gift_item_des);
        currentWeatherIcon = findViewById(R.id.current_weather_icon);
        currentWeatherTemp = findViewById(R.id.current_weather_temp);
        currentWeatherTempCircle = findViewById(R.id.current_weather_temp_circle);
        currentWeatherPhrase = findViewById(R.id.current_weather_phrase);
        currentWeatherTempRange = findViewById(R.id.current_weather_temp_range);
        todayWeatherWindspeed = findViewById(R.id.today_weather_windspeed);
        todayWeatherChanceOfRain = findViewById(R.id.today_weather_chanceofrain);
        todayWeatherHumidity = findViewById(R.id.today_weather_humidity);
        todayWeatherPressure = findViewById(R.id.today_weather_pressure);
        recyclerView = findViewById(R.id.recycler_view);
        bannerLayout = (ViewGroup) findViewById(R.id.weather_activity_banner_2_layout);
    }

    /**
     * Walks a view tree and colors each view by its tag. A view tagged 'invalid' gets no styling
     * itself. TextViews take the secondary color when tagged 'gray' and the body color otherwise.
     * Images tagged 'icon' are tinted with SRC_IN, and views tagged 'line' or 'foreground' get
     * fixed backgrounds.
     */
    private static void applyThemeColors(View view, int bodyTextColor, int secondaryTextColor) {
        String tag = (String) view.getTag();
        if (!"invalid".equals(tag)) {
            if (view instanceof TextView) {
                if ("gray".equals(tag)) {
                    ((TextView) view).setTextColor(secondaryTextColor);
                } else {
                    ((TextView) view).setTextColor(bodyTextColor);
                }
            }
            if ("icon".equals(tag) && view instanceof AppCompatImageView) {
                ((AppCompatImageView) view).setColorFilter(bodyTextColor, PorterDuff.Mode.SRC_IN);
            }
            if ("line".equals(tag)) {
                view.setBackgroundColor(0x1affffff);
            }
            if ("foreground".equals(tag)) {
                view.setBackgroundColor(ThemeManager.getInstance().loadNightMode() ? 0x80171b21 : 0x00000000);
            }
        }
        // Children are still visited under an 'invalid' parent. RecyclerView and AdapterView are
        // not entered because their rows are created later, so WeatherViewHolder colors each row
        // itself.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView) && !(view instanceof AdapterView)) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyThemeColors(viewGroup.getChildAt(i), bodyTextColor, secondaryTextColor);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindWeatherViews() {
        // Both the current record and the forecast list are required, so unit-change events that
        // arrive before loading finishes do nothing here.
        if (currentWeather == null || forecasts == null) {
            return;
        }
        toolbar.setTitle(cityName);
        // weatherCode must parse as an integer, since Integer.parseInt throws otherwise; the flag
        // from WeatherIcons.isNightTime selects the icon variant.
        currentWeatherIcon.setImageResource(WeatherIcons.getWeatherIcon(Integer.parseInt(currentWeather.get("weatherCode")), WeatherIcons.isNightTime(currentWeather)));
        currentWeatherTemp.setText(UnitConverter.formatTemperature(currentWeather.get("tempC"), temperatureUnit, false));
        // The degree sign sits in its own view beside the number formatted above.
        currentWeatherTempCircle.setText("°");
        // Resetting the size to 14 before each bind makes the layout check below start from the
        // larger size, so an earlier drop to 12 does not persist.
        currentWeatherPhrase.setTextSize(14);
        currentWeatherPhrase.setText(WeatherIcons.getWeatherPhrase(this, Integer.parseInt(currentWeather.get("weatherCode"))));
        currentWeatherPhrase.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                currentWeatherPhrase.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The phrase is laid out at 14 and checked once per bind. It drops to a 12 text
                // size if it wraps past one line.
                if(currentWeatherPhrase.getLineCount() > 1){
                    currentWeatherPhrase.setTextSize(12);
                }else{
                    currentWeatherPhrase.setTextSize(14);
                }
            }
        });
        // Today's range, wind, rain chance, humidity and pressure come from forecast entry 0, not
        // from currentWeather; rain and humidity go into the percent_str format as raw strings.
        WeatherData weather = forecasts.get(0);
        currentWeatherTempRange.setText(UnitConverter.convertTemperatureRange(weather.get("maxtempC"), weather.get("mintempC"), "/", temperatureUnit));
        todayWeatherWindspeed.setText(UnitConverter.convertSpeed(weather.get("windspeedKmph"), windSpeedUnit));
        todayWeatherChanceOfRain.setText(String.format(getString(R.string.percent_str), weather.get("chanceofrain")));
        todayWeatherHumidity.setText(String.format(getString(R.string.percent_str), weather.get("humidity")));
        todayWeatherPressure.setText(UnitConverter.convertPressure(weather.get("pressure"), pressureUnit));
        // Hands the list to the adapter, which then shows every entry except the last.
        forecastAdapter.updateData(forecasts);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial for request 3050 shows the location permission dialog built by
        // PermissionDialogs.
        if (requestCode == 3050) {
        	ConfirmDialog.show(this, PermissionDialogs.createLocationPermissionDialog(this));
        }
    }

    @Override
    protected boolean onInitData(Bundle savedInstanceState) {
        // The isRegistered check in onDestroy matches this EventBus registration.
        EventBus.getDefault().register(this);
        WeatherUpdater.getInstance().register();
        // 创建IntentFilter过滤器
        IntentFilter filter = new IntentFilter();
        // The receiver listens for package added, removed and replaced broadcasts. addDataScheme
        // is needed because those broadcasts carry package: data URIs, and a filter without a
        // scheme would not match them.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        // 注册BroadcastReceiver
        registerReceiver(packageReceiver, filter);
        receiverRegistered = true;
        return super.onInitData(savedInstanceState);
    }

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any package change hides the gift item, whichever package it concerns.
            hideGiftItem();
        }
    };

    public void hideGiftItem() {
        giftItemLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 3051 the permission is checked directly. When it is held, the prompt hides
        // and event 111 is posted, the same steps as a grant for 3050.
        if (requestCode == 3051 && PermissionDialogs.hasLocationPermission(this)) {
            locationView.setVisibility(View.GONE);
            EventBus.getDefault().post(new MessageEvent(111));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 3050) {
            locationView.setVisibility(View.GONE);
            EventBus.getDefault().post(new MessageEvent(111));
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; AppManager.confirmExit receives the Runnable
        // that ends it through AndroidUtil.end.
        AppManager.confirmExit(this, false, new Runnable() {
            @Override
            public void run() {
                AndroidUtil.end(WeatherActivity.this);
            }
        });
    }

    /**
     * Adapter for the forecast rows. It keeps the list reference passed to updateData rather than
     * a copy, and each row reads temperatureUnit from the enclosing activity.
     */
    private class WeatherAdapter extends RecyclerView.Adapter<WeatherViewHolder> {

        private List<WeatherData> weatherList = new ArrayList<>();
        private AppCompatActivity activity;

        WeatherAdapter(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBindViewHolder(WeatherViewHolder holder, int position) {
            holder.bind(weatherList.get(position));
        }

        @Override
        public WeatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WeatherViewHolder(activity.getLayoutInflater().inflate(R.layout.item_weather, parent, false));
        }

        @Override
        public int getItemCount() {
            // For example, a five-entry forecast shows four rows at positions 0 to 3, and entry 0
            // also feeds the header; an empty list shows no rows.
            if(weatherList.size() == 0){
                return 0;
            }else{
                // The last entry of the list is not shown
                return weatherList.size() - 1;
            }
        }

        void updateData(List<WeatherData> weatherDataList) {
            weatherList = weatherDataList;
            notifyDataSetChanged();
        }
    }

    private class WeatherViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private AppCompatImageView iconView;
        private TextView maxTempView;
        private TextView minTempView;

        WeatherViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.weather_date);
            iconView = itemView.findViewById(R.id.weather_icon);
            maxTempView = itemView.findViewById(R.id.weather_max_temp);
            minTempView = itemView.findViewById(R.id.weather_min_temp);
            // Rows get their colors once, when the holder is created, with a night body color that
            // differs from the header's; this is why applyThemeColors does not enter the
            // RecyclerView.
            int bodyTextColor = ThemeManager.getInstance().loadNightMode() ? 0x99ffffff : 0xffffffff;
            int secondaryTextColor = ThemeManager.getInstance().loadNightMode() ? 0x33ffffff : 0x8affffff;
            applyThemeColors(itemView,bodyTextColor,secondaryTextColor);
        }

        public void bind(WeatherData weather){
            dateView.setText(DateUtil.weekDay(weather.get("date")));
            // weatherCode must parse as an integer, and the icon flag is passed as true rather
            // than computed for each entry.
            iconView.setImageResource(WeatherIcons.getWeatherIcon(Integer.parseInt(weather.get("weatherCode")), true));
            maxTempView.setText(UnitConverter.formatTemperature(weather.get("maxtempC"),temperatureUnit,false));
            minTempView.setText(UnitConverter.formatTemperature(weather.get("mintempC"),temperatureUnit,false));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The gift item and the first banner id open a fixed URL with ACTION_VIEW. The location
        // row posts event 111 when the permission is already held and starts the permission
        // request otherwise.
        if (id == R.id.gift_item_layout || id == R.id.weather_activity_banner_1_layout) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=weather.forecast.live.weather");
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        }else if (id == R.id.unit_setting){
            Intent intent = new Intent(this,UnitSettingActivity.class);
            startActivity(intent);
        }else if(id == R.id.location){
            if(PermissionDialogs.hasLocationPermission(this)){
                EventBus.getDefault().post(new MessageEvent(111));
            }else{
                PermissionDialogs.requestLocationPermission(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Each WeatherData record, current and forecast, is closed before the list is cleared, and
        // null entries in the list are skipped.
        if (currentWeather != null) {
            currentWeather.close();
        }
        if (forecasts != null && forecasts.size() != 0) {
            for (WeatherData weather : forecasts) {
                if (weather != null) {
                    weather.close();
                }
            }
            forecasts.clear();
        }
        // receiverRegistered is set only in onInitData, so an activity destroyed before that skips
        // the unregister call.
        if(packageReceiver != null && receiverRegistered){
            // 取消注册
            unregisterReceiver(packageReceiver);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Code 300 comes from a temperature change and also refreshes the forecast rows, which
        // show temperatures. Codes 301 and 302 (wind speed and pressure) only rebind the header
        // figures, though bindWeatherViews still hands the list to the adapter. Code 400 reloads
        // everything from the database.
        switch (event.getCode()){
            case 400:
                loadWeatherData();
                break;
            case 300:
            	loadUnits();
            	bindWeatherViews();
            	forecastAdapter.notifyDataSetChanged();
            	break;
            	
            case 301:
            case 302:
            	loadUnits();
            	bindWeatherViews();
            	break;
            	
        }
    }
}
