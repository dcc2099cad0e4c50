/*
 * Shows a list of attachment image thumbnails, each with a remove control, and ends the list with
 * an add tile while there is room. setItems copies the given URIs into the adapter's own list and
 * appends the shared placeholder URI when fewer than five are present, then passes that list to
 * the base adapter. The holder's bind tells the add tile from a real attachment by comparing
 * against that placeholder instance, and loads real images with Glide.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.utils.ColorUtils;
import app.utils.DensityUtils;
import theme.ThemeManager;

import com.android.ijoysoftlib.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

public class AttachmentAdapter extends ItemListAdapter<Uri, AttachmentAdapter.AttachmentViewHolder> {
    public static class AttachmentViewHolder extends ItemListAdapter.ItemListViewHolder<Uri> {
        private final ImageView imageView;
        private final View removeButton;
        private final ImageView addButton;
        public AttachmentViewHolder(ItemListAdapter<Uri, ? extends ItemListAdapter.ItemListViewHolder<Uri>> itemListener,
                                    View view) {
            super(itemListener, view);
            imageView = view.findViewById(R.id.item_image);
            removeButton = view.findViewById(R.id.item_remove);
            addButton = view.findViewById(R.id.item_add);
            // Row clicks are cleared, so only the remove and add controls respond; both use the
            // holder as their click listener.
            view.setOnClickListener(null);
            removeButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
            int dp6 = DensityUtils.dp2px(view.getContext(), 6.0f);
            boolean night = ThemeManager.getInstance().loadNightMode();
            int color_from = !night ? 0x0D000000 : 0x0DFFFFFF;
            int color_to = !night ? 0x26000000 : 0x33FFFFFF;
            addButton.setBackground(ColorUtils.createRoundRectDrawable(color_from, color_to, dp6));
        }

        /**
         * Glide refuses to start a load for an activity that is already destroyed, so bind checks
         * this first; contexts that are not a BaseActivity are treated as alive.
         */
        private boolean isActivityDestroyed(Context context) {
            if(context instanceof BaseActivity) {
                return ((BaseActivity)context).isDestroyed();
            }
            return false;
        }

        @Override
        public void recycle() {
        }

        @Override
        public void bind(Uri uri) {
            // This is an identity test, so only the exact Uri.EMPTY instance is drawn as the add
            // button; every other URI is loaded as an image with a remove control.
            if(uri == placeholder) {
                imageView.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                addButton.setColorFilter(ThemeManager.getInstance().loadNightMode() ? 0x99FFFFFF : 0x2E000000);
            } else {
                Context context = imageView.getContext();
                if(!isActivityDestroyed(context)) {
                    com.bumptech.glide.Glide.with(context).load(uri).into(imageView);
                }
                imageView.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
        }
    }

    public static final Uri placeholder = Uri.EMPTY;
    private final List<Uri> uris = new ArrayList<>();

    public AttachmentAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public void setItems(List<Uri> items) {
        uris.clear();
        if(items != null) uris.addAll(items);
        // The add tile appears only while there is room: 3 URIs give 4 entries ending in the
        // placeholder, while 5 or more URIs give no placeholder.
        if(uris.size() < 5) uris.add(placeholder);
        super.setItems(uris);
    }

    @NonNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(this, inflater.inflate(R.layout.activity_feedback_attachment_item, parent, false));
    }
}
