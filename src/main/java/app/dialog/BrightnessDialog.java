/*
 * Shows a dialog that previews screen brightness live while its slider and "follow system" check
 * box change, and keeps the result only when Save is pressed. Save sends the chosen value to
 * BrightnessUtil and writes two preferences: the slider progress and the follow-system flag. Any
 * other dismissal reapplies the stored settings through applyBrightness, which undoes the preview.
 * show() registers two settings observers and the dismiss listener unregisters them, so each
 * show() must be paired with a dismissal. followSystem is shared by every listener, and -1f is the
 * value passed to BrightnessUtil whenever follow-system is on.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.prisario.browser.util.BrightnessUtil;
import app.browser2.AppPreferences;
import app.browser2.BrowserUtils2;
import app.browser2.ThemeDrawables;
import dialog.ActivityGuard;
import dialog.ConfirmDialog;

import theme.ThemeManager;

import org.easyweb.browser.R;

public class BrightnessDialog {

    /**
     * Set by the save listener so the dismiss listener, which also runs after Save, knows not to
     * undo the preview.
     */
    private boolean saved = false;
    /**
     * Starts from the stored preference and is then changed live by the check box and the slider,
     * before anything is saved.
     */
    private boolean followSystem;
    private Activity activity;
    private View view;
    private ConfirmDialog dialog;
    private ConfirmDialog.DialogBuilder dialogBuilder;
    private ImageView leftIndicator;
    private ImageView rightIndicator;
    private AppCompatSeekBar seekBar;
    private AppCompatCheckBox checkBox;

    public BrightnessDialog(Activity activity) {
        this.activity = activity;
        // Follow-system defaults to on when nothing has been saved yet.
        followSystem = AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true);
        initView();
        initDialog();
        // The view and the builder must both exist before this line, because the builder carries
        // the inflated view into the dialog.
        dialog = new ConfirmDialog(activity, dialogBuilder);
    }

    private void initDialog() {
        dialogBuilder = BrowserUtils2.newThemedDialogBuilder(activity, true);
        dialogBuilder.title = activity.getString(R.string.setting_brightness);
        dialogBuilder.view = view;
        dialogBuilder.cancelText = activity.getString(R.string.cancel);
        dialogBuilder.saveText = activity.getString(R.string.save);
        // The progress is stored even in follow-system mode, where it then holds the system
        // brightness shown on the slider.
        dialogBuilder.saveListener = (dialog, which) -> {
            saved = true;
            if (followSystem) {
                BrightnessUtil.setBrightness(activity, -1f);
            } else {
                BrightnessUtil.setBrightness(activity, seekBar.getProgress());
            }
            AppPreferences.getInstance().putInt("prisario_brightness", seekBar.getProgress());
            AppPreferences.getInstance().putBoolean("prisario_brightness_is_follow_system", followSystem);
            dialog.dismiss();
        };
        dialogBuilder.cancelListener = (dialog, which) -> dialog.dismiss();
        // Runs after Save, Cancel and any other dismissal, so it is the single place where
        // observers are removed and saved is reset for the next show().
        dialogBuilder.dismissListener = dialog -> {
            if (!saved) {
                applyBrightness();
            }
            saved = false;
            //解除监听
            activity.getContentResolver().unregisterContentObserver(brightnessObserver);
            activity.getContentResolver().unregisterContentObserver(modeObserver);
        };
    }

    ;

    @SuppressLint("InflateParams")
    private void initView() {
        view = activity.getLayoutInflater().inflate(R.layout.brightness_dialog, null);
        leftIndicator = view.findViewById(R.id.brightness_indicator_left);
        rightIndicator = view.findViewById(R.id.brightness_indicator_right);
        seekBar = view.findViewById(R.id.seekbar);
        checkBox = view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                followSystem = isChecked;
                // Read before anything changes, so checking the box moves the thumb to the
                // brightness BrightnessUtil currently reports.
                int brightness = BrightnessUtil.getBrightness(activity);
                // Falls back to the current brightness when no progress has been stored, so
                // unchecking with no saved value keeps the thumb where it is.
                int progress = AppPreferences.getInstance().getInt("prisario_brightness", BrightnessUtil.getBrightness(activity));
                float orgValue = isChecked ? -1f : progress;
                BrightnessUtil.setBrightness(activity, orgValue);
                // setProgress fires onProgressChanged when the value changes; followSystem is
                // already updated, so that callback applies the same mode again.
                seekBar.setProgress(isChecked ? brightness : progress);
                seekBar.setSelected(isChecked);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls also land here; in follow-system mode they keep
                // -1f applied instead of previewing the new progress.
                if (followSystem) {
                    BrightnessUtil.setBrightness(activity, -1f);
                } else {
                    // A no-op while the box is already unchecked, which is the normal case here.
                    checkBox.setChecked(false);
                    BrightnessUtil.setBrightness(activity, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the slider leaves follow-system mode. If the box was checked,
                // unchecking it fires onCheckedChanged, which moves the thumb to the stored
                // progress before the drag continues.
                followSystem = false;
                checkBox.setChecked(false);
                seekBar.setSelected(false);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    ;

    @SuppressLint("RestrictedApi")
    public void show() {
        // Paired with the unregister calls in the dismiss listener.
        activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, brightnessObserver);
        activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true, modeObserver);
        // Drawables and the check box tint are chosen on every show, so a change of night mode
        // between shows is picked up. The first colour applies to the checked state and the second
        // to every other state.
        if (ThemeManager.getInstance().loadNightMode()) {
            leftIndicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_night));
            rightIndicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_night));
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{},
            };
            int[] colors = new int[]{
                    0xff4a8ff8,
                    0xffffffff
            };
            checkBox.setSupportButtonTintList(new ColorStateList(states, colors));
        } else {
            leftIndicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_day));
            rightIndicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_day));
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{},
            };
            int[] colors = new int[]{
                    0xff4a8ff8,
                    0xffcccccc
            };
            checkBox.setSupportButtonTintList(new ColorStateList(states, colors));
        }
        // The thumb is placed before the check box is set. The resulting onProgressChanged may
        // uncheck the box, and setChecked then restores the stored state.
        seekBar.setProgress(followSystem ? BrightnessUtil.getBrightness(activity) : AppPreferences.getInstance().getInt("prisario_brightness", BrightnessUtil.getBrightness(activity)));
        seekBar.setSelected(followSystem);
        checkBox.setChecked(followSystem);
        // Background, title colour and theming are applied to the builder that the ConfirmDialog
        // was created with.
        dialogBuilder.background = androidx.core.content.ContextCompat.getDrawable(activity, ThemeDrawables.getPopupWindowBackground());
        dialogBuilder.titleColor = ThemeManager.getInstance().getTitleColor();
        ThemeManager.getInstance().applyTo(dialogBuilder.view);
        dialog.show();
    }

    ;

    public void releaseDialog() {
        ActivityGuard.release();
    }

    public boolean isShowing() {
        // Guards against a null dialog, so it can be asked at any time.
        return dialog != null && dialog.isShowing();
    }

    ;

    /**
     * Created during field initialization, before the constructor body runs. Handler() binds to
     * the looper of the constructing thread, so onChange runs on that thread.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only tracks system brightness changes while follow-system mode is on; otherwise the
            // user's slider value stays put.
            if (followSystem) {
                seekBar.setProgress(BrightnessUtil.getBrightness(activity));
            }
        }
    };

    /**
     * Registered and unregistered together with brightnessObserver, and watches the
     * brightness-mode setting.
     */
    private ContentObserver modeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Exception e) {
            }
        }
    };

    private void applyBrightness() {
        // Reloading the flag discards any unsaved toggle. Example: stored follow=false and
        // progress=120 gives setBrightness(120f), while stored follow=true gives -1f.
        followSystem = AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true);
        float brightness = followSystem ? -1 : AppPreferences.getInstance().getInt("prisario_brightness", BrightnessUtil.getBrightness(activity));
        BrightnessUtil.setBrightness(activity, brightness);
    }
}
