/*
 * RecyclerView adapter listing AutoFillEntity titles. It inflates the dialog row layout or the
 * popup row layout according to dialogMode, which is fixed at construction. Each row click passes
 * the bound entity to onItemClick. A rebind with a non-empty payload only reapplies the theme. The
 * raw Adapter overrides cast their holder and forward to the typed overloads. The mask constructor
 * fills in Kotlin-style default arguments.
 */
package app.autofill;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.autofill.entity.AutoFillEntity;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import org.easyweb.browser.R;

import kotlin.Unit;

import theme.ThemeManager;

import kotlin.collections.CollectionsKt;

public final class AutoFillAdapter extends RecyclerView.Adapter {
   private final Function1<AutoFillEntity, Unit> onItemClick;
   /**
    * setItems stores the given list reference itself, and getItems returns that same reference.
    */
   private List<AutoFillEntity> items;
   private final boolean dialogMode;

   public AutoFillAdapter(List<AutoFillEntity> items, boolean dialogMode, Function1<? super AutoFillEntity, Unit> onItemClick) {
      super();
      this.onItemClick = (Function1<AutoFillEntity, Unit>) onItemClick;
      this.items = items;
      this.dialogMode = dialogMode;
   }

   public final List<AutoFillEntity> getItems() {
      return this.items;
   }

   /**
    * Notifies a full data change with no diffing, so every visible row rebinds.
    */
   public final void setItems(List<AutoFillEntity> newItems) {
      this.items = newItems;
      this.notifyDataSetChanged();
   }

   @Override
   public AutoFillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Both branches build the same holder type; only the row layout differs.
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

   /**
    * An empty payload goes to super, whose RecyclerView default calls onBindViewHolder(holder,
    * position). That reaches the raw override below and then the typed full bind. A non-empty
    * payload keeps the old text and click listener and only reapplies the theme.
    */
   public void onBindViewHolder(AutoFillViewHolder holder, int position, List<? extends Object> payloads) {
      if (payloads.isEmpty()) {
         super.onBindViewHolder(holder, position, (List) payloads);
      } else {
         holder.applyTheme();
      }

   }

   /**
    * The default listener ignores the entity and returns Unit.INSTANCE.
    */
   private static final Unit defaultItemClick(AutoFillEntity it) {
      return Unit.INSTANCE;
   }

   // Default-argument constructor: mask bit 1 = empty list, bit 2 = popup mode, bit 4 = click does nothing
   public AutoFillAdapter(List items, boolean dialogMode, Function1 onItemClick, int defaultsMask, DefaultConstructorMarker marker) {
      // For example, mask 7 ignores all three arguments and gives an empty list, popup mode and a
      // listener that does nothing. Mask 0 uses the arguments as passed.
      this((defaultsMask & 1) != 0 ? CollectionsKt.emptyList() : items,
            (defaultsMask & 2) != 0 ? false : dialogMode,
            (defaultsMask & 4) != 0 ? (Function1<AutoFillEntity, Unit>) AutoFillAdapter::defaultItemClick : onItemClick);
   }

   /**
    * The class extends the raw Adapter, so this override receives a plain ViewHolder and casts it.
    * Every holder comes from onCreateViewHolder, so the cast matches.
    */
   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.onBindViewHolder((AutoFillViewHolder) holder, position);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
      this.onBindViewHolder((AutoFillViewHolder) holder, position, payloads);
   }

   /**
    * Static holder that keeps its own reference to the listener rather than to the adapter.
    */
   public static final class AutoFillViewHolder extends RecyclerView.ViewHolder {
      private final Function1<AutoFillEntity, Unit> onItemClick;

      public AutoFillViewHolder(View itemView, Function1<? super AutoFillEntity, Unit> onItemClick) {
         super(itemView);
         this.onItemClick = (Function1<AutoFillEntity, Unit>) onItemClick;
      }

      private static final void onItemClicked(AutoFillViewHolder holder, AutoFillEntity entity, View view) {
         holder.onItemClick.invoke(entity);
      }

      public final void bind(AutoFillEntity item) {
         ((TextView) this.itemView.findViewById(R.id.title)).setText(item.getFillTitle());
         AutoFillViewHolder holder = this;
         // The listener is replaced on every bind and captures the current item, so a recycled row
         // reports the entity it now shows.
         this.itemView.setOnClickListener(view -> onItemClicked(holder, item, view));
         this.applyTheme();
      }

      /**
       * Also used alone for payload rebinds, to restyle a row without touching its text.
       */
      public final void applyTheme() {
         ThemeManager.getInstance().applyTo(this.itemView);
      }
   }
}
