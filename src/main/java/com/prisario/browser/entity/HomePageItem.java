/*
 * Mutable record for one home page entry that can travel through a Parcel; it holds a title, URL,
 * count, sort key, id, three image URLs and an added flag. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, state first and added last. Reordering, adding or
 * removing a field on one side without the other shifts every later value.
 */
package com.prisario.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class HomePageItem implements Parcelable {
    /**
     * Rebuilds entries through the protected Parcel constructor.
     */
    public static final Creator<HomePageItem> CREATOR = new Creator<HomePageItem>() {
        @Override
        public HomePageItem createFromParcel(Parcel source) {
            return new HomePageItem(source);
        }

        @Override
        public HomePageItem[] newArray(int size) {
            return new HomePageItem[size];
        }
    };
    private String title;
    private String url;
    private int count;
    private long sort;
    private long id;
    private String imageUrl;
    private String assertUrl;
    private String touchIconUrl;
    private int added;
    /**
     * Starts at -1 and is set here only by the Parcel constructor, with no getter or setter, yet
     * it is written first to each Parcel, so its value survives a round trip.
     */
    private int state = -1;

    /**
     * Leaves state at -1 and every other field at zero or null, for callers that fill the entry
     * through setters.
     */
    public HomePageItem() {
    }

    protected HomePageItem(Parcel in) {
        this.state = in.readInt();
        this.id = in.readLong();
        this.title = in.readString();
        this.url = in.readString();
        this.count = in.readInt();
        this.sort = in.readLong();
        this.imageUrl = in.readString();
        this.assertUrl = in.readString();
        this.touchIconUrl = in.readString();
        this.added = in.readInt();
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public int getAdded() {
        return this.added;
    }

    public String getAssertUrl() {
        return this.assertUrl;
    }

    public int getCount() {
        return this.count;
    }

    public long getId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public long getSort() {
        return this.sort;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTouchIconUrl() {
        return this.touchIconUrl;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * True only when both title and url are null or empty; a title of "" with a url of "a" counts
     * as not empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.title) && TextUtils.isEmpty(this.url);
    }

    public void setAdded(int added) {
        this.added = added;
    }

    public void setAssertUrl(String assertUrl) {
        this.assertUrl = assertUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTouchIconUrl(String touchIconUrl) {
        this.touchIconUrl = touchIconUrl;
    }

    @Override
    public String toString() {
        return "HomePageItem{id = '" + this.id + ", title = '" + this.title + ", url = " + this.url + ", count = " + this.count + ", sort = " + this.sort + ", imageUrl = " + this.imageUrl + ", assertUrl = " + this.assertUrl + ", touchIconUrl = " + this.touchIconUrl + ", added = " + this.added + '}';
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: int state, long id, two strings, int
        // count, long sort, three strings, then int added.
        dest.writeInt(this.state);
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeInt(this.count);
        dest.writeLong(this.sort);
        dest.writeString(this.imageUrl);
        dest.writeString(this.assertUrl);
        dest.writeString(this.touchIconUrl);
        dest.writeInt(this.added);
    }
}
