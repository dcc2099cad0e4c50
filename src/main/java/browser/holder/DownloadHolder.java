/*
 * Binds one download row, turning a DownloadInfo's status, sizes, speed and MIME type into the
 * row's icon, text lines and progress control. bind first calls refreshTheme(false), which
 * re-tints only if night mode changed since the holder last checked, and then fills every view.
 * Select mode and the checked list must be set through the setters before bind. highlightTitle
 * rewrites only the title and reads the item stored by the last bind. Clicks on the row, the
 * progress control and the menu button go to one RecyclerItemListener with the adapter position.
 */
package browser.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.browser2.BrowserHelper;
import app.browser2.BrowserUtils;
import app.browser2.BrowserUtils2;
import app.browser2.MimeTypeUtils;
import app.browser2.ThemeDrawables;

import app.format.DownloadStatusText;

import com.prisario.browser.view.DownloadProgress;
import com.lzy.okserver.model.ProgressExtra1;

import java.io.Serializable;
import java.util.ArrayList;

import model.DownloadInfo;

import org.easyweb.browser.R;

import listener.RecyclerItemListener;

import theme.ThemeManager;

public class DownloadHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public final AppCompatCheckBox checkBox;
    public final ImageView iconView;
    public final View dotView;
    public final TextView titleView;
    public final TextView speedView;
    public final View lineView;
    public final TextView totalSizeView;
    public final DownloadProgress progressView;
    public final AppCompatImageView moreView;
    public final TextView dateView;
    public DownloadInfo item;

    private boolean selectMode = false;
    private ArrayList<DownloadInfo> checkedItems = null;
    private String filterKeyword;
    private final Activity activity;
    private final RecyclerItemListener listener;
    /**
     * Night mode as seen at the last theme refresh. refreshTheme compares against it to detect a
     * switch.
     */
    public boolean nightMode;

    public DownloadHolder(Activity activity, View itemView, RecyclerItemListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;

        checkBox = itemView.findViewById(R.id.item_check);
        iconView = itemView.findViewById(R.id.item_icon);
        dotView = itemView.findViewById(R.id.item_dot);
        titleView = itemView.findViewById(R.id.item_title);
        speedView = itemView.findViewById(R.id.item_speed);
        lineView = itemView.findViewById(R.id.item_line);
        totalSizeView = itemView.findViewById(R.id.item_total_size);
        progressView = itemView.findViewById(R.id.item_progress);
        moreView = itemView.findViewById(R.id.item_menu_more);
        dateView = itemView.findViewById(R.id.item_date);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        progressView.setOnClickListener(this);
        moreView.setOnClickListener(this);

        nightMode = ThemeManager.getInstance().loadNightMode();
        // Forced, because nightMode was just read and the change check alone would skip this first
        // tint.
        refreshTheme(true);
    }

    @SuppressLint("SetTextI18n")
    public void bind(DownloadInfo item) {
        refreshTheme(false);
        this.item = item;
        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        if (selectMode && checkedItems != null) {
            checkBox.setChecked(checkedItems.contains(item));
        }

        Serializable object = item.extra;
        // Starts from a wildcard MIME type, takes the stored one when the extra is a
        // ProgressExtra1, and lets guessMimeType refine it with the file name.
        String mime = "*/*";
        if (object instanceof ProgressExtra1) {
            mime = ((ProgressExtra1) object).mMimeType;
        }
        mime = MimeTypeUtils.guessMimeType(mime, item.fileName);

        // A finished download (status 5) gets its thumbnail from the local file path. Every other
        // status uses the download URL.
        if (item.status == 5) {
            MimeTypeUtils.loadFileThumbnail(activity, iconView, mime, item.filePath);
        } else {
            MimeTypeUtils.loadFileThumbnail(activity, iconView, mime, item.url);
        }

        if (object instanceof ProgressExtra1) {
            ProgressExtra1 progressExtra1 = (ProgressExtra1) object;
            // The dot shows only on finished downloads whose file has not been opened. When the
            // extra is not a ProgressExtra1, the dot keeps the visibility from the previous
            // binding.
            dotView.setVisibility(item.status == 5 && progressExtra1.isOpenedFile == 0 ? View.VISIBLE : View.GONE);
        }

        titleView.setText(item.fileName);

        // Both sizes come from Android's Formatter, so a paused or active row reads like "1.5
        // MB/10 MB".
        String downloadSize = Formatter.formatFileSize(activity, item.currentSize);
        String totalSize = Formatter.formatFileSize(activity, item.totalSize);
        // status: 0 and 3 paused, 1 waiting, 2 downloading, 4 error, 5 finished
        dateView.setVisibility(View.GONE);
        switch (item.status) {
            case 0:
            case 3:
                speedView.setTextColor(ThemeManager.getInstance().getTertiaryTextColor());
                speedView.setVisibility(View.VISIBLE);
                speedView.setText(R.string.paused);
                lineView.setVisibility(View.VISIBLE);
                totalSizeView.setVisibility(View.VISIBLE);
                totalSizeView.setText(downloadSize + "/" + totalSize);
                progressView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
                // Statuses 0 and 3 both put the progress control in state 3.
                progressView.setState(3);
                break;
            case 1:
                speedView.setTextColor(ThemeManager.getInstance().getTertiaryTextColor());
                speedView.setVisibility(View.VISIBLE);
                speedView.setText(R.string.waiting_to_download);
                lineView.setVisibility(View.GONE);
                totalSizeView.setVisibility(View.GONE);
                progressView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
                progressView.setState(1);
                break;
            case 2:
                // While downloading, the speed text takes the browser's default background color
                // and the progress control gets the current fraction.
                speedView.setTextColor(BrowserHelper.getDefaultBackgroundColor());
                speedView.setVisibility(View.VISIBLE);
                speedView.setText(DownloadStatusText.format(item.speed));
                lineView.setVisibility(View.VISIBLE);
                totalSizeView.setVisibility(View.VISIBLE);
                totalSizeView.setText(downloadSize + "/" + totalSize);
                progressView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
                progressView.setState(2);
                progressView.setProgress(item.fraction);
                break;
            case 4:
                speedView.setTextColor(0xffde2424);
                speedView.setVisibility(View.VISIBLE);
                speedView.setText(R.string.error);
                lineView.setVisibility(View.GONE);
                totalSizeView.setVisibility(View.GONE);
                progressView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
                progressView.setState(4);
                break;
            case 5:
                speedView.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                totalSizeView.setVisibility(View.VISIBLE);
                totalSizeView.setText(totalSize);
                // A finished row shows only the total size and the date. The progress control is
                // hidden even outside select mode.
                progressView.setVisibility(View.GONE);
                progressView.setState(5);

                dateView.setVisibility(View.VISIBLE);
                dateView.setText(BrowserUtils2.formatDate(item.date));

                break;
        }
        moreView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores the current night mode on every call, then returns early unless forced or the mode
     * changed. Example: with nightMode false and the theme now in night mode, the next call
     * re-tints and stores true, and later calls return at once.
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

    /**
     * Needs a prior bind because it reads item. An empty or null keyword restores the plain file
     * name.
     */
    public void highlightTitle(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            titleView.setText(item.fileName);
        } else {
            titleView.setText(BrowserUtils.highlightMatches(item.fileName, keyword));
        }
    }

    public void setCheckedItems(ArrayList<DownloadInfo> items) {
        this.checkedItems = items;
    }

    public void setFilterKeyword(String keyword) {
        filterKeyword = keyword;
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
