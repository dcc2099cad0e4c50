package com.prisario.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserHistoryItem implements Parcelable {
    private int type;
    private String url;
    private String title;
    private long visitTime;
    private long historyId;
    private boolean checked;
    /**
     * 1 while the url is also bookmarked (user_history.mark), else 0.
     */
    private int mark;
    private String imageUrl;
    /**
     * True for a day header that groupHistoryByDay puts before the entries of each day.
     */
    private boolean date;

    public UserHistoryItem() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. historyId is not in the parcel, so
     * it stays 0 in a copy made here.
     */
    protected UserHistoryItem(Parcel in) {
        type = in.readInt();
        url = in.readString();
        title = in.readString();
        visitTime = in.readLong();
        checked = in.readByte() != 0;
    }

    /**
     * Builds an unsaved item stamped with the current wall-clock time in milliseconds. type and
     * historyId stay 0 until set.
     */
    public static UserHistoryItem create(String title, String url) {
        UserHistoryItem userHistory = new UserHistoryItem();
        userHistory.setUrl(url);
        userHistory.setTitle(title);
        userHistory.setVisitTime(System.currentTimeMillis());
        return userHistory;

    }

    public final long getHistoryId() {
        return historyId;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setHistoryId(long id) {
        this.historyId = id;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setVisitTime(long visitTime) {
        this.visitTime = visitTime;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void check() {
        this.checked = true;
    }


    public final int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getUrl() {
        return url;
    }

    public final String getTitle() {
        return title;
    }

    public final long getVisitTime() {
        return visitTime;
    }

    /**
     * Field order here must match the Parcel constructor. Reordering either side misreads every
     * later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeLong(visitTime);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public final void setId(int id) {
        this.historyId = id;
    }

    public final long getTime() {
        return visitTime;
    }

    public final void setTime(long time) {
        this.visitTime = time;
    }

    public final int getMark() {
        return mark;
    }

    public final void setMark(int mark) {
        this.mark = mark;
    }

    /**
     * Same value as getMark: 1 when the url is bookmarked.
     */
    public final int getBookmarked() {
        return mark;
    }

    public final void setBookmarked(int bookmarked) {
        this.mark = bookmarked;
    }

    /**
     * Non-zero when the url is bookmarked; the history row keeps only the mark, not the bookmark
     * id.
     */
    public final int getBookmarkId() {
        return mark;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The stored icon of the page (user_history.image_url).
     */
    public final String getIconPath() {
        return imageUrl;
    }

    public final boolean isDate() {
        return date;
    }

    public final void setHeader(boolean header) {
        this.date = header;
    }

    /**
     * Rows read from the database are equal when they have the same id and url, so a selection
     * kept across a reload still matches the reloaded rows.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UserHistoryItem other = (UserHistoryItem) obj;
        return historyId != 0 && historyId == other.historyId && TextUtils.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        return (int) (historyId ^ (historyId >>> 32));
    }

    public static final Parcelable.Creator<UserHistoryItem> CREATOR = new UserHistoryItemCreator();
}
