/*
 * Lets the user search for a city and shows popular cities and search matches in two lists. The
 * EventBus registration made in interceptCreate lets the two onEvent handlers receive the results
 * of SearchCache.search. A search shows a modal "searching" dialog, and ActivityGuard.release() is
 * called on a result, an error, back, the dialog's back key and destroy. Typing hides the
 * empty-result hint, and a result with no cities shows it again.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CityAdapter;
import input.InputUtils;
import app.utils.KeyboardUtils;
import dialog.ActivityGuard;
import search.SearchCache;
import dialog.DialogUtils;

import com.android.ijoysoftlib.view.avi.AVLoadingIndicatorView;
import com.prisario.browser.activity.base.WebBaseActivity;

import org.easyweb.browser.R;

import event.CitySearchErrorEvent;
import event.CitySearchEvent;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import manager.AppManager;

import theme.ThemeManager;

/**
 * 选择城市
 */
public class AddCityActivity extends WebBaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    private Toolbar toolbar;
    private AppCompatEditText searchText;
    private View searchLayout;
    private View emptyHint;
    private CityAdapter popularCityAdapter;
    private CityAdapter searchCityAdapter;
    private RecyclerView searchCityList;
    private AVLoadingIndicatorView loadingIndicator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_city;
    }

    @Override
    protected boolean interceptCreate(Bundle bundle) {
        // Registered here and unregistered in onDestroy, only if it is still registered.
        EventBus.getDefault().register(this);
        return super.interceptCreate(bundle);
    }

    @Override
    protected void initData(Bundle bundle) {
        AppManager.setEnabled(true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchLayout = findViewById(R.id.search_layout);
        searchText = (AppCompatEditText) findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(this);
        searchText.addTextChangedListener(this);
        findViewById(R.id.search_icon).setOnClickListener(this);
        RecyclerView popularCityRecyclerView = (RecyclerView) findViewById(R.id.popular_city);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loading_anim);
        loadingIndicator.setIndicatorColor(ThemeManager.getInstance().getAccentColor());
        // A grid with one span lays out the popular cities in a single column.
        popularCityRecyclerView.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false));
        popularCityAdapter = new CityAdapter(this, 1);
        popularCityRecyclerView.setAdapter(popularCityAdapter);
        searchCityList = (RecyclerView) findViewById(R.id.search_city_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        searchCityList.setLayoutManager(linearLayoutManager);
        searchCityAdapter = new CityAdapter(this, 2);
        searchCityList.setAdapter(searchCityAdapter);
        emptyHint = findViewById(R.id.empty_hint);
        KeyboardUtils.bind(searchText, this);
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
        // Swaps the search box background between the night and day drawables along with the
        // toolbar styling.
        searchLayout.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.find_input_bg_night : R.drawable.find_input_bg_day);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these IME actions, or a key event that passes the last test, runs the search on
        // the field's text and consumes the action; other actions get the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.KEYCODE_ENTER)) {
            searchCity(InputUtils.text(searchText));
            return true;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    private void searchCity(String cityKey) {
        // Empty input is ignored. Otherwise a dialog with the "searching" message opens and the
        // query goes to SearchCache; the dialog's back key calls ActivityGuard.release on
        // ACTION_UP, and returning false lets the dialog handle the key as usual.
        if (TextUtils.isEmpty(cityKey)) {
            return;
        }
        DialogUtils.DialogBuilder builder = DialogUtils.DialogBuilder.create(this);
        builder.onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    ActivityGuard.release();
                }
                return false;
            }
        };
        builder.message = getResources().getString(R.string.searching);
        DialogUtils.show(this, builder);
        SearchCache.search(cityKey);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_icon) {
            searchCity(InputUtils.text(searchText));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityGuard.release();
    }

    @Override
    protected void onDestroy() {
        // The guard is released in case a search is still open, and the registration check avoids
        // unregistering a subscriber that is not registered.
        ActivityGuard.release();
        if (searchCityAdapter != null) {
            searchCityAdapter.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    //search
    @Subscribe
    public void onEvent(CitySearchErrorEvent event) {
        // An error ends the search and shows the empty hint; the earlier results stay in the list.
        ActivityGuard.release();
        emptyHint.setVisibility(View.VISIBLE);
    }

    //search
    @Subscribe
    public void onEvent(CitySearchEvent event) {
        ActivityGuard.release();
        // A null or empty city list counts as no result; otherwise the hint is hidden and the
        // adapter takes the new cities.
        if (event.getCities() == null || event.getCities().size() == 0) {
            emptyHint.setVisibility(View.VISIBLE);
        } else {
            emptyHint.setVisibility(View.GONE);
            searchCityAdapter.setCities(event.getCities());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit hides a no-results hint left from the last search.
        emptyHint.setVisibility(View.GONE);
    }
}
