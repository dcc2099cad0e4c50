/*
 * Shows a bottom-anchored, translucent dialog where the user previews skins from a horizontal
 * list, then keeps or reverts the choice. SkinDialog builds the AlertDialog window around the view
 * that the nested SkinPicker inflates, and passes clicks and dismissal on to it. On show,
 * SkinPicker records the current style name and color index, loads skin paths on a background
 * executor and publishes them on the main thread. Tapping an item applies that skin through
 * ThemeManager at once, and dismissal restores the recorded skin unless Done was pressed. The
 * static suppressDismiss flag lets the theme refresh caused by such a tap leave the dialog open,
 * while any other refresh closes it.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.BrowserDatabase;
import app.browser2.AppModes;
import app.browser2.BrowserUtils2;
import config.AppConfigHolder;
import config.ConfigurationListener;
import executor.BackgroundExecutor;
import app.ui.StatusBarHelper;
import app.utils.BitFlags;
import app.utils.MainThreadHandler;
import app.utils.StringUtils;
import app.utils.WindowUtils;

import com.android.ijoysoftlib.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.lb.library.configuration.ConfigurationLinearLayout;

import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

public class SkinDialog implements View.OnClickListener, DialogInterface.OnDismissListener, ThemeManager.Refreshable, ConfigurationListener {

    private final Context context;
    private final SkinPicker picker;
    private final AlertDialog dialog;
    private final Window window;
    private final android.view.View rootView;
    private final android.view.View contentView;

    public SkinDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTranslucentNavigationTheme);
        // The picker gets a callback instead of the dialog because the dialog is built only after
        // the picker's view exists; the callback reads the dialog field when a click happens.
        picker = new SkinPicker(context, new DismissCallback() {
            @Override
            public void dismiss() {
                SkinDialog.this.dialog.dismiss();
            }
        });

        // The view must exist before builder.setView; when its root is a
        // ConfigurationLinearLayout, rotation reaches onConfigurationChanged so the content width
        // follows the orientation.
        rootView = picker.createView();
        if (rootView instanceof ConfigurationLinearLayout) {
            ((ConfigurationLinearLayout) rootView).setOnConfigurationChangeListener(this);
        }
        // Both the root and the content panel listen for clicks: onClick ignores taps on the panel
        // and dismisses on taps anywhere else, so the dimmed area around the panel works as
        // cancel.
        rootView.setOnClickListener(this);
        contentView = rootView.findViewById(R.id.content);
        contentView.setOnClickListener(this);
        registerThemeView();
        builder.setView(rootView);
        dialog = builder.create();
        dialog.setOnDismissListener(this);
        window = dialog.getWindow();

        // If getWindow returns null, show() and updateWindowLayout() both do nothing, so the
        // dialog can never appear.
        if (window != null) {
            window.setDimAmount(0.18f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.WindowBottomAnimation);

            int bg = ThemeManager.getInstance().getDefaultBackground();
            boolean nightMode = ThemeManager.getInstance().loadNightMode();
            WindowUtils.initWindow(window);
            // The last argument is the inverse of night mode, so day and night themes pass
            // opposite values for the bar styling; the panel background likewise switches between
            // the day and night drawables.
            WindowUtils.setBarColors(window, bg, !nightMode);
            StatusBarHelper.applyBackgroundColor(rootView, bg);
            contentView.setBackgroundResource(nightMode ? R.drawable.main_menu_dialog_bg_night : R.drawable.main_menu_dialog_bg_day);
        }
        // Stays registered until onDismiss removes it; while registered, any ThemeManager refresh
        // reaches refresh() below.
        ThemeManager.getInstance().addRefreshable(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateWindowLayout(newConfig);
    }

    public void registerThemeView() {
        ThemeManager.getInstance().applyTo(rootView);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void refresh() {
        // A skin picked inside this dialog triggers a refresh that must not close it
        if (suppressDismiss) {
            suppressDismiss = false;
            return;
        }
        // suppressDismiss is one-shot: the first refresh after an item tap consumes it, and later
        // refreshes close the dialog. Dismissal is skipped for a destroyed Activity context, and
        // any exception thrown by dismiss is swallowed.
        if (isShowing()) {
            try {
                if (context instanceof Activity) {
                    if (!((Activity) context).isDestroyed()) dialog.dismiss();
                } else dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    public void show() {
        // Does nothing while already showing, so a repeated call does not overwrite the recorded
        // skin with a previewed one.
        if (window != null && dialog != null && !dialog.isShowing()) {
            android.view.View decorView = window.getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            // 5124 = SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            decorView.setSystemUiVisibility(AppConfigHolder.getInstance().getConfig().fullScreen ? BitFlags.combine(uiOptions, 5124)
                    : BitFlags.clearFlags(uiOptions, 5124));
            // The skin must be recorded before the dialog appears so that a cancel reverts to the
            // skin that was active when it opened; this call also starts a fresh load of the skin
            // list.
            picker.rememberCurrentSkin();
            dialog.show();
            dialogShowing = true;
            // Applies the orientation layout right away, since onConfigurationChanged fires only
            // on later changes.
            updateWindowLayout(context.getResources().getConfiguration());
        }
    }

    /**
     * The window always fills the screen and sits at the bottom; only the content panel changes,
     * wrapping its height in both orientations but taking the dialog_main_menu_land_width pixel
     * width in landscape and the full width in portrait.
     */
    public void updateWindowLayout(Configuration configuration) {
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_main_menu_land_width);
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            contentView.setLayoutParams(layoutParams);
        }
    }

    public void setDismissCallback(OnSkinDismissListener callback) {
        picker.setDismissCallback(callback);
    }

    @Override
    public void onClick(android.view.View v) {
        if (v.getId() == R.id.content) return;
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The picker runs first so its callback and revert happen before the static flag clears
        // and the dialog stops receiving theme refreshes.
        picker.onDismiss(dialog);
        dialogShowing = false;
        ThemeManager.getInstance().removeRefreshable(this);
    }

    public void setPickListener(OnPickListener listener) {
        picker.setPickListener(listener);
    }

    /**
     * Shared by all instances: dialogShowing is set in show() and cleared in onDismiss();
     * suppressDismiss is set by an item tap and cleared by the next refresh().
     */
    public static boolean dialogShowing;
    public static boolean suppressDismiss;

    public static class SkinPicker implements android.view.View.OnClickListener, DialogInterface.OnDismissListener {
        /**
         * This is the same list object the adapter holds, so loadSkins replaces the adapter's data
         * in place; it is changed only on the main thread.
         */
        private final List<String> skinPaths = new ArrayList<>();
        private final Context context;
        private final DismissCallback dismissListener;
        private OnSkinDismissListener dismissCallback;
        private int selectedIndex;
        private String savedSkin;
        private int savedIndex;
        private SkinAdapter adapter;
        private RecyclerView recyclerView;
        private OnPickListener pickListener;
        /**
         * Set only by the Done button and cleared at the end of every dismissal, so each showing
         * starts unconfirmed.
         */
        private boolean confirmed;

        public SkinPicker(Context context, DismissCallback dismissListener) {
            this.context = context;
            this.dismissListener = dismissListener;
        }

        private void scrollToPosition(int position) {
            recyclerView.scrollToPosition(position);
        }

        /**
         * Picks the last index whose path equals the current style name, or 0 when none match;
         * with paths [a, b, c] and style b the target is 1. The scroll is posted so it runs after
         * the list has taken in the new data.
         */
        private void scrollToCurrentSkin() {
            adapter.notifyDataSetChanged();
            int targetIndex = 0;
            for (int i = 0; i < skinPaths.size(); i++) {
                if (StringUtils.equals(ThemeManager.getInstance().getStyleName(), skinPaths.get(i))) {
                    targetIndex = i;
                }
            }
            int finalTargetIndex = targetIndex;
            recyclerView.post(() -> scrollToPosition(finalTargetIndex));
        }

        /**
         * Order matters: leading image skins, color skins, custom skins from the database, then
         * trailing image skins, because item clicks map positions to color indexes. Config entries
         * get pathPrefix added, database entries are used as stored. With 2 leading and 5 color
         * skins, positions 2 to 6 hold the color skins.
         */
        private void loadSkins() {
            List<String> paths = new ArrayList<>();
            for (String value : ThemeManager.getInstance().getConfig().leadingImageSkins) {
                paths.add(ThemeManager.getInstance().getConfig().pathPrefix + value);
            }
            for (String value : ThemeManager.getInstance().getConfig().colorSkins) {
                paths.add(ThemeManager.getInstance().getConfig().pathPrefix + value);
            }
            paths.addAll(BrowserDatabase.getInstance().getCustomSkins());
            for (String value : ThemeManager.getInstance().getConfig().trailingImageSkins) {
                paths.add(ThemeManager.getInstance().getConfig().pathPrefix + value);
            }
            // The list is built in a local list on the background thread and swapped into
            // skinPaths only on the main thread, where the adapter reads it.
            MainThreadHandler.getInstance().post(() -> {
                skinPaths.clear();
                skinPaths.addAll(paths);
                scrollToCurrentSkin();
            });
        }

        private void loadSkinsInBackground() {
            BackgroundExecutor.getInstance().execute(this::loadSkins);
        }

        public int getLayoutId() {
            return R.layout.dialog_skin;
        }

        /**
         * bindViews must run here before anything else touches recyclerView or adapter.
         */
        public android.view.View createView() {
            android.view.View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
            bindViews(view);
            return view;
        }

        public void bindViews(android.view.View view) {
            recyclerView = view.findViewById(R.id.skin_recycle_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new SkinAdapter(context);
            // The list is empty until the background load posts its result, so the first layout
            // shows no items.
            adapter.setSkins(skinPaths);
            recyclerView.setAdapter(adapter);
            view.findViewById(R.id.pick_image).setOnClickListener(this);
            TextView cancelView = view.findViewById(R.id.cancel);
            cancelView.setOnClickListener(this);
            BrowserUtils2.applyTextStyle(cancelView);
            TextView doneView = view.findViewById(R.id.done);
            doneView.setOnClickListener(this);
            BrowserUtils2.applyWhiteTextStyle(doneView);
        }

        public void setDismissCallback(OnSkinDismissListener dismissCallback) {
            this.dismissCallback = dismissCallback;
        }

        @Override
        public void onClick(android.view.View v) {
            int id = v.getId();
            if (id == R.id.pick_image) {
                if (pickListener != null) pickListener.onPick();
                dismissListener.dismiss();
            } else if (id == R.id.cancel) {
                dismissListener.dismiss();
            } else if (id == R.id.done) {
                confirmed = true;
                dismissListener.dismiss();
            } else {
                dismissListener.dismiss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dismissCallback != null) dismissCallback.onDismiss(dialog);
            if (!confirmed && !StringUtils.equals(ThemeManager.getInstance().getStyleName(), savedSkin)) {
                if (savedSkin != null) ThemeManager.getInstance().setStyleName(savedSkin);
                ThemeManager.getInstance().setColorIndex(savedIndex);
            }
            confirmed = false;
        }

        public void setPickListener(OnPickListener listener) {
            pickListener = listener;
        }

        /**
         * Called by show() each time before the dialog appears.
         */
        public void rememberCurrentSkin() {
            savedSkin = ThemeManager.getInstance().getStyleName();
            savedIndex = ThemeManager.getInstance().getColorIndex();
            loadSkinsInBackground();
        }

        /**
         * setSkins must be called before the adapter is attached, because getItemCount reads the
         * list directly.
         */
        private class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            private final Context context;
            private List<String> skins;

            SkinAdapter(Context context) {
                this.context = context;
            }

            public void setSkins(List<String> skins) {
                this.skins = skins;
            }

            @Override
            public int getItemCount() {
                return skins.size();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((SkinViewHolder) holder).bind(skins.get(position));
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new SkinViewHolder(LayoutInflater.from(context).inflate(R.layout.dialog_skin_item, parent, false));
            }
        }

        private class SkinViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
            private final AppCompatImageView wallpaperImage;
            private final AppCompatImageView boardImage;
            private final android.view.View selectedMark;
            private final TextView titleText;
            private String skinPath = "";

            SkinViewHolder(android.view.View itemView) {
                super(itemView);
                wallpaperImage = itemView.findViewById(R.id.wallpaper);
                boardImage = itemView.findViewById(R.id.wallpaper_board);
                selectedMark = itemView.findViewById(R.id.select);
                titleText = itemView.findViewById(R.id.text);
                itemView.setOnClickListener(this);
            }

            /**
             * In app modes 1, 3, 4 and 5, position 0 shows a title and the board background, and
             * every other position clears both; the title is set only when the resource lookup
             * returns something other than -1.
             */
            void bind(String skinPath) {
                this.skinPath = skinPath;
                int appMode = AppModes.getAppMode();
                if (appMode == 1 || appMode == 3 || appMode == 4 || appMode == 5) {
                    if (getAdapterPosition() == 0) {
                        titleText.setVisibility(android.view.View.VISIBLE);
                        int titleRes = BrowserUtils2.getWallpaperTitleRes(getAdapterPosition());
                        if (titleRes != -1) titleText.setText(titleRes);
                        boardImage.setBackgroundResource(R.drawable.item_theme_bg);
                    } else {
                        titleText.setVisibility(android.view.View.GONE);
                        boardImage.setBackground(null);
                    }
                } else {
                    titleText.setVisibility(android.view.View.GONE);
                    boardImage.setBackground(null);
                }

                Context context = SkinPicker.this.context;
                // Images load only into a live BaseActivity, at a quarter of the configured size;
                // a 1080x1920 config gives 270x480 thumbnails.
                if (context instanceof BaseActivity && !((BaseActivity) context).isDestroyed()) {
                    Glide.with((BaseActivity) context)
                            .load(skinPath)
                            .override(ThemeManager.getInstance().getConfig().imageWidth / 4,
                                    ThemeManager.getInstance().getConfig().imageHeight / 4)
                            .placeholder(R.drawable.prisario_wallpaper)
                            .error(R.drawable.prisario_wallpaper)
                            .priority(Priority.HIGH)
                            .centerInside()
                            .dontAnimate()
                            .into(wallpaperImage);
                }

                // The selection mark follows the current style name, so the notifyDataSetChanged
                // in onClick moves it to the tapped item.
                boolean selected = skinPath.equals(ThemeManager.getInstance().getStyleName());
                if (selected) {
                    selectedIndex = getAdapterPosition();
                }
                selectedMark.setVisibility(selected ? android.view.View.VISIBLE : android.view.View.GONE);
            }

            @Override
            public void onClick(android.view.View v) {
                int adapterPosition = getAdapterPosition();
                // Tapping the active skin does nothing and leaves suppressDismiss unset.
                if (skinPath.equals(ThemeManager.getInstance().getStyleName())) return;
                // The flag is raised before setStyleName so the theme refresh that change causes
                // leaves the dialog open.
                suppressDismiss = true;
                ThemeManager.getInstance().setStyleName(skinPath);
                // Positions inside the color block become a color index counted from its start;
                // with 2 leading skins, position 4 gives index 2.
                if (adapterPosition >= ThemeManager.getInstance().getConfig().leadingImageSkins.length
                        && adapterPosition < ThemeManager.getInstance().getConfig().leadingImageSkins.length + ThemeManager.getInstance().getConfig().colorSkins.length) {
                    ThemeManager.getInstance().setColorIndex(adapterPosition - ThemeManager.getInstance().getConfig().leadingImageSkins.length);
                } else {
                    // Skins outside the color range carry no color index
                    ThemeManager.getInstance().setColorIndex(999);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Lets the picker close the dialog that hosts it.
     */
    public interface DismissCallback {
        void dismiss();
    }

    /**
     * Called from the picker's dismissal handling before any skin revert.
     */
    public interface OnSkinDismissListener {
        void onDismiss(DialogInterface dialog);
    }

    /**
     * Called when the pick_image button is tapped, just before the dialog closes.
     */
    public interface OnPickListener {
        void onPick();
    }
}
