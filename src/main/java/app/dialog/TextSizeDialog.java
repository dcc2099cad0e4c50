/*
 * Lets the user pick a web text size as a percentage on a seek bar, previewing it live and saving
 * it only on the positive button. Size and seek progress map as size = progress * 5 + 50, so
 * progress 10 is 100% and progress 20 is 150%. The preview text size follows (progress - 10) * 7 /
 * 10 + 17 sp in integer arithmetic. Confirming notifies the listener and then writes WebPrefs;
 * both buttons dismiss.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.browser2.BrowserUtils2;

import app.utils.DensityUtils;

import app.utils.DimensionUtils;

import com.prisario.browser.util.DrawableUtil;

import org.easyweb.browser.R;

import app.prefs.WebPrefs;

import theme.ThemeManager;

public class TextSizeDialog extends BaseBottomSheetDialog implements View.OnClickListener {
    private int seekProgress;
    private int currentSize;
    private AppCompatSeekBar seekBar;
    private TextView contentText;
    private TextView percentText;
    private TextSizeListener listener;

    public TextSizeDialog() {
        currentSize = WebPrefs.getInstance().getTextSize();
        // Inverse of the size mapping with integer division: 100 gives 10, while a stored 52 gives
        // 0, so confirming without moving the bar saves 50.
        seekProgress = (currentSize - 50) / 5;
    }

    @Override
    protected void onThemeChanged(boolean isDark) {
        if (contentText != null) {
            ViewGroup.LayoutParams params = contentText.getLayoutParams();
            // The preview box is 90dp tall under a dark theme and 140dp otherwise.
            params.height = DensityUtils.dp2px(activity, isDark ? 90.0F : 140.0F);
            contentText.setLayoutParams(params);
        }
    }

    @Override
    protected View createSheetContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.slide_style_text_size_dialog, null);
        contentText = contentView.findViewById(R.id.tv_content);
        percentText = contentView.findViewById(R.id.tv_percent);
        seekBar = contentView.findViewById(R.id.seekbar);
        if (ThemeManager.getInstance().loadNightMode()) {
            seekBar.setProgressDrawable(DrawableUtil.getDrawable(activity, R.drawable.brightness_dialog_progress_night_drawable));
            seekBar.setThumb(DrawableUtil.getDrawable(activity, R.drawable.brightness_dialog_thumb_night_drawable));
        } else {
            seekBar.setProgressDrawable(DrawableUtil.getDrawable(activity, R.drawable.brightness_dialog_progress_day_drawable_default));
            seekBar.setThumb(DrawableUtil.getDrawable(activity, R.drawable.brightness_dialog_thumb_day_drawable_default));
        }
        contentText.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.text_size_dialog_content_night_bg : R.drawable.text_size_dialog_content_day_bg);
        // Integer math happens before the float cast: progress 10 gives 17sp, 0 gives 10sp, 20
        // gives 24sp, and 3 gives 13 because -49 / 10 truncates to -4.
        contentText.setTextSize((float) ((((seekProgress - 10) * 7) / 10) + 17));
        percentText.setText(String.format(activity.getString(R.string.percent), Integer.valueOf(currentSize)));
        seekBar.setProgress(seekProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                contentText.setTextSize((((progress - 10) * 7) / 10) + 17);
                // The label shows the percentage the current progress maps to, not the saved
                // value.
                percentText.setText(String.format(activity.getString(R.string.percent),
                        Integer.valueOf((seekBar.getProgress() * 5) + 50)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Sizes the preview box once for the current theme, after the view exists.
        onThemeChanged(DimensionUtils.isDarkTheme(activity));

        TextView cancelText = contentView.findViewById(R.id.common_dialog_negative);
        cancelText.setOnClickListener(this);
        TextView okText = contentView.findViewById(R.id.common_dialog_positive);
        okText.setOnClickListener(this);

        BrowserUtils2.applyTextStyle(cancelText);
        BrowserUtils2.applyWhiteTextStyle(okText);

        ThemeManager.getInstance().applyTo(contentView);
        return contentView;
    }

    public void setListener(TextSizeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_dialog_positive) {
            // Recomputes the size from the bar so the saved value matches the shown percentage;
            // the listener runs before the preference is written.
            currentSize = (seekBar.getProgress() * 5) + 50;
            seekProgress = seekBar.getProgress();
            if (listener != null) {
                listener.onSizeChanged(currentSize);
            }
            WebPrefs.getInstance().setTextSize(currentSize);
        }
        dismiss();
    }

    public interface TextSizeListener {
        void onSizeChanged(int size);
    }
}
