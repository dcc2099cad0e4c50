/*
 * Shows a date header in the history list, using the history item's title as the header text and
 * applying the theme once at construction.
 */
package browser.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.entity.UserHistoryItem;

import org.easyweb.browser.R;

import app.browser2.ThemeDrawables;

import theme.ThemeManager;

public class HistoryDateHolder extends RecyclerView.ViewHolder {
    private final TextView dateView;

    public HistoryDateHolder(View itemView) {
        super(itemView);

        dateView = itemView.findViewById(R.id.date);
        refreshTheme();
    }

    public void refreshTheme() {
        ThemeManager.getInstance().applyTo(itemView);
        ThemeDrawables.resetTextView(dateView);
        // Only a date view tagged with this value gets a translucent day or night text color after
        // the reset.
        if ("historyItemDate01".equals(dateView.getTag())) {
            dateView.setTextColor(ThemeManager.getInstance().loadNightMode() ? 0x99ffffff : 0x99000000);
        }
    }

    public void bind(UserHistoryItem item) {
        dateView.setText(item.getTitle());
    }

}
