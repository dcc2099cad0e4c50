/*
 * Plain data holder for a bookmark row that can be passed between screens as a Parcelable. Many
 * accessors are aliases: url, address and guid share one field; folder level, order, level and
 * position share another; the last open, visit and update times share a third. A setter under one
 * name therefore changes what every other name of that field returns.
 */
package com.android.webviewlib.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One row of the {@code bookmark} table in web_view_lib.db: a bookmark (type 0) or a folder
 * (type 1). Folders have no address, so their url holds a unique time stamp instead.
 * <p>
 * Some screens use other names for the same columns: address and guid are the url, order,
 * level and position are the folder level, the visit and update times are last_open_time, and
 * the visit count is the custom sort value.
 */
public class BookmarkItem implements Parcelable {
    /**
     * Row id; together with url it decides equality.
     */
    private int id;
    private String title;
    private String url;
    private int sort;
    private String imageUrl;
    /**
     * Id of the folder holding this item; -1 is the root.
     */
    private int parentId = -1;
    private int type;
    /**
     * Depth of the item: 0 for items in the root, -1 for the root entry itself.
     */
    private int folderLevel;
    private long createTime;
    private long lastOpenTime;

    public BookmarkItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must be
     * added at the same place in both.
     */
    protected BookmarkItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        url = in.readString();
        sort = in.readInt();
        imageUrl = in.readString();
        parentId = in.readInt();
        type = in.readInt();
        folderLevel = in.readInt();
        createTime = in.readLong();
        lastOpenTime = in.readLong();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddress() {
        return url;
    }

    public void setAddress(String address) {
        this.url = address;
    }

    /**
     * A folder's unique key, kept in the url column.
     */
    public String getGuid() {
        return url;
    }

    public void setGuid(String guid) {
        this.url = guid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * The custom order value (sort column) that the "custom" sort mode compares.
     */
    public int getVisitCount() {
        // Returns sort, not a count of visits, so sorting by visits uses the custom order.
        return sort;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconPath() {
        return imageUrl;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFolderLevel() {
        return folderLevel;
    }

    public void setFolderLevel(int folderLevel) {
        this.folderLevel = folderLevel;
    }

    public int getLevel() {
        return folderLevel;
    }

    /**
     * getLevel, getOrder and getPosition all read folderLevel, and setOrder and setPosition write
     * it, so an order set here also changes the folder depth.
     */
    public int getOrder() {
        return folderLevel;
    }

    public void setOrder(int order) {
        this.folderLevel = order;
    }

    public int getPosition() {
        return folderLevel;
    }

    public void setPosition(int position) {
        this.folderLevel = position;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastOpenTime() {
        return lastOpenTime;
    }

    public void setLastOpenTime(long lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }

    public long getVisitTime() {
        return lastOpenTime;
    }

    /**
     * setLastVisitTime and setUpdateTime both write lastOpenTime, so whichever is called last
     * wins.
     */
    public void setLastVisitTime(long time) {
        this.lastOpenTime = time;
    }

    public void setUpdateTime(long time) {
        this.lastOpenTime = time;
    }

    /**
     * Items are equal when id and url match, so rows reloaded from the table still match a kept
     * selection.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // BookmarkItem.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BookmarkItem other = (BookmarkItem) obj;
        // Items with the same id but different urls are different; two null urls count as
        // matching.
        return id == other.id && TextUtils.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        // Hashes the id only, which stays consistent with equals because equal items always share
        // an id.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor; a mismatch would shift
        // every later field.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(sort);
        dest.writeString(imageUrl);
        dest.writeInt(parentId);
        dest.writeInt(type);
        dest.writeInt(folderLevel);
        dest.writeLong(createTime);
        dest.writeLong(lastOpenTime);
    }

    /**
     * Creator the Parcelable mechanism uses to rebuild single items and arrays of them.
     */
    public static final Parcelable.Creator<BookmarkItem> CREATOR = new Parcelable.Creator<BookmarkItem>() {
        @Override
        public BookmarkItem createFromParcel(Parcel in) {
            return new BookmarkItem(in);
        }

        @Override
        public BookmarkItem[] newArray(int size) {
            return new BookmarkItem[size];
        }
    };
}
