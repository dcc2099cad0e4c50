package com.prisario.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserHistoryItem implements Parcelable {
    private int type;
    private String url;
    private String title;
    private long visitTime;
    private long historyId;
    private boolean checked;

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
    public static UserHistoryItem create(String url, String title) {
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

    public static final Parcelable.Creator<UserHistoryItem> CREATOR = new UserHistoryItemCreator();
}
