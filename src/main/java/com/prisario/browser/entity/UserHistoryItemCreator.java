/*
 * Rebuilds a UserHistoryItem from a Parcel through its Parcel constructor; newArray supplies the
 * typed array that the Parcel framework fills.
 */
package com.prisario.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator of {@link UserHistoryItem}.
 */
public class UserHistoryItemCreator implements Parcelable.Creator<UserHistoryItem> {

    @Override
    public UserHistoryItem createFromParcel(Parcel in) {
        return new UserHistoryItem(in);
    }

    @Override
    public UserHistoryItem[] newArray(int size) {
        return new UserHistoryItem[size];
    }
}
