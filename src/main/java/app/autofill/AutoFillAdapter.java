package app.autofill;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.autofill.entity.AutoFillEntity;

import app.function.ItemClickListener;

import app.lang.DefaultArgsMarker;

import java.util.List;

import org.easyweb.browser.R;

import app.data.TabData;

import theme.ThemeManager;

import app.collection.CollectionUtilsKt;

/**
 * Lists autofill entries in a dialog or popup layout and reports taps through onItemClick.
 */
public final class AutoFillAdapter extends RecyclerView.Adapter {
   private final ItemClickListener<AutoFillEntity, TabData> onItemClick;
   private List<AutoFillEntity> items;
   private final boolean dialogMode;

   public AutoFillAdapter(List<AutoFillEntity> items, boolean dialogMode, ItemClickListener<? super AutoFillEntity, TabData> onItemClick) {
      super();
      this.onItemClick = (ItemClickListener<AutoFillEntity, TabData>) onItemClick;
      this.items = items;
      this.dialogMode = dialogMode;
   }

   public final List<AutoFillEntity> getItems() {
      return this.items;
   }

   /**
    * Keeps the given list itself, not a copy, and later changes to it show only after another
    * notify.
    */
   public final void setItems(List<AutoFillEntity> newItems) {
      this.items = newItems;
      this.notifyDataSetChanged();
   }

   @Override
   public AutoFillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Both layouts must contain a TextView with id title, since bind looks it up and casts it.
      if (this.dialogMode) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_fill_text_dialog, parent, false);
         return new AutoFillViewHolder(view, this.onItemClick);
      } else {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_fill_text_popup, parent, false);
         return new AutoFillViewHolder(view, this.onItemClick);
      }
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   public void onBindViewHolder(AutoFillViewHolder holder, int position) {
      holder.bind(this.items.get(position));
   }

   public void onBindViewHolder(AutoFillViewHolder holder, int position, List<? extends Object> payloads) {
      // Empty payloads take the default path, which calls the two-argument bind. Any payload only
      // reapplies the theme and leaves the text and listener as they are.
      if (payloads.isEmpty()) {
         super.onBindViewHolder(holder, position, (List) payloads);
      } else {
         holder.applyTheme();
      }

   }

   /**
    * The default listener ignores the entity and returns TabData.INSTANCE.
    */
   private static final TabData defaultItemClick(AutoFillEntity it) {
      return TabData.INSTANCE;
   }

   // Default-argument constructor: mask bit 1 = empty list, bit 2 = popup mode, bit 4 = click does nothing
   public AutoFillAdapter(List items, boolean dialogMode, ItemClickListener onItemClick, int defaultsMask, DefaultArgsMarker marker) {
      // The marker is never read; it only keeps this signature apart from the three-argument one.
      this((defaultsMask & 1) != 0 ? CollectionUtilsKt.emptyList() : items,
            (defaultsMask & 2) != 0 ? false : dialogMode,
            (defaultsMask & 4) != 0 ? (ItemClickListener<AutoFillEntity, TabData>) AutoFillAdapter::defaultItemClick : onItemClick);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.onBindViewHolder((AutoFillViewHolder) holder, position);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
      this.onBindViewHolder((AutoFillViewHolder) holder, position, payloads);
   }

   public static final class AutoFillViewHolder extends RecyclerView.ViewHolder {
      private final ItemClickListener<AutoFillEntity, TabData> onItemClick;

      public AutoFillViewHolder(View itemView, ItemClickListener<? super AutoFillEntity, TabData> onItemClick) {
         super(itemView);
         this.onItemClick = (ItemClickListener<AutoFillEntity, TabData>) onItemClick;
      }

      private static final void onItemClicked(AutoFillViewHolder holder, AutoFillEntity entity, View view) {
         holder.onItemClick.invoke(entity);
      }

      public final void bind(AutoFillEntity item) {
         ((TextView) this.itemView.findViewById(R.id.title)).setText(item.getFillTitle());
         AutoFillViewHolder holder = this;
         // Set on every bind so a recycled holder reports the entity it now shows, not an earlier
         // one.
         this.itemView.setOnClickListener(view -> onItemClicked(holder, item, view));
         this.applyTheme();
      }

      public final void applyTheme() {
         ThemeManager.getInstance().applyTo(this.itemView);
      }
   }
}
