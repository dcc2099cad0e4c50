/*
 * Shows password entries in a RecyclerView, either as read-only rows that report clicks or as
 * editable forms with save and delete buttons. Saving or deleting changes no storage; each action
 * is recorded in three pending lists: added entries, modified entries and deleted ids. Callers
 * read these lists through the getters and reset them with clearChanges. hasChanges first calls
 * applyUrlToItems, which rewrites the URL of pending and existing entries when setFilterUrl has
 * set a non-blank URL that differs from originalUrl. Binds that carry a payload only reapply the
 * theme.
 */
package app.autofill;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.browser2.ThemeDrawables;
import app.entity.UrlPasswordEntity;

import app.utils.ToastUtil;
import app.utils.ViewUtils;

import kotlin.collections.CollectionsKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.easyweb.browser.R;

import kotlin.text.StringsKt;

import theme.ThemeManager;

/**
 * RecyclerView adapter for displaying and editing password entries.
 * Supports both read-only mode (simple list) and edit mode (full form).
 * Tracks changes (added, modified, deleted items) and handles theme updates.
 */
public final class PasswordListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Invoked after every removeItem call; null means no notification.
     */
    @Nullable
    private final Function0<Unit> onDeleted;
    /**
     * Invoked after every updateItem call, even when the saved values equal the original entry.
     */
    @Nullable
    private final Function0<Unit> onSaved;
    /**
     * Read once in onCreateViewHolder, so all holders of one adapter are of the same kind, either
     * read or edit.
     */
    private final boolean editMode;
    /**
     * True when originalUrl is empty. It shows the URL field, hides the delete button, and makes
     * save take the URL from the field instead of from the entry.
     */
    private final boolean isNew;
    @NonNull
    private final String originalUrl;
    /**
     * Only read rows use this; a null value makes row clicks do nothing.
     */
    private final Function1<? super UrlPasswordEntity, Unit> onItemClick;

    /**
     * The displayed list. updateItem, removeItem, replaceItems and addBlankItem mutate it in
     * place, so the list given to the constructor must be mutable and is changed along with it
     * until applyUrlToItems swaps in a new list.
     */
    @NonNull
    private List<UrlPasswordEntity> items;

    /**
     * Saved entries whose id is -1. They are found by equality with the entry shown before the
     * save.
     */
    private List<UrlPasswordEntity> addedItems;
    /**
     * Saved existing entries, with at most one per id, because updateItem replaces by id.
     */
    private List<UrlPasswordEntity> modifiedItems;
    /**
     * Ids of removed entries. Each id is stored once, and -1 is never stored.
     */
    private List<Long> deletedIds;
    /**
     * Empty until setFilterUrl is called; while it is blank, applyUrlToItems does nothing.
     */
    private String filterUrl;

    /**
     * Empty list, read mode, no callbacks; the empty originalUrl makes isNew true.
     */
    public PasswordListAdapter() {
        this(new ArrayList<>(), false, "", null, null, null);
    }

    public PasswordListAdapter(List<UrlPasswordEntity> items,
                               boolean editMode,
                               String originalUrl,
                               @Nullable Function0<Unit> onDeleted,
                               @Nullable Function0<Unit> onSaved,
                               @Nullable Function1<? super UrlPasswordEntity, Unit> onItemClick) {
        this.items = items;
        this.editMode = editMode;
        this.originalUrl = originalUrl;
        this.onDeleted = onDeleted;
        this.onSaved = onSaved;
        this.onItemClick = onItemClick;
        this.isNew = originalUrl.isEmpty();
        this.filterUrl = "";

        addedItems = new ArrayList<>();
        modifiedItems = new ArrayList<>();
        deletedIds = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (editMode) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_url_password_edit, parent, false);
            return new EditViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_url_password, parent, false);
            return new ReadViewHolder(itemView);
        }
    }

    /**
     * A non-empty payload only reapplies the theme and leaves text already typed into edit fields
     * in place. Without a payload, super falls through to the two-argument bind, which fills every
     * field again.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof ReadViewHolder) {
                ((ReadViewHolder) holder).applyTheme();
            } else if (holder instanceof EditViewHolder) {
                ((EditViewHolder) holder).applyTheme();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReadViewHolder) {
            ((ReadViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof EditViewHolder) {
            ((EditViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isNewEntry() {
        return isNew;
    }

    /**
     * Class representing a view for a single item in the list for non edit mode.
     */
    public final class ReadViewHolder extends RecyclerView.ViewHolder {
        /**
         * Null when the read layout has no R.id.count view; every use checks for null.
         */
        @Nullable
        private final TextView countView;

        public ReadViewHolder(@NonNull View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.count);
        }

        /**
         * Shows the URL as the title and the numeric status in the count view. The click listener
         * captures this exact entry, so each bind replaces it.
         */
        public void bind(UrlPasswordEntity item) {
            // Bind the item to the view
            TextView titleView = itemView.findViewById(R.id.title);
            titleView.setText(item.getUrl());

            if (countView != null) {
                countView.setText(String.valueOf(item.getStatus()));
            }
            itemView.setOnClickListener(v -> {
                if (onItemClick != null) {
                    onItemClick.invoke(item); // Notify listener about item click
                }
            });

            applyTheme();
        }

        /**
         * Besides the shared theme, the count badge gets a night or day background chosen from the
         * current night-mode flag.
         */
        public void applyTheme() {
            // Apply theme changes to the view
            ThemeManager.getInstance().applyTo(itemView);

            if (countView != null) {
                countView.setBackgroundResource(ThemeManager.getInstance().loadNightMode()
                        ? R.drawable.bg_count_night : R.drawable.bg_count_day);
            }
        }
    }

    /**
     * Class representing a view for a single item in the list for edit mode.
    */
    public final class EditViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept per holder and not reset in bind, so a recycled holder keeps the shown or hidden
         * state from its earlier entry.
         */
        private boolean passwordVisible = false;

        public EditViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(@NonNull UrlPasswordEntity item) {
            View titleView = itemView.findViewById(R.id.tv_url);
            // The URL label and field are shown only for new entries; existing entries keep their
            // stored URL.
            titleView.setVisibility(isNew ? View.VISIBLE : View.GONE);
            // Bind the item to the view
            EditText etUrl = itemView.findViewById(R.id.et_url);
            etUrl.setVisibility(isNew ? View.VISIBLE : View.GONE);
            etUrl.setText(item.getUrl());
            ViewUtils.setBackground(etUrl, ThemeDrawables.createFocusDrawable(etUrl.getResources()));

            EditText etUsername = itemView.findViewById(R.id.et_username);
            etUsername.setText(item.getUsername());
            ViewUtils.setBackground(etUsername, ThemeDrawables.createFocusDrawable(etUsername.getResources()));

            EditText etPassword = itemView.findViewById(R.id.et_password);
            etPassword.setText(item.getPassword());
            ViewUtils.setBackground(etPassword, ThemeDrawables.createFocusDrawable(etPassword.getResources()));

            EditText etNote = itemView.findViewById(R.id.et_note);
            etNote.setText(item.getNote());
            ViewUtils.setBackground(etNote, ThemeDrawables.createFocusDrawable(etNote.getResources()));

            ImageView ivEye = itemView.findViewById(R.id.iv_eye);
            // Sets the input type and eye icon before any listener runs, so the field starts
            // masked unless passwordVisible is already true.
            updatePasswordVisibility(ivEye, etPassword);

            ivEye.setOnClickListener(v -> {
                passwordVisible = !passwordVisible;
                updatePasswordVisibility(ivEye, etPassword);
                // Places the cursor at the end of the password after the input type has been
                // switched.
                etPassword.setSelection(
                        etPassword.getText() != null
                                ? etPassword.getText().length() : 0
                );
            });

            etPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Whitespace-only text counts as empty and hides the eye. When the field
                    // becomes empty, the input type and icon are reapplied to match
                    // passwordVisible.
                    boolean isEmpty = s == null || StringsKt.isBlank(s);
                    ivEye.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                    if (isEmpty) {
                        updatePasswordVisibility(ivEye, etPassword);
                    }
                }
            });

            TextView tvDelete = itemView.findViewById(R.id.tv_delete);
            tvDelete.setText(tvDelete.getContext().getString(R.string.delete));
            tvDelete.setVisibility(isNew ? View.GONE : View.VISIBLE);
            tvDelete.setOnClickListener(v -> {
                // The position can be NO_POSITION while the holder is detached or being removed;
                // the guard stops removeItem from using -1 as an index.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    removeItem(item, position);
                }
            });

            TextView tvSave = itemView.findViewById(R.id.tv_save);
            tvSave.setText(tvSave.getContext().getString(R.string.save_2));
            tvSave.setOnClickListener(v -> {
                // All four fields are trimmed. They are checked in the order URL, username,
                // password, and the first blank one shows a toast and stops the save; the note may
                // be empty.
                String url = isNew ? StringsKt.trim(etUrl.getText().toString()).toString() : item.getUrl();
                String username = StringsKt.trim(etUsername.getText().toString()).toString();
                String password = StringsKt.trim(etPassword.getText().toString()).toString();
                String note = StringsKt.trim(etNote.getText().toString()).toString();
                if (StringsKt.isBlank(url)) {
                    Context context = v.getContext();
                    ToastUtil.show(context, context.getString(R.string.site_required));
                    return;
                }
                if (StringsKt.isBlank(username)) {
                    Context context = v.getContext();
                    ToastUtil.show(context, context.getString(R.string.username_required));
                    return;
                }
                if (StringsKt.isBlank(password)) {
                    Context context = v.getContext();
                    ToastUtil.show(context, context.getString(R.string.password_required));
                    return;
                }
                // The new entity keeps the original id, so updateItem can tell a new entry (id -1)
                // from an existing one.
                updateItem(
                        new UrlPasswordEntity(
                                url,
                                username,
                                password,
                                note,
                                item.getId()
                        ), item, getAdapterPosition());
            });

            applyTheme();
        }

        public void applyTheme() {
            ThemeManager.getInstance().applyTo(itemView);
        }

        /**
         * Hides the eye icon while the password is blank and switches between visible and masked
         * password input according to passwordVisible.
         */
        public void updatePasswordVisibility(ImageView ivEye, EditText etPassword) {
            ivEye.setVisibility(StringsKt.isBlank(etPassword.getText()) ? View.GONE : View.VISIBLE);
            if (passwordVisible) {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                ivEye.setImageResource(R.drawable.ic_eye_open);
            } else {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ivEye.setImageResource(R.drawable.ic_eye_close);
            }
        }
    }

    /**
     * Entries with id -1 go to addedItems, others to modifiedItems. Example: saving a new entry A
     * stores A1 and rebinds the row with A1, so saving again passes A1 as originalItem and A2
     * replaces it instead of being appended.
     */
    public void updateItem(UrlPasswordEntity item, UrlPasswordEntity originalItem, int position) {
        if (item.getId() == -1L) {
            int i = addedItems.indexOf(originalItem);
            if (i != -1) {
                addedItems.set(i, item);
            } else {
                addedItems.add(item);
            }
        } else {
            // An unchanged existing entry is not recorded, but the row is still set and onSaved
            // still fires.
            if (!Objects.equals(originalItem, item)) {
                // Find the modified entry with the same id
                Iterator<UrlPasswordEntity> iterator = modifiedItems.iterator();
                int i = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        i = -1;
                        break;
                    }
                    if (iterator.next().getId() == originalItem.getId()) {
                        break;
                    }
                    i++;
                }
                if (i != -1) {
                    modifiedItems.set(i, item);
                } else {
                    modifiedItems.add(item);
                }
            }
        }
        // Putting the saved entry into items and rebinding lets the next save of this row find it
        // again as originalItem.
        items.set(position, item);
        notifyItemChanged(position);
        if (onSaved != null) {
            onSaved.invoke();
        }
    }

    /**
     * Removal works by equality with the currently bound entry. That entry is the one updateItem
     * last stored, so any pending copy in addedItems or modifiedItems is dropped.
     */
    public void removeItem(UrlPasswordEntity item, int position) {
        if (addedItems.contains(item)) {
            addedItems.remove(item);
        }
        if (modifiedItems.contains(item)) {
            modifiedItems.remove(item);
        }
        if (item.getId() != -1L) {
            if (!deletedIds.contains(item.getId())) {
                deletedIds.add(item.getId());
            }
        }
        items.remove(position);
        notifyItemRemoved(position);
        if (onDeleted != null) {
            onDeleted.invoke();
        }
    }

    /**
     * Swaps in the contents of newItems and redraws every row. The pending change lists are kept.
     */
    public void replaceItems(@NonNull List<UrlPasswordEntity> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged(); // Inform the adapter about changes
    }

    /**
     * Appended and announced at the last index, so existing rows keep their positions.
     */
    public void addBlankItem() {
        // Only the URL is given; the other fields take their defaults
        UrlPasswordEntity blankItem = new UrlPasswordEntity(originalUrl, null, null, null, 0L, 30, null);
        items.add(blankItem);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Clears only the pending lists; displayed items stay as they are.
     */
    public void clearChanges() {
        addedItems.clear();
        modifiedItems.clear();
        deletedIds.clear();
    }

    public void applyUrlToItems() {
        // The initial empty filterUrl, or one equal to originalUrl, leaves every list untouched.
        if (Objects.equals(originalUrl, filterUrl) || StringsKt.isBlank(filterUrl)) {
            return;
        }

        // Update addedItems and modifiedItems with the new filterUrl
        List<UrlPasswordEntity> updatedAdded =
                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(addedItems, 10));
        for (UrlPasswordEntity item : addedItems) {
            updatedAdded.add(UrlPasswordEntity.copy(item, filterUrl, null, null, null, 0L, 30, null));
        }
        addedItems = CollectionsKt.toMutableList(updatedAdded);

        List<UrlPasswordEntity> updatedModified =
                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(modifiedItems, 10));
        for (UrlPasswordEntity item : modifiedItems) {
            updatedModified.add(UrlPasswordEntity.copy(item, filterUrl, null, null, null, 0L, 30, null));
        }
        modifiedItems = CollectionsKt.toMutableList(updatedModified);

        // Extract IDs of modifiedItems
        List<Long> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(modifiedItems, 10));
        for (UrlPasswordEntity item : modifiedItems) {
            ids.add(item.getId());
        }
        Set<Long> modifiedIds = CollectionsKt.toSet(ids);

        // Update main items and sync with modifiedItems if necessary
        List<UrlPasswordEntity> updatedItems =
                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        // Every stored entry that is not yet pending gets a copy with filterUrl and is added to
        // modifiedItems, while a pending one has its copy replaced. Example: items [id 5, id 7, id
        // -1] with modifiedItems holding id 7 gives a new copy of id 5 appended, id 7 replaced,
        // and the id -1 entry left as it is in items.
        for (UrlPasswordEntity item : items) {
            UrlPasswordEntity result = item;
            if (item.getId() != -1L && !modifiedIds.contains(item.getId())) {
                result = UrlPasswordEntity.copy(item, filterUrl, null, null, null, 0L, 30, null);
                modifiedItems.add(result);
            } else if (item.getId() != -1L && modifiedIds.contains(item.getId())) {
                UrlPasswordEntity updatedItem = UrlPasswordEntity.copy(
                        item, filterUrl, null, null, null, 0L, 30, null);
                // Replace in modifiedItems if the item exists there
                Iterator<UrlPasswordEntity> iterator = modifiedItems.iterator();
                int i = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        i = -1;
                        break;
                    }
                    if (iterator.next().getId() == item.getId()) {
                        break;
                    }
                    i++;
                }
                if (i != -1) {
                    modifiedItems.set(i, updatedItem);
                }
                result = updatedItem;
            }
            updatedItems.add(result);
        }
        // items now points to a new list, so later mutations no longer reach the list the
        // constructor received. Calling this again does not duplicate entries, because by then
        // every stored id is already in modifiedIds.
        items = CollectionsKt.toMutableList(updatedItems);
    }

    public void setFilterUrl(String filterUrl) {
        this.filterUrl = filterUrl;
    }

    /**
     * Returns a copy, so callers cannot change the pending state through it.
     */
    public List<UrlPasswordEntity> getModifiedItems() {
        return CollectionsKt.toList(modifiedItems);
    }

    public List<UrlPasswordEntity> getAddedItems() {
        return CollectionsKt.toList(addedItems);
    }

    public List<Long> getDeletedIds() {
        return CollectionsKt.toList(deletedIds);
    }

    /**
     * Can grow modifiedItems and replace items through applyUrlToItems, so setFilterUrl should be
     * called before this when a new URL is meant to count as a change.
     */
    public boolean hasChanges() {
        applyUrlToItems();
        return !addedItems.isEmpty() || !modifiedItems.isEmpty() || !deletedIds.isEmpty();
    }

}
