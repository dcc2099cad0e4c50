/*
 * Shows a drop-down list of search engines and saves the one the user taps as a numeric engine
 * preference, then notifies the rest of the app. Each show builds a fresh themed content view,
 * wires every entry to the shared click handler and anchors the popup below a view. A
 * configuration change closes the popup, and the custom popup window detaches that listener when
 * it is dismissed. The static updateEngineIcon maps the stored number back to an icon, using the
 * same numbering as the click handler.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.lb.library.configuration.ConfigurationLinearLayout;

import config.ConfigurationListener;

import app.browser2.DialogHelper;

import app.prefs.WebPrefs;

import app.utils.DensityUtils;

import theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;

import app.prefs.BookmarkManager;

import event.SearchEngineChangedEvent;

import org.easyweb.browser.R;

public class SearchEnginePopup implements View.OnClickListener {
    private Context context;
    private PopupWindow popupWindow;
    /**
     * Upper bound in pixels for the height passed to showWithHeight.
     */
    private int maxHeight;
    private AppCompatImageView logoView;

    public SearchEnginePopup(Context context) {
        this.context = context;
        popupWindow = new SearchEnginePopup.ConfigPopupWindow(this.context);
        // Being focusable and outside-touchable with a background lets a tap outside or the back
        // key close the popup; -2 is WRAP_CONTENT for both width and height.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this.context, DialogHelper.getPopupBackgroundRes()));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(-2);
        popupWindow.setHeight(-2);
        popupWindow.setAnimationStyle(R.style.WindowFadeAnimation);
        // Leaves room for nine 56dp entries plus 8dp at top and bottom. For example, with 1dp
        // equal to 2px this is 112 × 9 + 16 × 2 = 1040 px.
        maxHeight = DensityUtils.dp2px(context, 56.0F) * 9 + DensityUtils.dp2px(context, 8.0F) * 2;
    }

    /**
     * Rebuilt on every show, so the current theme and the night-mode icon alpha are picked up each
     * time.
     */
    @SuppressLint("InflateParams")
    private View createContentView() {
        // Entry icons are drawn as 24dp squares.
        int size = DensityUtils.dp2px(context, 24.0F);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_search_engine, null);
        // A rotation or other configuration change closes the popup if it is open.
        if (view instanceof ConfigurationLinearLayout) {
            ((ConfigurationLinearLayout) view).setOnConfigurationChangeListener(new ConfigurationListener() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
        ThemeManager.getInstance().applyTo(view);

        TextView googleView = (TextView) view.findViewById(R.id.item_google);
        googleView.setOnClickListener(this);
        setupItem(googleView, R.drawable.ic_search_google, size);

        TextView bingView = (TextView) view.findViewById(R.id.item_bing);
        bingView.setOnClickListener(this);
        setupItem(bingView, R.drawable.ic_search_bing, size);

        TextView yahooView = (TextView) view.findViewById(R.id.item_yahoo);
        yahooView.setOnClickListener(this);
        setupItem(yahooView, R.drawable.ic_search_yahoo, size);

        TextView chatgptView = (TextView) view.findViewById(R.id.item_chatgpt);
        chatgptView.setOnClickListener(this);
        setupItem(chatgptView, R.drawable.ic_search_chatgpt, size);

        TextView startPageView = (TextView) view.findViewById(R.id.item_start_page);
        startPageView.setOnClickListener(this);
        setupItem(startPageView, R.drawable.ic_search_startpage, size);

        TextView duckGoView = (TextView) view.findViewById(R.id.item_duck_go);
        duckGoView.setOnClickListener(this);
        setupItem(duckGoView, R.drawable.ic_search_duckduckgo, size);

        TextView baiduView = (TextView) view.findViewById(R.id.item_baidu);
        baiduView.setOnClickListener(this);
        setupItem(baiduView, R.drawable.ic_search_baidu, size);

        TextView yandexView = (TextView) view.findViewById(R.id.item_yandex);
        yandexView.setOnClickListener(this);
        setupItem(yandexView, R.drawable.ic_search_yandex, size);

        // This entry reuses the icon of the item_duck_go entry.
        TextView duckGoLiteView = (TextView) view.findViewById(R.id.item_duck_go_lite);
        duckGoLiteView.setOnClickListener(this);
        setupItem(duckGoLiteView, R.drawable.ic_search_duckduckgo, size);
        return view;
    }

    /**
     * Bounds must be set before setCompoundDrawables, which draws the icon at exactly those
     * bounds. Night mode draws icons at alpha 180 of 255. A missing drawable leaves the item
     * without an icon but still clickable.
     */
    private void setupItem(TextView item, int iconRes, int size) {
        Drawable icon = ContextCompat.getDrawable(context, iconRes);
        if (icon != null) {
            icon.setBounds(0, 0, size, size);
            icon.setAlpha(ThemeManager.getInstance().loadNightMode() ? 180 : 255);
            item.setCompoundDrawables(icon, null, null, null);
        }
        item.setOnClickListener(this);
    }

    /**
     * The numbers match those saved by onClick, and 4 and 7 share one icon. A null view is
     * ignored, and a value outside 0 to 8 leaves the current image in place before the alpha is
     * applied.
     */
    public static void updateEngineIcon(AppCompatImageView imageView) {
        if (imageView == null) {
            return;
        }

        switch (WebPrefs.getInstance().getSearchEngine()) {
            case 0:
                imageView.setImageResource(R.drawable.ic_search_google);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_search_bing);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_search_yahoo);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_search_startpage);
                break;
            case 4:
            case 7:
                imageView.setImageResource(R.drawable.ic_search_duckduckgo);
                break;
            case 5:
                imageView.setImageResource(R.drawable.ic_search_baidu);
                break;
            case 6:
                imageView.setImageResource(R.drawable.ic_search_yandex);
                break;
            case 8:
                imageView.setImageResource(R.drawable.ic_search_chatgpt);
                break;
        }

        // Applies the same night-mode dimming used for the popup's entry icons.
        imageView.getDrawable().setAlpha(ThemeManager.getInstance().loadNightMode() ? 180 : 255);
    }

    public void show(View anchor, int x, int y) {
        View contentView = createContentView();
        popupWindow.setContentView(contentView);
        popupWindow.showAsDropDown(anchor, x, y);
    }

    /**
     * Caps the requested height at maxHeight. The cap stays in place for later show calls, because
     * show does not reset the height.
     */
    public void showWithHeight(View anchor, int height, int x, int y) {
        View contentView = createContentView();
        popupWindow.setContentView(contentView);
        popupWindow.setHeight(Math.min(height, maxHeight));
        popupWindow.showAsDropDown(anchor, x, y);
    }

    /**
     * Maps the tapped entry to its engine number; an unknown ID keeps the old number, so nothing
     * changes. The popup closes first in every case. Only a real change is saved, shown in
     * logoView, posted on the default EventBus and followed by a bookmark refresh.
     */
    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        int oldEngine = WebPrefs.getInstance().getSearchEngine();
        int newEngine = oldEngine;
        if (clickId == R.id.item_google) {
            newEngine = 0;
        } else if (clickId == R.id.item_bing) {
            newEngine = 1;
        } else if (clickId == R.id.item_yahoo) {
            newEngine = 2;
        } else if (clickId == R.id.item_start_page) {
            newEngine = 3;
        } else if (clickId == R.id.item_duck_go) {
            newEngine = 4;
        } else if (clickId == R.id.item_baidu) {
            newEngine = 5;
        } else if (clickId == R.id.item_yandex) {
            newEngine = 6;
        } else if (clickId == R.id.item_duck_go_lite) {
            newEngine = 7;
        } else if (clickId == R.id.item_chatgpt) {
            newEngine = 8;
        }

        popupWindow.dismiss();

        if (oldEngine != newEngine) {
            WebPrefs.getInstance().setSearchEngine(newEngine);
            updateEngineIcon(logoView);

            EventBus.getDefault().post(new SearchEngineChangedEvent());
            BookmarkManager.getInstance().refresh();
        }
    }

    /**
     * Dismissing through this subclass removes the configuration listener from the content view
     * before closing, so the view no longer holds a callback into the popup.
     */
    private class ConfigPopupWindow extends PopupWindow {
        public ConfigPopupWindow(Context context) {
            super(context);
        }

        @Override
        public void dismiss() {
            View contentView = getContentView();
            if (contentView instanceof ConfigurationLinearLayout) {
                ((ConfigurationLinearLayout) contentView).setOnConfigurationChangeListener(null);
            }
            super.dismiss();
        }
    }
}
