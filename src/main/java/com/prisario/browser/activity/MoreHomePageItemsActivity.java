/*
 * Shows the default home-page sites, each flagged by whether it is already saved, and offers a
 * dialog for adding a custom site. loadInBackground reads the saved pages from BrowserDatabase
 * into homePageItems and marks each default item added (1) or not (0). onLoadFinished hands that
 * list to the adapter. When the activity finishes, syncHomePageItems compares the adapter's flags
 * with the saved list, then deletes and inserts rows on a background executor and posts
 * MessageEvent 116 on EventBus. The add-site dialog inserts its row directly and sets an intent
 * extra, so finish still posts the event even when no flag changed.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HomePageAdapter2;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.entity.HomePageItem;

import app.utils.CollectionUtils;
import app.utils.ToastUtil;
import app.utils.ViewUtils;
import app.utils.Throttle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.browser.BrowserDatabase;

import dialog.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;

import app.search.HomePageConfig;

import app.browser2.BrowserUtils2;
import app.browser2.ThemeDrawables;

import theme.ThemeManager;

import event.MessageEvent;

import executor.BackgroundExecutor;

import popup.HomeItemDialog;

import org.easyweb.browser.R;

public class MoreHomePageItemsActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private HomePageAdapter2 adapter;
    /**
     * Saved home pages, filled by loadInBackground. While this is null, syncHomePageItems does
     * nothing.
     */
    private List<HomePageItem> homePageItems;

    /**
     * Compares the adapter's items with the saved items read in loadInBackground. Nothing happens
     * if the adapter is missing or either list is null.
     */
    private void syncHomePageItems() {

        if (adapter != null) {
            List<HomePageItem> items = adapter.getItems();
            if (homePageItems != null && items != null) {

                List<HomePageItem> addItems = new ArrayList<>();
                List<HomePageItem> cancelItems = new ArrayList<>();
                // Each adapter item flagged 1 is a candidate for insertion. An item flagged 0 with
                // a saved entry of the same URL puts that saved entry, not the adapter item, into
                // cancelItems, stopping at the first match.
                for (HomePageItem homeItem : items) {
                    if (homeItem.getAdded() == 1) {
                        addItems.add(homeItem);
                    }
                    for (HomePageItem item : homePageItems) {
                        if (item.getUrl() != null && item.getUrl().equals(homeItem.getUrl())
                                && homeItem.getAdded() == 0) {
                            cancelItems.add(item);
                            break;
                        }
                    }
                }

                // Removes from addItems every item whose URL is already saved, so only newly
                // flagged sites are inserted. Example: adapter A(1), B(1), C(0) with A and C saved
                // gives addItems [B] and cancelItems [C].
                if (!CollectionUtils.isEmpty(addItems)) {
                    Iterator<HomePageItem> iterator;
                    for (HomePageItem item : homePageItems) {
                        iterator = addItems.iterator();
                        while (iterator.hasNext()) {
                            HomePageItem addItem = iterator.next();
                            if (item.getUrl() != null && item.getUrl().equals(addItem.getUrl())) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
                // addEnable is true when cancelItems is non-empty and gates the delete.
                // deleteEnable is true when addItems is non-empty and gates the insert.
                final boolean addEnable = !CollectionUtils.isEmpty(cancelItems);
                final boolean deleteEnable = !CollectionUtils.isEmpty(addItems);
                // Set by showAddSiteDialog after a successful insert.
                boolean customAddSiteToHome = getIntent().getBooleanExtra("key_custom_add_site_to_home", false);
                // With nothing to delete or insert, the event is posted only if a custom site was
                // added, because that row is already in the database.
                if (!addEnable && !deleteEnable) {
                    if (customAddSiteToHome) {
                        MessageEvent event = new MessageEvent();
                        event.set(0, 116);
                        EventBus.getDefault().post(event);
                    }
                    return;
                }
                // Both database writes run off the main thread. The event is posted afterwards
                // from the executor thread, once the writes have returned.
                BackgroundExecutor.getExecutor().execute(() -> {
                    if (addEnable) {
                        BrowserDatabase.getInstance().deleteHomePages(cancelItems);
                    }
                    if (deleteEnable) {
                        BrowserDatabase.getInstance().insertHomePages(addItems);
                    }
                    MessageEvent event = new MessageEvent();
                    event.set(0, 116);
                    EventBus.getDefault().post(event);
                });
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MoreHomePageItemsActivity.class);
        context.startActivity(intent);
    }

    public static void showAddSiteDialog(Activity activity) {
        ConfirmDialog.DialogBuilder builder = BrowserUtils2.newThemedDialogBuilder(activity, false);
        builder.title = activity.getString(R.string.add);// 标题
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_create_home_item, null);
        builder.customView = v;
        EditText edit_title = v.findViewById(R.id.edit_title);
        EditText edit_address = builder.customView.findViewById(R.id.edit_address);
        ViewUtils.setBackground(edit_title, ThemeDrawables.createFocusDrawable(activity.getResources()));
        ViewUtils.setBackground(edit_address, ThemeDrawables.createFocusDrawable(activity.getResources()));
        //设置回车事件的监听器，实现当在第一个EditText点击回车时，将焦点移入第二个EditText
        edit_address.setText("https://");
        // The IME Next action on the title moves focus to the address field and places the cursor
        // after its text. Other actions return false and keep their default behaviour.
        edit_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    edit_address.requestFocus();
                    edit_address.setSelection(edit_address.getText().length());
                    return true;
                }
                return false;
            }
        });

        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = edit_title.getText().toString();
                // An empty title keeps the dialog open and shows a toast.
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.show(activity, R.string.title_invalid);
                    return;
                }

                String address = edit_address.getText().toString();
                if (TextUtils.isEmpty(address) || "https://".equals(address.toLowerCase()) || "http://".equals(address.toLowerCase())) {
                    ToastUtil.show(activity, R.string.address_invalid);
                    return;
                }
                HomePageItem item = new HomePageItem();
                item.setTitle(title);
                item.setUrl(address);
                item.setImageUrl(null);

                // The insert runs on the click thread. On failure the dialog stays open. On
                // success the extra is set before finish; when the activity is this screen, the
                // finish override runs syncHomePageItems, which reads that extra.
                if (BrowserDatabase.getInstance().insertHomePage(item)) {
                    dialog.dismiss();
                    ToastUtil.show(activity, R.string.add_home_success);
                    activity.getIntent().putExtra("key_custom_add_site_to_home", true);
                    activity.finish();
                } else {
                    ToastUtil.show(activity, R.string.add_home_failed);
                }
            }
        };
        ThemeManager.getInstance().applyTo(builder.customView);
        new HomeItemDialog(activity, builder).show();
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
        findViewById(R.id.add_site_layout).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.rv_home_page_items);
        recyclerView.setHasFixedSize(true);
        adapter = new HomePageAdapter2(this);
        // The adapter supplies its own layout manager, which must be set before the adapter.
        recyclerView.setLayoutManager(adapter.getLayoutManager());
        recyclerView.setAdapter(adapter);
        startLoad();
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_home_page_items;
    }

    @Override
    public void finish() {
        // Syncing inside finish covers every way out: the toolbar, back, and the add-site dialog.
        syncHomePageItems();
        super.finish();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (adapter != null) {
            // Each row gets the "theme" payload, so the adapter receives a partial rebind rather
            // than a full one.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.notifyItemChanged(i, "theme");
            }
        }
    }

    @Override
    protected Object loadInBackground(Object t) {
        // Runs off the main thread. homePageItems is assigned here, and syncHomePageItems reads it
        // later.
        homePageItems = BrowserDatabase.getInstance().getHomePages();
        List<HomePageItem> items = HomePageConfig.getInstance().getDefaultItems();

        // Each default item is reset to 0 and then set to 1 if any saved item has the same URL.
        // Default items with a null URL always stay 0.
        for (int i = 0; i < items.size(); i++) {
            HomePageItem item = items.get(i);
            item.setAdded(0);
            for (int j = 0; j < homePageItems.size(); j++) {
                HomePageItem homePageItem = homePageItems.get(j);
                if (item.getUrl() != null && item.getUrl().equals(homePageItem.getUrl())) {
                    item.setAdded(1);
                }
            }
        }

        return items;
    }

    @Override
    public void onClick(View v) {
        // Throttle drops rapid repeat clicks before any dialog opens.
        if (Throttle.tryAcquire()) {
            if (v.getId() == R.id.add_site_layout) {
                showAddSiteDialog(this);
            }
        }
    }

    @Override
    protected void onLoadFinished(Object request, Object result) {
        if (adapter != null) {
            // The result is the default-item list returned by loadInBackground.
            adapter.setItems((List<HomePageItem>) result);
        }
    }
}
