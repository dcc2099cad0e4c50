/*
 * Base for dialogs that fill the window, placing a subclass's layout inside a frame with
 * translucent system bars. The constructor picks the night or day style from the config.
 * inflateContent builds the outer frame once, wiring its close button to dismiss; later calls only
 * clear the inner layout before inflating getLayoutId() again and passing the new view to
 * onContentInflated. show applies the full-screen window attributes after the dialog is shown.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.webview.LayoutIds;
import app.resources.ThemeStyles;
import u2.ViewIds;
import app.utils.ViewUtils;
import app.utils.WindowUtils;

import config.DialogConfig;

import com.lb.library.translucent.TranslucentBarFrameLayout;

public abstract class FullScreenDialog extends Dialog {
    protected final DialogConfig config;
    protected TranslucentBarFrameLayout translucentLayout;
    protected View contentView;

    public FullScreenDialog(Context context, DialogConfig config) {
        super(context, config.isNightMode() ? ThemeStyles.NIGHT : ThemeStyles.DAY);
        this.config = config;
    }

    protected int getNavigationBarColor() {
        return Color.TRANSPARENT;
    }

    /**
     * Subclasses may call this again to swap the content, since the frame and the close listener
     * are kept.
     */
    protected final void inflateContent() {
        if (contentView == null) {
            FullScreenDialog dialog = this;
            contentView = getLayoutInflater().inflate(LayoutIds.FULL_SCREEN_DIALOG, null);
            contentView.findViewById(ViewIds.CLOSE_BUTTON).setOnClickListener(view -> dialog.dismiss());
            translucentLayout = contentView.findViewById(ViewIds.TRANSLUCENT_LAYOUT);
            ViewUtils.applyTranslucentStatusBar(translucentLayout, true);
            setContentView(contentView, new ViewGroup.LayoutParams(-1, -1));
            // Only in night mode are the system bars restyled and the navigation bar given
            // getNavigationBarColor(), transparent unless overridden.
            if (config.isNightMode()) {
                Window window = getWindow();
                if (window != null) {
                    WindowUtils.applySystemBars(window, false, 0, true, !config.isLightNavBar(), 0);
                    translucentLayout.setNavigationBarColor(getNavigationBarColor());
                }
            }
        } else {
            translucentLayout.removeAllViews();
        }
        View view = getLayoutInflater().inflate(getLayoutId(), null);
        // The content fills the width and wraps its height.
        translucentLayout.addView(view, new FrameLayout.LayoutParams(-1, -2));
        onContentInflated(view);
    }

    protected abstract int getLayoutId();

    protected abstract void onContentInflated(View view);

    /**
     * Makes the window fill the screen with a transparent background, a 0.6 dim behind it and no
     * window animation.
     */
    protected void setWindowStyle(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = -1;
        attributes.height = -1;
        attributes.horizontalMargin = 0.0f;
        attributes.dimAmount = 0.6f;
        attributes.windowAnimations = 0;
        window.setAttributes(attributes);
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            setWindowStyle(getWindow());
        }
    }
}
