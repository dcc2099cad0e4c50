/*
 * Parcelable record of one search history entry, holding an id, query text, URL, timestamp and a
 * mode that defaults to 1. The Parcel constructor reads id, query, url, time and mode in the same
 * order writeToParcel writes them, so the two must change together.
 */
package com.prisario.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchHistoryItem implements Parcelable {
    public static final Creator<SearchHistoryItem> CREATOR = new Creator<SearchHistoryItem>() {
        @Override
        public SearchHistoryItem createFromParcel(Parcel source) {
            return new SearchHistoryItem(source);
        }

        @Override
        public SearchHistoryItem[] newArray(int size) {
            return new SearchHistoryItem[size];
        }
    };
    private int id;
    /**
     * The default of 1 applies only through the no-argument constructor; a parcelled copy takes
     * whatever mode was written.
     */
    private int mode = 1;
    private String query;
    private long time;
    private String url;

    public SearchHistoryItem() {
    }

    /**
     * id and query have no setters, so apart from their defaults they get values only through this
     * constructor.
     */
    protected SearchHistoryItem(Parcel in) {
        this.id = in.readInt();
        this.query = in.readString();
        this.url = in.readString();
        this.time = in.readLong();
        this.mode = in.readInt();
    }

    public int getMode() {
        return this.mode;
    }

    public long getTime() {
        return this.time;
    }

    public String getQuery() {
        return this.query;
    }

    public String getUrl() {
        return this.url;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.query);
        dest.writeString(this.url);
        dest.writeLong(this.time);
        dest.writeInt(this.mode);
    }
}
