/*
 * Keeps one non-focusable RecyclerView popup and refills it as the focused field's text changes.
 * update records the text as pending, runs the autofill lookup on a background thread by blocking
 * on the coroutine, and hands the result to the UI thread. There show drops it if a newer text has
 * been recorded since. Picking an entry fills the form through AutoFillHelper and closes the
 * panel. destroy nulls the window, which update and show both check first, so nothing starts or
 * shows after it.
 */
package popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.autofill.entity.AutoFillEntity;

import java.util.Collections;
import java.util.List;

import app.autofill.AutoFillAdapter;
import app.utils.DensityUtils;
import autofill.AutoFillDataManager;
import autofill.AutoFillHelper;
import executor.BackgroundExecutor;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import theme.ThemeManager;

/**
 * The autofill panel over the bottom of the main screen: the saved logins, cards or personal info
 * that match the field the page reports as focused. A tap fills the page and closes the panel; a
 * field without matches closes it, and so does a change of page.
 */
public class MenuPopup {
    private final Activity activity;
    private final RecyclerView listView;
    private final AutoFillAdapter adapter;
    private PopupWindow popupWindow;
    /**
     * Text of the latest update; a lookup result shows only while its text still equals this, so
     * an older, slower lookup cannot replace a newer one.
     */
    private String pendingText;

    public MenuPopup(Activity activity) {
        this.activity = activity;
        this.adapter = new AutoFillAdapter(Collections.<AutoFillEntity>emptyList(), false, entity -> {
            AutoFillHelper.INSTANCE.fillForm(entity);
            dismiss();
            return Unit.INSTANCE;
        });
        this.listView = new RecyclerView(activity);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setAdapter(adapter);
        // The three-argument constructor makes a non-focusable window, so the page and the
        // keyboard keep focus while the panel shows.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside do not close the panel; only dismiss and destroy do.
        popupWindow.setOutsideTouchable(false);
        applyTheme();
    }

    /** Looks up the saved matches for the field's text off the main thread, then shows them or closes. */
    public void update(String text) {
        if (popupWindow == null || activity.isFinishing()) {
            return;
        }
        // Recorded before the empty check, so an empty text also makes any lookup still running
        // show nothing.
        pendingText = text;
        if (TextUtils.isEmpty(text)) {
            dismiss();
            return;
        }
        BackgroundExecutor.execute(() -> {
            List<AutoFillEntity> items;
            try {
                // runBlocking makes this background thread wait for the suspending lookup; an
                // interrupt drops the result and leaves the panel as it is.
                items = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> AutoFillDataManager.INSTANCE.getAutoFillIdentifyData(text, continuation));
            } catch (InterruptedException e) {
                return;
            }
            // Goes back to the UI thread, because the popup and the adapter are touched only
            // there.
            activity.runOnUiThread(() -> show(text, items));
        });
    }

    private void show(String text, List<AutoFillEntity> items) {
        // Checks again, since the lookup took time: the panel may have been destroyed, the
        // activity may be finishing, or the text may have changed. Example: typing "a" and then
        // "ab" sets pendingText to "ab", so the result for "a" is ignored even if it arrives last.
        if (popupWindow == null || activity.isFinishing() || !text.equals(pendingText)) {
            return;
        }
        if (items.isEmpty()) {
            dismiss();
            return;
        }
        adapter.setItems(items);
        if (!popupWindow.isShowing()) {
            View anchor = activity.getWindow().getDecorView();
            // Placed only on the first result, at the bottom of the decor view and raised 64 dp;
            // later results only replace the adapter's items.
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, DensityUtils.dp2px(activity, 64));
        }
    }

    public void applyTheme() {
        boolean night = ThemeManager.getInstance().loadNightMode();
        listView.setBackgroundColor(night ? 0xFF2B2F33 : 0xFFFFFFFF);
        // After the background colour changes, every row is rebound with the "theme" payload.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "theme");
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** Closes the panel for good; later updates do nothing. */
    public void destroy() {
        dismiss();
        // Later update and show calls test this null, so the panel cannot open again.
        popupWindow = null;
    }
}
