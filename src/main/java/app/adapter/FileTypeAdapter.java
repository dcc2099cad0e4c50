/*
 * Lists file-type filters, each drawn as a rounded tile with a type-specific icon, label, stroke
 * and background, and tracks at most one selected tile. The holder's bind reads the type string at
 * its position and the adapter's selectedPosition. A selected tile gets a solid background with
 * white content, and any other tile gets a clickable selector with theme-coloured text. Taps go
 * from the tile container to the RecyclerItemListener with the holder and its current adapter
 * position. toggleSelection only changes the stored index, so the rows must be rebound for a
 * change to show.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.view.roundcorners.RoundLinearLayout;

import listener.RecyclerItemListener;
import theme.ThemeManager;

import java.util.List;

import org.easyweb.browser.R;

public class FileTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * It is a non-static inner class, so bind can read the adapter's types list, selection index,
     * activity and listener directly.
     */
    public class FileTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundLinearLayout container;
        ImageView icon;
        TextView label;
        public FileTypeViewHolder(final View view) {
            super(view);
            this.container = (RoundLinearLayout) view.findViewById(R.id.download_type_layout);
            this.icon = (ImageView) view.findViewById(R.id.download_type_icon);
            this.label = (TextView) view.findViewById(R.id.download_type_text);
            this.container.setOnClickListener(this);
        }

        public void bind(int position) {
            String type = types.get(position);
            int textColor;

            // Only the seven type strings below are handled. Each branch sets a background, stroke
            // colour, icon and label for its type. The plain colour is the background when the
            // tile is selected, a selector drawable is used otherwise, and the stroke uses the
            // same colour in both states.
            switch (type) {
                case "pdf":
                    if (FileTypeAdapter.this.selectedPosition == position) {
                        this.container.setBackgroundResource(R.color.pdf_type_bg);
                    } else {
                        this.container.setBackgroundResource(R.drawable.selector_pdf_type_click_bg);
                    }
                    container.setStrokeColor(FileTypeAdapter.this.activity.getResources().getColor(R.color.pdf_type_bg));
                    this.icon.setImageResource(R.drawable.vector_pdf_type);
                    this.label.setText(R.string.pdf);
                    break;
                case "application/vnd.android.package-archive":
                    if (FileTypeAdapter.this.selectedPosition == position) {
                        this.container.setBackgroundResource(R.color.apk_type_bg);
                    } else {
                        this.container.setBackgroundResource(R.drawable.selector_apk_type_click_bg);
                    }
                    container.setStrokeColor(FileTypeAdapter.this.activity.getResources().getColor(R.color.apk_type_bg));
                    this.icon.setImageResource(R.drawable.vector_apk_type);
                    this.label.setText(R.string.apk);
                    break;
                case "text":
                    if (FileTypeAdapter.this.selectedPosition == position) {
                        this.container.setBackgroundResource(R.color.txt_type_bg);
                    } else {
                        this.container.setBackgroundResource(R.drawable.selector_txt_type_click_bg);
                    }
                    container.setStrokeColor(FileTypeAdapter.this.activity.getResources().getColor(R.color.txt_type_bg));
                    this.icon.setImageResource(R.drawable.vector_txt_type);
                    this.label.setText(R.string.txt);
                    break;
                case "image":
                    if (FileTypeAdapter.this.selectedPosition == position) {
                        this.container.setBackgroundResource(R.color.image_type_bg);
                    } else {
                        this.container.setBackgroundResource(R.drawable.selector_image_type_click_bg);
                    }
                    container.setStrokeColor(FileTypeAdapter.this.activity.getResources().getColor(R.color.image_type_bg));
                    this.icon.setImageResource(R.drawable.vector_image_type);
                    this.label.setText(R.string.image);
                    break;
                case "audio":
                    if (FileTypeAdapter.this.selectedPosition == position) {
                        this.container.setBackgroundResource(R.color.audio_type_bg);
                    } else {
                        this.container.setBackgroundResource(R.drawable.selector_audio_type_click_bg);
                    }
                    container.setStrokeColor(FileTypeAdapter.this.activity.getResources().getColor(R.color.audio_type_bg));
                    this.icon.setImageResource(R.drawable.vector_audio_type);
                    this.label.setText(R.string.audio);
                    break;
                case "video":
                    if (FileTypeAdapter.this.selectedPosition == position) {
                        this.container.setBackgroundResource(R.color.video_type_bg);
                    } else {
                        this.container.setBackgroundResource(R.drawable.selector_video_type_click_bg);
                    }
                    container.setStrokeColor(FileTypeAdapter.this.activity.getResources().getColor(R.color.video_type_bg));
                    this.icon.setImageResource(R.drawable.vector_video_type);
                    this.label.setText(R.string.video);
                    break;
                case "other":
                    if (FileTypeAdapter.this.selectedPosition == position) {
                        this.container.setBackgroundResource(R.color.other_type_bg);
                    } else {
                        this.container.setBackgroundResource(R.drawable.selector_other_type_click_bg);
                    }
                    container.setStrokeColor(FileTypeAdapter.this.activity.getResources().getColor(R.color.other_type_bg));
                    this.icon.setImageResource(R.drawable.vector_other_type);
                    this.label.setText(R.string.other);
                    break;
            }
            // Selection overrides the per-type look. The selected tile gets white text and a white
            // tint on its icon. Other tiles get black or white text depending on night mode and
            // lose any tint left from an earlier selected bind of this recycled holder.
            if (FileTypeAdapter.this.selectedPosition == position) {
                textColor = Color.WHITE;
                this.label.setTextColor(textColor);
                this.icon.setColorFilter(textColor);
            } else {
                textColor = ThemeManager.getInstance().loadNightMode() ? Color.WHITE : Color.BLACK;
                this.label.setTextColor(textColor);
                this.icon.clearColorFilter();
            }
        }

        /**
         * Uses the holder's current adapter position, so this is only meaningful while the holder
         * is bound; NO_POSITION (-1) does not index the list.
         */
        public String getType() {
            return FileTypeAdapter.this.types.get(getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            if (FileTypeAdapter.this.listener != null) {
                // Passes getAdapterPosition rather than the position given to bind, so the index
                // stays correct after items move. The listener is optional, and taps are ignored
                // while it is null.
                FileTypeAdapter.this.listener.onItemClick(this, v, getAdapterPosition());
            }
        }
    }
    private final Activity activity;
    private final List<String> types;
    private final RecyclerItemListener listener;
    /**
     * -1 means no tile is selected; any other value is an index into types.
     */
    private int selectedPosition = -1;

    public FileTypeAdapter(Activity activity, List<String> types, RecyclerItemListener listener) {
        this.activity = activity;
        this.types = types;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.types.size();
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Works as a single-choice toggle: with 2 selected, toggleSelection(2) clears the selection to
     * -1, and toggleSelection(4) moves it to 4. Nothing is notified here, so the caller must
     * refresh the affected rows.
     */
    public void toggleSelection(int position) {
        if (this.selectedPosition == position) {
            this.selectedPosition = -1;
        } else {
            this.selectedPosition = position;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FileTypeViewHolder) holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.item_file_type, parent, false);
        return new FileTypeViewHolder(view);
    }
}
