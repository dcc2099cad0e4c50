/*
 * Shows a thin, non-focusable panel that floats above an EditText while the user types, and edits
 * that field through it. The constructor builds the view and sets up the window, then hooks a
 * TextWatcher so each edit runs updateSeekBar. updateSeekBar shows the first row of quick keys
 * when the field is empty and the second when it has text. Quick-key taps insert their label at
 * the cursor. Dragging the seek bar moves the cursor by the change in progress, and holding it at
 * either end starts a repeating one-step move. show and updatePosition keep the panel 48dp above a
 * caller-given offset, and the incognito chip toggles NoTraceMode.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import widget.ImageUtils;

import app.utils.DensityUtils;
import app.utils.ColorUtils;
import app.utils.MainThreadHandler;

import theme.ThemeManager;

import app.webview.NoTraceMode;

import app.search.WebViewManager;

import org.easyweb.browser.R;

/**
 * Each view field is filled once by createView during construction, so none of them is null after
 * the constructor returns.
 */
public class HelpInputWindow implements View.OnClickListener {

    protected final Activity activity;
    protected final AlertDialog dialog;
    protected final EditText editText;
    protected View rootView;
    protected View inputLayout1;
    protected View inputLayout2;
    protected TextView inputText1;
    protected TextView inputText2;
    protected TextView inputText3;
    protected TextView inputText4;
    protected TextView inputText5;
    protected TextView inputText6;
    protected TextView inputText7;
    protected TextView incognitoText;
    protected SeekBar seekBar;
    /**
     * Last offset passed to show or updatePosition, kept so callers can read where the panel is
     * anchored.
     */
    protected int offsetY;
    /**
     * Counts down the user progress changes to ignore at the start of a drag; both tracking
     * callbacks reset it to 2.
     */
    protected int adjustCount = 2;
    /**
     * Progress seen on the previous user change; -1 means no change has been seen since the drag
     * started or stopped.
     */
    protected int lastProgress;

