/*
 * Shows a bottom sheet of single-choice options, each drawn as a row with a checkbox, with an
 * optional title, message and buttons. The options and the preselected index come from the
 * fragment arguments set in newInstance, while the title, button texts and listener are chained
 * setters that must be called before the sheet content is built. The atomic selection holds the
 * chosen index, with -1 meaning none. Row taps update it and report it at once through
 * onItemClick, and the buttons report it when pressed.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import app.utils.CollectionUtils;
import app.utils.DensityUtils;
import app.utils.Logger;
import app.browser2.BrowserUtils2;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.easyweb.browser.R;

import app.callback.MenuButtonListener;
import app.callback.MenuCallback;

public class MenuListBottomDialog extends BaseBottomSheetDialog implements MenuCallback, View.OnClickListener {
    private String title;
    private String message;
    private ArrayList<String> options;
    /**
     * Starts at -1 and becomes the preselected index during content creation, then the tapped
     * row's index; every listener callback reads this value.
     */
    private final AtomicInteger selection = new AtomicInteger(-1);
    private String positiveText;
    private String negativeText;
    private String neutralText;
    private MenuButtonListener listener;
    /**
     * Read from the arguments in createSheetContent; -1 when no index was supplied, so no row
     * starts checked.
     */
    private int initialIndex = -1;

    /**
     * Packs the options and the selected index into fragment arguments; pass -1 for no
     * preselection.
     */
    public static MenuListBottomDialog newInstance(ArrayList<String> options, int selectedIndex) {
        MenuListBottomDialog dialog = new MenuListBottomDialog();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("menu_options", options);
        arguments.putInt("menu_selected_index", selectedIndex);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    protected View createSheetContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_bottom_menu_list, null);
        boolean hasHeaderContent = false;
        if (getArguments() != null) {
            options = getArguments().getStringArrayList("menu_options");
            initialIndex = getArguments().getInt("menu_selected_index", -1);
        }
        if (!TextUtils.isEmpty(title)) {
            hasHeaderContent = true;
            TextView titleView = contentView.findViewById(R.id.bottom_menu_list_title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(message)) {
            hasHeaderContent = true;
            TextView messageView = contentView.findViewById(R.id.bottom_menu_list_msg);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        // When a title or message is shown, the top padding becomes 24 dp; with neither, the
        // layout's own padding is kept.
        if (hasHeaderContent) {
            contentView.setPadding(contentView.getPaddingStart(), DensityUtils.dp2px(contentView.getContext(), 24.0F), contentView.getPaddingEnd(), contentView.getPaddingBottom());
        }
        if (!CollectionUtils.isEmpty(options)) {
            final LinearLayout listLayout = new LinearLayout(inflater.getContext());
            listLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            listLayout.setOrientation(LinearLayout.VERTICAL);
            // One shared listener serves every row. It walks all rows, unchecks any checked box
            // and checks the box of the row that was tapped, so exactly that one ends up checked.
            // Rows are matched by view identity, not by their tag. If no row matched, the index
            // stays at 0.
            View.OnClickListener itemClickListener = new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    int selectedItemIndex = 0;
                    for (int i = 0; i < listLayout.getChildCount(); i++) {
                        try {
                            LinearLayout itemLayout = (LinearLayout) listLayout.getChildAt(i);
                            AppCompatCheckBox checkBox = (AppCompatCheckBox) itemLayout.getChildAt(0);
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                            }
                            if (view.equals(listLayout.getChildAt(i))) {
                                selectedItemIndex = i;
                                checkBox.setChecked(true);
                            }
                        } catch (Exception e) {
                            Logger.d("MenuListBottomDialog", e);
                        }
                    }
                    selection.set(selectedItemIndex);
                    if (listener != null) {
                        listener.onItemClick(MenuListBottomDialog.this, selectedItemIndex);
                    }
                }
            };
            for (int i2 = 0; i2 < options.size(); i2++) {
                // Each row comes from the downloader item layout, whose first child is the
                // checkbox and second is the label; the casts below depend on that order.
                LinearLayout itemLayout = (LinearLayout) View.inflate(inflater.getContext(), R.layout.layout_downloader_item, null);
                itemLayout.setTag(i2);
                itemLayout.setOnClickListener(itemClickListener);
                TextView itemTextView = (AppCompatTextView) itemLayout.getChildAt(1);
                AppCompatCheckBox checkBox = (AppCompatCheckBox) itemLayout.getChildAt(0);
                itemTextView.setTextColor(ThemeManager.getInstance().getTitleColor());
                BrowserUtils2.tintCheckBox(checkBox);
                itemTextView.setText(options.get(i2));
                checkBox.setChecked(i2 == initialIndex);
                // The preselected row is also the selection the buttons report until a row is tapped.
                if (i2 == initialIndex) selection.set(i2);
                // The checkbox does not take taps itself, so a tap anywhere on the row reaches the
                // row listener and keeps the boxes in step with selection.
                checkBox.setClickable(false);
                listLayout.addView(itemLayout);
            }
            ScrollView scrollContentView = contentView.findViewById(R.id.bottom_menu_list_content_view);
            scrollContentView.removeAllViews();
            scrollContentView.addView(listLayout);
            scrollContentView.setVisibility(View.VISIBLE);
        }
        boolean showButtonsBar = false;
        // Each button is shown only when its text is non-empty, and the button bar appears if at
        // least one is shown.
        if (!TextUtils.isEmpty(negativeText)) {
            showButtonsBar = true;
            TextView negativeButtonView = contentView.findViewById(R.id.bottom_menu_list_negative);
            negativeButtonView.setText(negativeText);
            negativeButtonView.setOnClickListener(this);
            BrowserUtils2.applyTextStyle(negativeButtonView);
            negativeButtonView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(neutralText)) {
            showButtonsBar = true;
            TextView neutralView = contentView.findViewById(R.id.bottom_menu_list_neutral);
            neutralView.setText(neutralText);
            neutralView.setOnClickListener(this);
            BrowserUtils2.applyAccentTextStyle(neutralView);
            neutralView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            showButtonsBar = true;
            TextView positiveButtonView = contentView.findViewById(R.id.bottom_menu_list_positive);
            positiveButtonView.setText(positiveText);
            positiveButtonView.setOnClickListener(this);
            BrowserUtils2.applyWhiteTextStyle(positiveButtonView);
            positiveButtonView.setVisibility(View.VISIBLE);
        }
        if (showButtonsBar) {
            contentView.findViewById(R.id.bottom_menu_list_button_container).setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    public MenuListBottomDialog setListener(MenuButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public MenuListBottomDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public MenuListBottomDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public MenuListBottomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The negative button reports the current selection even when it is -1.
        if (id == R.id.bottom_menu_list_negative) {
            dismiss();
            if (listener != null) {
                listener.onNegativeClick(selection.get());
            }
        } else if (id == R.id.bottom_menu_list_neutral) {
        } else if (id == R.id.bottom_menu_list_positive) {
            dismiss();
            // With no row checked, confirming changes nothing.
            if (listener != null && selection.get() >= 0) {
                listener.onPositiveClick(selection.get());
            }
        }
    }
}
