/*
 * Turns a Builder into a dialog in the constructor: the layout is inflated and every part is
 * filled from the builder at once, so fields changed after construction are not seen. A static tag
 * set, locked on itself, keeps two dialogs with one tag from showing together: show adds the tag,
 * and the dismiss listener installed by the constructor removes it. Each shown dialog is also
 * given to ActivityGuard so it can be closed in bulk.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.easyweb.browser.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A confirmation dialog built from a {@link Builder}: an optional icon and title, a message or a
 * custom view, and up to three buttons (positive, negative, neutral).
 *
 * <p>A button with a listener calls only that listener, so the listener decides whether the dialog
 * closes (an input check may keep it open); a button without a listener closes the dialog.
 * The dialog's layout is {@link Builder#layoutId} (or {@link Builder#layoutRes}) when set, else
 * {@code R.layout.confirm_dialog}; any layout given must use the view ids of that one.
 */
public class ConfirmDialog extends Dialog {

    /** Tags of the dialogs now showing; a dialog whose tag is showing is not shown twice. */
    private static final Set<String> SHOWING_TAGS = new HashSet<>();

    /**
     * Read by show(), the button set-up and the dismiss listener; nothing here changes it after
     * construction.
     */
    private final Builder builder;

    public ConfirmDialog(Activity activity, Builder builder) {
        super(activity, R.style.ConfirmDialogTheme);
        this.builder = builder;
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createView(activity));
        setCancelable(builder.cancelable);
        // A touch outside closes the dialog only when it is cancelable at all. Example: cancelable
        // false with canceledOnTouchOutside true still stays open.
        setCanceledOnTouchOutside(builder.cancelable && builder.canceledOnTouchOutside);
        if (builder.keyListener != null) {
            setOnKeyListener(builder.keyListener);
        }
        // This is the dialog's only dismiss listener; callers pass theirs as
        // builder.dismissListener, because calling setOnDismissListener later would replace this
        // tag cleanup and leave the tag blocking every later dialog.
        setOnDismissListener(dialog -> {
            if (builder.tag != null) {
                synchronized (SHOWING_TAGS) {
                    SHOWING_TAGS.remove(builder.tag);
                }
            }
            if (builder.dismissListener != null) {
                builder.dismissListener.onDismiss(dialog);
            }
        });
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own, possibly rounded, background
            // show with nothing behind it.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            int maxWidth = activity.getResources().getDimensionPixelSize(R.dimen.confirm_dialog_max_width);
            // Width is 90% of the screen, capped by the dimension. Example: a 1080 px screen gives
            // 972 px unless the cap is smaller; integer division rounds down.
            params.width = Math.min(screenWidth * 9 / 10, maxWidth);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The default of -1 skips this, so the theme's dim stays.
            if (builder.dimAmount >= 0f) {
                params.dimAmount = builder.dimAmount;
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(params);
        }
    }

    /** Builds and shows a dialog; returns it, or null when the activity is closing. */
    public static ConfirmDialog show(Activity activity, Builder builder) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        // A non-null builder is required; the constructor reads it straight away.
        ConfirmDialog dialog = new ConfirmDialog(activity, builder);
        dialog.show();
        return dialog;
    }

    @Override
    public void show() {
        if (builder.tag != null) {
            synchronized (SHOWING_TAGS) {
                // A dialog already showing may call show again without being blocked by its own
                // tag; otherwise a failed add means another dialog holds the tag, and nothing is
                // shown or held.
                if (!isShowing() && !SHOWING_TAGS.add(builder.tag)) {
                    return;
                }
            }
        }
        super.show();
        // Each call adds another guard entry, even when the same dialog is shown again.
        ActivityGuard.hold(this);
    }

    private View createView(Context context) {
        // layoutId takes precedence over layoutRes, and both fall back to the built-in layout.
        int layout = builder.layoutId != 0 ? builder.layoutId
                : builder.layoutRes != 0 ? builder.layoutRes : R.layout.confirm_dialog;
        // Inflating with no parent drops the root's own layout_ attributes; setContentView then
        // sizes it within the window.
        View root = LayoutInflater.from(context).inflate(layout, null);

        // A given drawable takes precedence over backgroundColor; with neither set, the layout's
        // own background stays.
        if (builder.background != null) {
            root.setBackground(builder.background);
        } else if (builder.backgroundColor != 0) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(builder.backgroundColor);
            background.setCornerRadius(context.getResources().getDimension(R.dimen.confirm_dialog_corner_radius));
            root.setBackground(background);
        }

        // The fallback text colour for title, message and buttons, chosen once from lightMode.
        int textColor = context.getColor(builder.lightMode
                ? R.color.confirm_dialog_text_light_mode : R.color.confirm_dialog_text_dark_mode);

        ImageView icon = root.findViewById(R.id.confirm_dialog_icon);
        // Every view lookup is null-checked, so a custom layout may leave out any of these ids and
        // that part is simply skipped.
        if (icon != null) {
            icon.setVisibility(builder.iconDrawable == null ? View.GONE : View.VISIBLE);
            icon.setImageDrawable(builder.iconDrawable);
        }
        TextView title = root.findViewById(R.id.confirm_dialog_title);
        if (title != null) {
            // Hidden for null or empty text, so a title of "" takes no space.
            title.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
            title.setText(builder.title);
            title.setTextColor(builder.titleColor != 0 ? builder.titleColor : textColor);
        }
        TextView message = root.findViewById(R.id.confirm_dialog_message);
        if (message != null) {
            message.setVisibility(TextUtils.isEmpty(builder.message) ? View.GONE : View.VISIBLE);
            message.setText(builder.message);
            message.setTextColor(builder.messageColor != 0 ? builder.messageColor : textColor);
        }
        ViewGroup content = root.findViewById(R.id.confirm_dialog_content);
        View customView = builder.getCustomView();
        if (content != null) {
            if (customView != null) {
                // A view already added to another parent is detached first, because addView throws
                // for a child that has a parent; this lets a rebuilt dialog reuse the same view.
                if (customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                content.addView(customView);
            }
            content.setVisibility(customView == null ? View.GONE : View.VISIBLE);
        }

        // Positive text colour precedence is positiveTextColor, then positiveColor, then the
        // mode's text colour inside setUpButton. The neutral button has no alias colour.
        setUpButton(root.findViewById(R.id.confirm_dialog_positive), builder.getPositiveText(),
                builder.getPositiveListener(), DialogInterface.BUTTON_POSITIVE,
                builder.positiveTextColor != 0 ? builder.positiveTextColor : builder.positiveColor,
                builder.positiveBackground, textColor);
        setUpButton(root.findViewById(R.id.confirm_dialog_negative), builder.getNegativeText(),
                builder.getNegativeListener(), DialogInterface.BUTTON_NEGATIVE,
                builder.negativeTextColor != 0 ? builder.negativeTextColor : builder.negativeColor,
                builder.negativeBackground, textColor);
        setUpButton(root.findViewById(R.id.confirm_dialog_neutral), builder.neutralText,
                builder.neutralListener, DialogInterface.BUTTON_NEUTRAL, builder.neutralTextColor,
                builder.neutralBackground, textColor);
        View buttons = root.findViewById(R.id.confirm_dialog_buttons);
        // The bar is hidden only when all three texts are null; an empty string still counts as a
        // button.
        if (buttons != null && builder.getPositiveText() == null && builder.getNegativeText() == null
                && builder.neutralText == null) {
            buttons.setVisibility(View.GONE);
        }
        return root;
    }

    private void setUpButton(TextView button, CharSequence text, DialogInterface.OnClickListener listener,
                             int which, int color, Drawable customBackground, int defaultColor) {
        if (button == null) {
            return;
        }
        // Only null hides a button; an empty text gives a visible button with no label.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setTextColor(color != 0 ? color : defaultColor);
        // A custom drawable needs both the flag and a drawable for this button; otherwise the
        // state colours apply when normal or pressed is set, and with neither the layout's
        // background stays. Example: useCustomButtons with only positiveBackground gives the other
        // two buttons the state colours.
        if (builder.useCustomButtons && customBackground != null) {
            button.setBackground(customBackground);
        } else if (builder.normalColor != 0 || builder.pressedColor != 0) {
            button.setBackground(createButtonBackground(button.getContext()));
        }
        button.setOnClickListener(v -> {
            if (listener != null) {
                // The listener receives this dialog and the button constant, so one listener can
                // serve several buttons by checking which.
                listener.onClick(ConfirmDialog.this, which);
            } else {
                dismiss();
            }
        });
    }

    /** Normal, pressed and disabled colours of {@link Builder} as one background. */
    private Drawable createButtonBackground(Context context) {
        float radius = context.getResources().getDimension(R.dimen.confirm_dialog_corner_radius);
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, in the order added. Disabled
        // therefore comes first and wins over pressed, and the empty set last catches every other
        // state. A colour left at 0 draws transparent.
        states.addState(new int[]{-android.R.attr.state_enabled}, roundRect(builder.disabledColor, radius));
        states.addState(new int[]{android.R.attr.state_pressed}, roundRect(builder.pressedColor, radius));
        states.addState(new int[0], roundRect(builder.normalColor, radius));
        return states;
    }

    private static Drawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ColorStateList.valueOf(color));
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * What the dialog shows. Callers set the public fields; some screens name the same field
     * differently (the positive button is {@code positiveText}, {@code confirmText},
     * {@code saveText} or {@code positiveButtonText}), so each such group is read as one value, the
     * first one set winning. A colour of 0 means "not set".
     */
    public static class Builder {
        /** Identifies the dialog; one with the same tag is not shown while another shows. */
        public String tag;
        public Drawable iconDrawable;
        public CharSequence title;
        public CharSequence message;
        /** The custom view shown under the message; {@code contentView} and {@code view} alias it. */
        public View customView;
        public View contentView;
        public View view;
        /** A layout to use instead of {@code R.layout.confirm_dialog}; {@code layoutRes} aliases it. */
        public int layoutId;
        public int layoutRes;

        public CharSequence positiveText;
        public CharSequence confirmText;
        public CharSequence saveText;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener confirmListener;
        public DialogInterface.OnClickListener saveListener;
        public DialogInterface.OnClickListener positiveButtonListener;

        public CharSequence negativeText;
        public CharSequence cancelText;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener cancelListener;

        public CharSequence neutralText;
        public DialogInterface.OnClickListener neutralListener;

        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;
        /**
         * When false, neither back nor an outside touch closes the dialog, whatever
         * canceledOnTouchOutside says.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;

        /** Light mode: dark default text on a light dialog; else light text. */
        public boolean lightMode = true;
        public Drawable background;
        public int backgroundColor;
        public int titleColor;
        public int messageColor;
        /** Button text colours; {@code positiveColor} / {@code negativeColor} alias the first two. */
        public int positiveTextColor;
        public int negativeTextColor;
        public int neutralTextColor;
        public int positiveColor;
        public int negativeColor;
        /** When set, the buttons take the three backgrounds below. */
        public boolean useCustomButtons;
        public Drawable positiveBackground;
        public Drawable negativeBackground;
        public Drawable neutralBackground;
        /** Button background colours by state, used when no custom button background is given. */
        public int normalColor;
        public int pressedColor;
        public int disabledColor;
        /** Dim behind the dialog, 0 to 1; negative keeps the theme's. */
        public float dimAmount = -1f;

        View getCustomView() {
            // Precedence is customView, then contentView, then view; if more than one is set, only
            // the first is used.
            return customView != null ? customView : contentView != null ? contentView : view;
        }

        CharSequence getPositiveText() {
            // Text and listener resolve separately, so confirmText with positiveListener still
            // forms one button. Example: confirmText "OK" and saveText "Save" set with
            // positiveText null gives "OK".
            return firstOf(positiveText, confirmText, saveText, positiveButtonText);
        }

        DialogInterface.OnClickListener getPositiveListener() {
            return firstOf(positiveListener, confirmListener, saveListener, positiveButtonListener);
        }

        CharSequence getNegativeText() {
            // Only three aliases exist, so null fills the fourth slot.
            return firstOf(negativeText, cancelText, negativeButtonText, null);
        }

        DialogInterface.OnClickListener getNegativeListener() {
            return negativeListener != null ? negativeListener : cancelListener;
        }

        private static <T> T firstOf(T a, T b, T c, T d) {
            return a != null ? a : b != null ? b : c != null ? c : d;
        }
    }

    /** The builder the screens create through {@link #create(Context)}. */
    public static class DialogBuilder extends Builder {

        /**
         * Starts in light mode; the context is not read.
         */
        public static DialogBuilder create(Context context) {
            return create(context, true);
        }

        /** @param lightMode the initial {@link Builder#lightMode} */
        public static DialogBuilder create(Context context, boolean lightMode) {
            DialogBuilder builder = new DialogBuilder();
            builder.lightMode = lightMode;
            return builder;
        }
    }
}
