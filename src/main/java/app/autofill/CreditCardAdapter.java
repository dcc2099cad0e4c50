/*
 * RecyclerView adapter listing credit cards by masked number with the item_credit_card row. The
 * adapter keeps one list for its whole life, and setItems refills it in place. Rows bind text, a
 * click listener and the theme, while a non-empty payload only reapplies the theme. The listener
 * may be null, and clicks are then ignored.
 */
package app.autofill;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.entity.CreditCardEntity;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

import kotlin.Unit;

import theme.ThemeManager;

public final class CreditCardAdapter extends RecyclerView.Adapter {
   /**
    * Final and refilled in place by setItems. With the two-argument constructor this is the
    * caller's list, so it must allow clear and addAll.
    */
   private final List<CreditCardEntity> items;
   private final Function1<CreditCardEntity, Unit> onItemClick;

   public CreditCardAdapter() {
      // Mask 3 selects both defaults, a new ArrayList and a null listener, so the null arguments
      // are never used.
      this(null, null, 3, null);
   }

   /**
    * Static accessor used by the holder's static click helper to read the private listener.
    */
   public static final Function1 getOnItemClick(CreditCardAdapter adapter) {
      return adapter.onItemClick;
   }

   public void onBindViewHolder(CreditCardViewHolder holder, int position) {
      holder.bind(this.items.get(position));
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   /**
    * An empty payload goes through super to the full bind. Any payload only restyles the row,
    * keeping its text and listener.
    */
   public void onBindViewHolder(CreditCardViewHolder holder, int position, List<? extends Object> payloads) {
      if (payloads.isEmpty()) {
         super.onBindViewHolder(holder, position, (List) payloads);
      } else {
         holder.applyTheme();
      }

   }

   @Override
   public CreditCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_card, parent, false);
      return new CreditCardViewHolder(view);
   }

   /**
    * The elements of newItems are copied in, so later changes to newItems show only after the next
    * setItems call.
    */
   public final void setItems(List<CreditCardEntity> newItems) {
      this.items.clear();
      this.items.addAll(newItems);
      this.notifyDataSetChanged();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.onBindViewHolder((CreditCardViewHolder) holder, position);
   }

   // Default-argument constructor: mask bit 1 = new empty list, bit 2 = no click listener
   public CreditCardAdapter(List items, Function1 onItemClick, int defaultsMask, DefaultConstructorMarker marker) {
      // For example, mask 2 keeps the given list but drops the given listener for null.
      this((defaultsMask & 1) != 0 ? new ArrayList() : items, (defaultsMask & 2) != 0 ? null : onItemClick);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
      this.onBindViewHolder((CreditCardViewHolder) holder, position, payloads);
   }

   public CreditCardAdapter(List<CreditCardEntity> items, Function1<? super CreditCardEntity, Unit> onItemClick) {
      super();
      this.items = items;
      this.onItemClick = (Function1<CreditCardEntity, Unit>) onItemClick;
   }

   /**
    * Inner, non-static class, so bind reaches the adapter through CreditCardAdapter.this.
    */
   public final class CreditCardViewHolder extends RecyclerView.ViewHolder {
      public CreditCardViewHolder(View itemView) {
         super(itemView);
      }

      /**
       * The listener is read at click time, and a null listener makes the click do nothing.
       */
      private static final void onItemClicked(CreditCardAdapter adapter, CreditCardEntity item, View view) {
         Function1 listener = CreditCardAdapter.getOnItemClick(adapter);
         if (listener != null) {
            listener.invoke(item);
         }
      }

      public final void bind(CreditCardEntity item) {
         ((TextView) this.itemView.findViewById(R.id.title)).setText(item.getMaskedNumber());
         CreditCardAdapter adapter = CreditCardAdapter.this;
         // Set again on each bind with the current item captured, so recycled rows report the card
         // they now show.
         this.itemView.setOnClickListener(view -> onItemClicked(adapter, item, view));
         this.applyTheme();
      }

      public final void applyTheme() {
         ThemeManager.getInstance().applyTo(this.itemView);
      }
   }
}
