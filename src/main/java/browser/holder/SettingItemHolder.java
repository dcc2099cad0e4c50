/*
 * Base holder for settings rows. Each child view is looked up by id and may be missing from a
 * given layout, so every use is null-checked. bind stores the item, sets listeners and
 * visibilities, then calls applyTheme to colour views from the item's day or night values and
 * refresh to push the checked state, centre text and value image. Row taps and toggle changes are
 * forwarded to the item's performClick and performToggle, and refresh can be called alone after
 * the item changes.
 */
package browser.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.easyweb.browser.R;

import setting.SettingItem;
import theme.ThemeManager;
import app.browser2.SwitchTintHelper;

public abstract class SettingItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    protected View contentView;
    protected TextView topText;
    protected TextView centerText;
    protected SwitchCompat toggle;
    protected AppCompatImageView valueImage;
    protected View divider;
    protected SettingItem item;

    public SettingItemHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.content);
        topText = itemView.findViewById(R.id.start_top_text);
        centerText = itemView.findViewById(R.id.start_center_text);
        toggle = itemView.findViewById(R.id.switch_compat);
        valueImage = itemView.findViewById(R.id.value_image);
        divider = itemView.findViewById(R.id.line);
    }

    public void bind(SettingItem item) {
        this.item = item;

        if (contentView != null) {
            contentView.setClickable(true);
            contentView.setOnClickListener(this);
        }
        if (topText != null) {
            // Empty or null top text collapses the view with GONE.
            topText.setVisibility(TextUtils.isEmpty(item.getTopText()) ? View.GONE : View.VISIBLE);
            topText.setText(item.getTopText());
        }
        if (centerText != null) {
            // Only visibility is set here; the text itself is written by refresh, which bind calls
            // last.
            centerText.setVisibility(TextUtils.isEmpty(item.getCenterText()) ? View.GONE : View.VISIBLE);
        }
        if (toggle != null) {
            // A null checked value means the row has no switch; INVISIBLE keeps its space so rows
            // stay aligned.
            toggle.setVisibility(item.getChecked() == null ? View.INVISIBLE : View.VISIBLE);
            toggle.setClickable(true);
            toggle.setOnCheckedChangeListener(this);
        }
        if (valueImage != null) {
            valueImage.setVisibility(item.getValueImageRes() == null ? View.INVISIBLE : View.VISIBLE);
        }
        if (divider != null) {
            // Only item types 1 and 2 show the divider.
            if (item.getType() == 1 || item.getType() == 2) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }

        applyTheme();
        refresh();
    }

    public void applyTheme() {
        if (item != null) {
            int bgRes = ThemeManager.getInstance().loadNightMode()
                    ? item.getBackgroundResNight()
                    : item.getBackgroundRes();
            // Zero means no resource, and then the view keeps whatever background it already had,
            // possibly from a previously bound item.
            if (bgRes != 0) {
                itemView.setBackgroundResource(bgRes);
            }

            if (contentView != null) {
                int contentBg = ThemeManager.getInstance().loadNightMode()
                        ? item.getContentBackgroundNight()
                        : item.getContentBackground();
                // Unlike the row background, the content colour is always applied, with no zero
                // check.
                contentView.setBackgroundColor(contentBg);
            }
            if (topText != null) {
                int textColor = ThemeManager.getInstance().loadNightMode()
                        ? item.getTopTextColorNight()
                        : item.getTopTextColor();
                topText.setTextColor(textColor);
            }
            if (centerText != null) {
                int textColor = ThemeManager.getInstance().loadNightMode()
                        ? item.getCenterTextColorNight()
                        : item.getCenterTextColor();
                centerText.setTextColor(textColor);
            }
        }

        // Switch and divider tinting do not depend on the item, so they run even before bind.
        if (toggle != null) {
            SwitchTintHelper.tintSwitches(toggle);
        }
        if (divider != null) {
            divider.setBackgroundColor(SwitchTintHelper.getSwitchTrackColor());
        }
    }

    public void refresh() {
        if (item != null) {
            if (toggle != null && item.getChecked() != null) {
                // The listener is detached so that setChecked does not fire onCheckedChanged and
                // call performToggle a second time for a value the item already holds.
                toggle.setOnCheckedChangeListener(null);
                toggle.setChecked(item.getChecked());
                toggle.setOnCheckedChangeListener(this);
            }
            if (centerText != null) {
                centerText.setVisibility(TextUtils.isEmpty(item.getCenterText()) ? View.GONE : View.VISIBLE);
                centerText.setText(item.getCenterText());
            }
            if (valueImage != null) {
                // Null or 0 hides the image, since 0 is not a valid resource id for
                // setImageResource.
                if (item.getValueImageRes() == null || item.getValueImageRes() == 0) {
                    valueImage.setVisibility(View.INVISIBLE);
                } else {
                    valueImage.setVisibility(View.VISIBLE);
                    valueImage.setImageResource(item.getValueImageRes());
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (item != null) {
            // isChecked is ignored; the item flips its own state.
            item.performToggle();
        }
    }

    @Override
    public void onClick(View v) {
        if (item != null) {
            item.performClick();
        }
    }
}
