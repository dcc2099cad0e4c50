/*
 * RecyclerView adapter listing personal-info entries by email with the item_personal_info row. Its
 * single list is owned for the adapter's life and is cleared and refilled by setItems. A full bind
 * sets the email text, a click listener and the theme. A non-empty payload reapplies only the
 * theme. A null listener turns clicks into no-ops.
 */
package app.autofill;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.entity.PersonalInfoEntity;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

import kotlin.Unit;

import theme.ThemeManager;

public final class PersonalInfoAdapter extends RecyclerView.Adapter {
   /**
    * Never reassigned. When supplied through the two-argument constructor, the caller's list is
    * the one cleared and refilled, so it must be mutable.
    */
   private final List<PersonalInfoEntity> items;
   private final Function1<PersonalInfoEntity, Unit> onItemClick;

   public PersonalInfoAdapter() {
      // Mask 3 means a fresh ArrayList and no listener, whatever arguments are passed.
      this(null, null, 3, null);
   }

   /**
    * Exposes the private listener to the holder's static click helper.
    */
   public static final Function1 getOnItemClick(PersonalInfoAdapter adapter) {
      return adapter.onItemClick;
   }

   public void onBindViewHolder(PersonalInfoViewHolder holder, int position) {
      holder.bind(this.items.get(position));
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   /**
    * An empty payload falls through super to the two-argument bind. A non-empty one restyles the
    * row without changing its email text or listener.
    */
   public void onBindViewHolder(PersonalInfoViewHolder holder, int position, List<? extends Object> payloads) {
      if (payloads.isEmpty()) {
         super.onBindViewHolder(holder, position, (List) payloads);
      } else {
         holder.applyTheme();
      }

   }

   @Override
   public PersonalInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_info, parent, false);
      return new PersonalInfoViewHolder(view);
   }

   /**
    * Elements are copied into the owned list before a full change notification, which rebinds
    * every visible row.
    */
   public final void setItems(List<PersonalInfoEntity> newItems) {
      this.items.clear();
      this.items.addAll(newItems);
      this.notifyDataSetChanged();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.onBindViewHolder((PersonalInfoViewHolder) holder, position);
   }

   // Default-argument constructor: mask bit 1 = new empty list, bit 2 = no click listener
   public PersonalInfoAdapter(List items, Function1 onItemClick, int defaultsMask, DefaultConstructorMarker marker) {
      // For example, mask 1 swaps in a new empty list while keeping the given listener.
      this((defaultsMask & 1) != 0 ? new ArrayList() : items, (defaultsMask & 2) != 0 ? null : onItemClick);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
      this.onBindViewHolder((PersonalInfoViewHolder) holder, position, payloads);
   }

   public PersonalInfoAdapter(List<PersonalInfoEntity> items, Function1<? super PersonalInfoEntity, Unit> onItemClick) {
      super();
      this.items = items;
      this.onItemClick = (Function1<PersonalInfoEntity, Unit>) onItemClick;
   }

   /**
    * Inner class; bind captures PersonalInfoAdapter.this so the click helper can look up the
    * listener.
    */
   public final class PersonalInfoViewHolder extends RecyclerView.ViewHolder {
      public PersonalInfoViewHolder(View itemView) {
         super(itemView);
      }

      /**
       * Looks up the listener at click time and skips the call when it is null.
       */
      private static final void onItemClicked(PersonalInfoAdapter adapter, PersonalInfoEntity item, View view) {
         Function1 listener = PersonalInfoAdapter.getOnItemClick(adapter);
         if (listener != null) {
            listener.invoke(item);
         }
      }

      public final void bind(PersonalInfoEntity item) {
         ((TextView) this.itemView.findViewById(R.id.title)).setText(item.getEmail());
         PersonalInfoAdapter adapter = PersonalInfoAdapter.this;
         // Replaced on every bind so the click reports the entry currently bound to this recycled
         // row.
         this.itemView.setOnClickListener(view -> onItemClicked(adapter, item, view));
         this.applyTheme();
      }

      public final void applyTheme() {
         ThemeManager.getInstance().applyTo(this.itemView);
      }
   }
}