    public HelpInputWindow(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(createView());
        this.dialog = builder.create();
        // Zero dim keeps the page behind visible. NOT_FOCUSABLE with NOT_TOUCH_MODAL lets editText
        // keep focus and the keyboard, and lets touches outside the 48dp strip reach the activity.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.gravity = Gravity.TOP;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            params.height = DensityUtils.dp2px(activity, 48);
            window.setAttributes(params);
        }
        // Sets the initial state from the current text, since the watcher only fires on later
        // edits.
        updateSeekBar(editText.getText());
        // The quick keys and the seek bar follow the text as it changes.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSeekBar(s);
            }
        });
    }

    private View createView() {
        rootView = View.inflate(activity, getLayoutId(), null);
        // This colour is picked from the night-mode flag once, when the view is built.
        rootView.findViewById(R.id.help_input_window_bg).setBackgroundColor(backgroundColor());
        inputLayout1 = rootView.findViewById(R.id.help_input_layout_1);
        inputLayout2 = rootView.findViewById(R.id.help_input_layout_2);
        inputText1 = rootView.findViewById(R.id.help_input_text_1);
        ImageUtils.setOnClickListener(inputText1, this);
        inputText2 = rootView.findViewById(R.id.help_input_text_2);
        ImageUtils.setOnClickListener(inputText2, this);
        inputText3 = rootView.findViewById(R.id.help_input_text_3);
        ImageUtils.setOnClickListener(inputText3, this);
        inputText4 = rootView.findViewById(R.id.help_input_text_4);
        ImageUtils.setOnClickListener(inputText4, this);
        inputText5 = rootView.findViewById(R.id.help_input_text_5);
        ImageUtils.setOnClickListener(inputText5, this);
        inputText6 = rootView.findViewById(R.id.help_input_text_6);
        ImageUtils.setOnClickListener(inputText6, this);
        inputText7 = rootView.findViewById(R.id.help_input_text_7);
        ImageUtils.setOnClickListener(inputText7, this);
        incognitoText = rootView.findViewById(R.id.incognito);
        ImageUtils.setOnClickListener(incognitoText, this);
        // Runs before seekBar is looked up, so the chip's colours are set from the start.
        updateIncognitoText();
        seekBar = rootView.findViewById(R.id.seekbar);
        ImageUtils.setOnSeekBarChangeListener(seekBar, seekListener);
        ImageUtils.setOnClickListener(rootView.findViewById(R.id.cursor_to_left), this);
        ImageUtils.setOnClickListener(rootView.findViewById(R.id.cursor_to_right), this);
        // Here the dialog field is still unassigned, so only the ThemeManager pass on rootView
        // runs and the window branch is skipped.
        applyTheme();
        return rootView;
    }

    protected int getLayoutId() {
        return R.layout.help_input_window;
    }

    private int backgroundColor() {
        if (ThemeManager.getInstance().loadNightMode()) {
            return 0xFF17171A; // 深色模式背景色
        } else {
            return 0xD9EEEEEE; // 浅色模式背景色
        }
    }

    /**
     * When text is selected, the selection is deleted first, so the start then equals the cursor
     * and the label replaces the selection. Otherwise the label is inserted at the cursor.
     */
    private void insertText(TextView textView) {
        if (editText.hasSelection()) {
            editText.getText().delete(editText.getSelectionStart(), editText.getSelectionEnd());
            editText.getText().insert(editText.getSelectionStart(), textView.getText());
        } else {
            editText.getText().insert(editText.getSelectionStart(), textView.getText());
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public int getOffsetY() {
        return offsetY;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * The text length sets how coarse cursor dragging is. The thumb always recentres at max/2, so
     * a drag starts with equal room to move left and right.
     */
    public void updateSeekBar(CharSequence text) {
        // With nothing to move through, the bar is greyed and disabled, and the first quick-key
        // row is shown instead of the second.
        if (TextUtils.isEmpty(text)) {
            ImageUtils.setMax(seekBar, 100);
            ImageUtils.setProgress(seekBar, 50);
            ImageUtils.setEnabled(seekBar, false);
            ImageUtils.setAlpha(seekBar, 0.5f);
            ImageUtils.setVisibility(inputLayout1, View.VISIBLE);
            ImageUtils.setVisibility(inputLayout2, View.GONE);
        } else {
            // The range grows by 20 for each 10 characters, with a floor of 20 and a ceiling of
            // 100. For example, 5 chars gives 0, raised to 20; 37 chars gives 3*20=60; 50 or more
            // gives 100.
            int max = Math.min(100, Math.max((text.length() / 10) * 20, 20));
            ImageUtils.setMax(seekBar, max);
            ImageUtils.setProgress(seekBar, ImageUtils.getMax(seekBar) / 2);
            ImageUtils.setEnabled(seekBar, true);
            ImageUtils.setAlpha(seekBar, 1f);
            ImageUtils.setVisibility(inputLayout1, View.GONE);
            ImageUtils.setVisibility(inputLayout2, View.VISIBLE);
        }
    }

    /**
     * Can run again after a theme change. The window background is only rewritten while the dialog
     * is showing, using the same two colours as backgroundColor.
     */
    public void applyTheme() {
        // 应用主题到根视图
        ThemeManager.getInstance().applyTo(rootView);
        
        // 确保Dialog窗口背景色也更新
        if (dialog != null && dialog.isShowing()) {
            Window window = dialog.getWindow();
            if (window != null) {
                boolean nightMode = ThemeManager.getInstance().loadNightMode();
                window.setBackgroundDrawable(new ColorDrawable(nightMode ? 0xFF17171A : 0xD9EEEEEE));
            }
        }
    }

    /**
     * The text colour is white when incognito is on and the title colour otherwise. The two
     * colours passed to createRoundRectDrawable use the accent colour in incognito, with its alpha
     * ANDed down to at most 0x33 (an opaque accent gets 0x33), or fixed greys in normal mode.
     */
    public void updateIncognitoText() {
        ImageUtils.setTextColor(incognitoText, NoTraceMode.getInstance().isEnabled() ? 0xFFFFFFFF : ThemeManager.getInstance().getTitleColor());
        int textColor;
        int backgroundColor;
        if (NoTraceMode.getInstance().isEnabled()) {
            textColor = ThemeManager.getInstance().getAccentColor();
            backgroundColor = ThemeManager.getInstance().getAccentColor() & 0x33FFFFFF;
        } else {
            textColor = ThemeManager.getInstance().loadNightMode() ? 0x1AFFFFFF : 0xFFFFFFFF;
            backgroundColor = ThemeManager.getInstance().loadNightMode() ? 0x33FFFFFF : 0x60CCCCCC;
        }
        ImageUtils.setBackground(incognitoText, ColorUtils.createRoundRectDrawable(textColor, backgroundColor, DensityUtils.dp2px(activity, 16)));
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            MainThreadHandler.getInstance().removeCallbacks(cursorLeftRepeater);
            MainThreadHandler.getInstance().removeCallbacks(cursorRightRepeater);
            if (fromUser) {
                // 拖动开始后的前几次进度变化不移动光标
                if (lastProgress != -1) {
                    if (adjustCount <= 0) {
                        editText.setSelection(Math.min(editText.getText().length(), Math.max(0, editText.getSelectionStart() + progress - lastProgress)));
                    }
                    adjustCount--;
                }
                lastProgress = progress;
                // 拖到两端时持续移动光标
                if (progress == 0) {
                    MainThreadHandler.getInstance().postDelayed(cursorLeftRepeater, 100L);
                } else if (progress == ImageUtils.getMax(HelpInputWindow.this.seekBar)) {
                    MainThreadHandler.getInstance().postDelayed(cursorRightRepeater, 100L);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Resetting the counters here makes each drag begin with the skip window again. The
            // thumb recentres and the bar widens to full width, with the second quick-key row
            // hidden to make room.
            lastProgress = -1;
            adjustCount = 2;
            ImageUtils.setVisibility(inputLayout2, View.GONE);
            ImageUtils.setProgress(HelpInputWindow.this.seekBar, ImageUtils.getMax(HelpInputWindow.this.seekBar) / 2);
            ViewGroup.LayoutParams params = ImageUtils.getLayoutParams(HelpInputWindow.this.seekBar);
            params.width = -1;
            ImageUtils.setLayoutParams(HelpInputWindow.this.seekBar, params);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Stops both repeaters, shows the second row again, recentres the thumb and shrinks
            // the bar back to 80dp.
            lastProgress = -1;
            adjustCount = 2;
            MainThreadHandler.getInstance().removeCallbacks(cursorLeftRepeater);
            MainThreadHandler.getInstance().removeCallbacks(cursorRightRepeater);
            ImageUtils.setVisibility(inputLayout2, View.VISIBLE);
            ImageUtils.setProgress(HelpInputWindow.this.seekBar, ImageUtils.getMax(HelpInputWindow.this.seekBar) / 2);
            ViewGroup.LayoutParams params = ImageUtils.getLayoutParams(HelpInputWindow.this.seekBar);
            params.width = DensityUtils.dp2px(activity, 80);
            ImageUtils.setLayoutParams(HelpInputWindow.this.seekBar, params);
        }
    };

    private final Runnable cursorLeftRepeater = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before moving, so it keeps stepping one character left every 100ms
            // until a removeCallbacks call cancels it. The selection stays at or above 0.
            MainThreadHandler.getInstance().postDelayed(this, 100L);
            editText.setSelection(Math.min(editText.getText().length(), Math.max(0, editText.getSelectionStart() - 1)));
        }
    };

    private final Runnable cursorRightRepeater = new Runnable() {
        @Override
        public void run() {
            // Same loop as the left repeater, stepping right and clamped at the text length.
            MainThreadHandler.getInstance().postDelayed(this, 100L);
            editText.setSelection(Math.min(editText.getText().length(), Math.max(0, editText.getSelectionStart() + 1)));
        }
    };

    /**
     * Does nothing if already showing. The position is offset minus 48dp, so the strip's bottom
     * edge meets offset. For example, on a 3x screen, offset 1000px gives y = 1000 - 144 = 856.
     */
    public void show(int offset) {
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        Window win = dialog.getWindow();
        if (win != null) {
            // Attributes and flags are written again after show() once the window exists, with a
            // transparent window background so only the view's own colour shows.
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = -1;
            params.x = 0;
            offsetY = offset;
            params.y = offset - DensityUtils.dp2px(activity, 48);
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(params);
        }
    }

    /**
     * Moves the panel without reapplying flags. Use it while showing, for example when the
     * keyboard or field moves.
     */
    public void updatePosition(int offset) {
        Window win = dialog.getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            params.x = 0;
            offsetY = offset;
            params.y = offset - DensityUtils.dp2px(activity, 48);
            win.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.help_input_text_1) {
            insertText(inputText1);
        } else if (viewId == R.id.help_input_text_2) {
            insertText(inputText2);
        } else if (viewId == R.id.help_input_text_3) {
            insertText(inputText3);
        } else if (viewId == R.id.help_input_text_4) {
            insertText(inputText4);
        } else if (viewId == R.id.help_input_text_5) {
            insertText(inputText5);
        } else if (viewId == R.id.help_input_text_6) {
            insertText(inputText6);
        } else if (viewId == R.id.help_input_text_7) {
            insertText(inputText7);
        } else if (viewId == R.id.incognito) {
            // Flips incognito mode and pauses the current WebView. If the mode just entered has no
            // tabs, the WebViewManager is marked inactive before the chip is recoloured.
            boolean afterEnable = !NoTraceMode.getInstance().isEnabled();
            NoTraceMode.getInstance().setEnabled(afterEnable);
            WebViewManager.getInstance().pauseWebView();
            if (WebViewManager.getInstance().getTabCount(afterEnable) <= 0) {
                WebViewManager.getInstance().setActive(false);
            }
            updateIncognitoText();
        } else if (viewId == R.id.cursor_to_left) {
            // The arrow keys move one step and clamp at 0 on the left and the text length on the
            // right. Moving this way also collapses any selection.
            editText.setSelection(Math.max(0, editText.getSelectionStart() - 1));
        } else if (viewId == R.id.cursor_to_right) {
            editText.setSelection(Math.min(editText.getText().length(), editText.getSelectionStart() + 1));
        }
    }
}
