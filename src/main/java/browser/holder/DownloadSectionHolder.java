/*
 * Shows a section header in the download list, themed once at construction, with its title chosen
 * by the fixed type.
 */
package browser.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.easyweb.browser.R;

import theme.ThemeManager;

public class DownloadSectionHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    private final int type;

    public DownloadSectionHolder(View itemView, int type) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        this.type = type;
        ThemeManager.getInstance().applyTo(itemView);
    }

    public void bind() {
        // Type 0 gets the downloading title and type 1 the downloaded title. Any other type leaves
        // the text unchanged.
        switch (type) {
            case 0:
                titleView.setText(R.string.downloading);
                break;
            case 1:
                titleView.setText(R.string.downloaded2);
                break;
        }
    }
}
