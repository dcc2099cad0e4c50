/*
 * Binds one local file row. bind re-tints only if night mode changed since the last refresh,
 * toggles the checkbox and menu for select mode, highlights the keyword in the file name and
 * writes the size and modified date underneath. Select mode and the checked list are set through
 * the setters before bind reads them. Row clicks, long clicks and menu taps go to one
 * RecyclerItemListener with the adapter position.
 */
package browser.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.browser2.BrowserUtils;
import app.browser2.ThemeDrawables;

import app.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;

import org.easyweb.browser.R;

import listener.RecyclerItemListener;

import theme.ThemeManager;

public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public final AppCompatCheckBox checkBox;
    public final TextView titleView;
    public final TextView desView;
    public final AppCompatImageView moreView;
    public File file;
    private boolean selectMode = false;
    private ArrayList<File> checkedFiles = null;
    public boolean nightMode;
    private final Activity activity;
    private final RecyclerItemListener listener;

    public FileHolder(Activity activity, View itemView, RecyclerItemListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;

        checkBox = itemView.findViewById(R.id.item_check);
        titleView = itemView.findViewById(R.id.item_title);
        desView = itemView.findViewById(R.id.item_des);
        moreView = itemView.findViewById(R.id.item_menu_more);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        moreView.setOnClickListener(this);

        nightMode = ThemeManager.getInstance().loadNightMode();
        // Forced, because nightMode was just loaded and the change check alone would never tint
        // the row at construction.
        refreshTheme(true);
    }

    @SuppressLint("SetTextI18n")
    public void bind(File file, String keyword) {
        refreshTheme(false);
        this.file = file;
        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        if (selectMode && checkedFiles != null) {
            // Matching uses File.equals, which compares abstract paths, so any checked File with
            // the same path marks the box.
            checkBox.setChecked(checkedFiles.contains(file));
        }

        if (TextUtils.isEmpty(keyword)) {
            titleView.setText(file.getName());
        } else {
            titleView.setText(BrowserUtils.highlightMatches(file.getName(), keyword));
        }

        // Reads size and date from the file system on each bind, for example "2.1 MB" followed by
        // two spaces and the formatted date. A missing file reports length 0 and lastModified 0.
        desView.setText(Formatter.formatFileSize(activity, file.length()) + "  " + DateUtil.formatDate(file.lastModified(), null));
        moreView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps nightMode current on every call, but re-tints the menu button, checkbox and row only
     * when forced or when the mode changed.
     */
    public void refreshTheme(boolean forced) {
        boolean changed = ThemeManager.getInstance().loadNightMode() != nightMode;
        nightMode = ThemeManager.getInstance().loadNightMode();
        // only re-tint when forced or the night mode has switched
        if (!forced && !changed) return;

        if (moreView != null) {
            if (ThemeManager.getInstance().loadNightMode()) {
                moreView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            } else {
                moreView.setColorFilter(0x66000000, PorterDuff.Mode.SRC_IN);
            }
        }

        if (checkBox != null) {
            ThemeDrawables.setCircleCheckBox(activity, checkBox, false);
        }
        ThemeManager.getInstance().applyTo(itemView);
    }

    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
    }

    public void setCheckedFiles(ArrayList<File> files) {
        this.checkedFiles = files;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false without a listener, so the long press is not consumed.
        return listener != null && listener.onItemLongClick(this, v, getAdapterPosition());
    }

}
