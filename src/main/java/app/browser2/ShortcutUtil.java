/*
 * Creates home-screen shortcuts: a fixed set of dynamic app shortcuts, and pinned shortcuts that
 * reopen the current web page. addWebShortcut first consults ShortcutHandler, which may show a
 * permission dialog instead. It then obtains an icon (the site favicon through Glide on Android
 * 8+, the launcher icon before that) and passes it to showAddToHomeDialog. That dialog's confirm
 * button calls pinWebShortcut on Android 8+ or installLegacyShortcut on older systems; both start
 * MainActivity with the URL in "web_browser_shortcut".
 */
package app.browser2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.IconCompat;

import com.android.webviewlib.CustomWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;
import com.prisario.browser.util.crop.IconFactory;

import app.adapter.HomePageAdapter;
import app.utils.CollectionUtils;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.ToastUtil;
import app.utils.ViewUtils;
import theme.ThemeManager;
import dialog.ConfirmDialog;
import thumbnail.FaviconLoader;
import app.search.WebViewManager;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import shortcut.ShortcutHandler;
import shortcut.ShortcutInfo;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

/**
 * 添加快捷方式
 */

public class ShortcutUtil {

    // 添加快捷方式
    public static void addAppShortcuts(Context context) {
        // Dynamic shortcuts exist only from API 25, so older systems return immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            // Removing first means that exactly these four remain after the call, whatever was
            // registered before.
            int size = CollectionUtils.size(ShortcutManagerCompat.getDynamicShortcuts(context));
            if (size > 0) {
                ShortcutManagerCompat.removeAllDynamicShortcuts(context);
            }

            // Each shortcut opens WelcomeActivity with its own action string and HideEnterAd set
            // to true. A failure is logged and may leave the list empty after the removal above.
            List<ShortcutInfoCompat> result = new ArrayList<>(4);
            result.add(new ShortcutInfoCompat.Builder(context, "shortcut_search").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_search)).setShortLabel(context.getString(R.string.search)).setLongLabel(context.getString(R.string.search)).setIntent(new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_SEARCH").putExtra("HideEnterAd", true)).build());
            result.add(new ShortcutInfoCompat.Builder(context, "shortcut_new_tab").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_tab_add)).setShortLabel(context.getString(R.string.new_tab)).setLongLabel(context.getString(R.string.new_tab)).setIntent(new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_TAB_ADD").putExtra("HideEnterAd", true)).build());
            result.add(new ShortcutInfoCompat.Builder(context, "shortcut_new_secret_tab").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_secret_tab_add)).setShortLabel(context.getString(R.string.new_incognito_tab)).setLongLabel(context.getString(R.string.new_incognito_tab)).setIntent(new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_SECRET_TAB_ADD").putExtra("HideEnterAd", true)).build());
            result.add(new ShortcutInfoCompat.Builder(context, "shortcut_bookmark").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_bookmark)).setShortLabel(context.getString(R.string.bookmark)).setLongLabel(context.getString(R.string.bookmark)).setIntent(new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_BOOKMARK").putExtra("HideEnterAd", true)).build());
            ShortcutManagerCompat.addDynamicShortcuts(context, result);
        } catch (Exception e) {
            Logger.error("ShortcutUtil", e);
        }
    }

    public static void addWebShortcut(MainActivity activity, CustomWebView webView) {
        if (webView == null) return;

        ShortcutHandler shortcutHandler = ShortcutHandler.getInstance();
        ShortcutInfo poll = shortcutHandler.poll(activity, 16);
        // Type 2 falls through to the permission dialog unless "preference_shortcut_permission" is
        // false (default true). Type 1 always shows the dialog and returns, and any other type
        // goes on to load the icon.
        switch (poll.getType()) {
            case 2:
                if (!AppPreferences.getInstance().getBoolean("preference_shortcut_permission", true)) break;
            case 1:
                PermissionDialogs.showShortcutPermissionDialog(activity, shortcutHandler, poll);
                return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Glide does not allow a target to clear its own request from inside a callback, so
            // both callbacks post the clear to run after they return.
            com.bumptech.glide.request.target.CustomTarget<Bitmap> simpleTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable drawable) {
                }

                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    showAddToHomeDialog(activity, resource);
                    MainThreadHandler.getInstance().post(() -> cancelRequestFromActivity(activity));
                }

                private void cancelRequestFromActivity(MainActivity activity) {
                    Glide.with(activity).clear(this);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    // Fallback icon: the capitalised title drawn as text, with a colour index of
                    // title length modulo palette size. For example, "News" with eight colours
                    // gives index 4; an empty title gives no text and index 0.
                    String capitalizeFirst = !TextUtils.isEmpty(webView.getTitle()) ? MimeTypeUtils.capitalizeFirst(webView.getTitle()) : "";
                    Bitmap drawable2 = IconFactory.createTextIcon(activity, HomePageAdapter.iconColors[!TextUtils.isEmpty(webView.getTitle()) ? webView.getTitle().length() % HomePageAdapter.iconColors.length : 0], capitalizeFirst, -1);
                    showAddToHomeDialog(activity, drawable2);
                    MainThreadHandler.getInstance().post(() -> cancelRequest(activity));
                }

                private void cancelRequest(MainActivity activity) {
                    Glide.with(activity).clear(this);
                }
            };
            // The error drawable set here is not used by onLoadFailed, which builds its own text
            // icon.
            RequestBuilder listener = Glide.with(activity).asBitmap().load(FaviconLoader.resolveFavicon("", webView.getUrl()))
                    .placeholder(R.drawable.ic_web_default_shotcut).error(R.drawable.ic_web_default_shotcut);
            listener.into(simpleTarget);
        } else {
            activity.ignoreNextAppOpen(true);
            Bitmap defaultIcon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            showAddToHomeDialog(activity, defaultIcon);
        }
    }

    public static void pinWebShortcut(Context context, CustomWebView webView, String label, Bitmap icon) {
        // Returns silently without a web view or URL, because the URL serves both as the shortcut
        // id and as the extra the shortcut delivers.
        if (webView == null || webView.getUrl() == null) return;

        try {
            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String shortLabel = label;
                    // Labels are cut to 10 characters, e.g. "Weather forecast" becomes "Weather
                    // fo".
                    if (shortLabel.length() > 10) {
                        shortLabel = shortLabel.substring(0, 10);
                    }
                    Intent shortcutIntent = new Intent(context, MainActivity.class);
                    shortcutIntent.setAction(Intent.ACTION_VIEW);
                    shortcutIntent.putExtra("HideEnterAd", true);
                    shortcutIntent.putExtra("web_browser_shortcut", webView.getUrl());

                    IconCompat icon2 = IconCompat.createWithBitmap(icon);
                    // The shortcut id is the URL, so pinning the same page again reuses the same
                    // id.
                    ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, webView.getUrl()).setIcon(icon2).setShortLabel(shortLabel).setLongLabel(shortLabel).setIntent(shortcutIntent).build();

                    // A false result means the launcher cannot pin, and shows the failure toast.
                    // No callback is passed, so success goes unreported.
                    if (!ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
                        ToastUtil.show(context, R.string.add_to_home_screen_faild);
                    }
                }
            });
        } catch (Exception e) {
            if (Logger.enabled) e.printStackTrace();
        }
    }


    /**
     * Android versions before 8 use the launcher install broadcast, with duplicates allowed and
     * always the app launcher icon rather than the page icon. The title is cut to 10 characters,
     * and a null title throws inside the try, where it is only printed.
     */
    public static void installLegacyShortcut(Context context, CustomWebView webView, String title) {
        try {
            // 定义Intent对象
            if (title.length() > 10) {
                title = title.substring(0, 10);
            }
            Intent intent = new Intent(context, MainActivity.class);

            // 必须设置action
            intent.setAction(Intent.ACTION_VIEW);

            intent.putExtra("web_browser_shortcut", webView.getUrl());

            // 用Intent传递快捷方式的名称、图标、以及操作，其中INTENT为上面的intent
            Intent installShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            installShortcutIntent.putExtra("duplicate", true);
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            Intent.ShortcutIconResource sir = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher);
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, sir);
            // 发送广播
            context.sendBroadcast(installShortcutIntent);
        } catch (Exception e) {
            if (Logger.enabled) e.printStackTrace();
        }
    }

    @SuppressLint({"InflateParams", "RestrictedApi", "SetTextI18n"})
    public static void showAddToHomeDialog(MainActivity activity, Bitmap icon) {
        ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);
        builder.title = activity.getString(R.string.add_to_home_screen);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.dialog_add_to_home_screen, null);
        EditText nameInput = builder.contentView.findViewById(R.id.home_screen_name);
        AppCompatImageView iconView = builder.contentView.findViewById(R.id.home_screen_icon);
        ViewUtils.setBackground(nameInput, ThemeDrawables.createFocusDrawable(activity.getResources()));
        nameInput.clearFocus();

        CustomWebView webView = WebViewManager.getInstance().getCurrentWebViewView();
        if (webView == null || TextUtils.isEmpty(webView.getUrl())) {
            return;
        }
        nameInput.setText(webView.getTitle());
        iconView.setImageBitmap(icon);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.ignoreNextAppOpen(true);
                String title = nameInput.getText().toString().trim();
                // An empty trimmed name shows a toast and returns before dismiss, so the user can
                // edit it.
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.show(activity, R.string.title_invalid);
                    return;
                }
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    pinWebShortcut(activity, webView, title, icon);
                } else {
                    installLegacyShortcut(activity, webView, title);
                }
            }
        };
        ThemeManager.getInstance().applyTo(builder.contentView);
        ConfirmDialog.show(activity, builder);
    }

}
