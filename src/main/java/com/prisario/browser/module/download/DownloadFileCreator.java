/*
 * Rebuilds a DownloadFile from a Parcel through its Parcel constructor; newArray supplies the
 * typed array that the Parcel framework fills.
 */
package com.prisario.browser.module.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator of {@link DownloadFile}.
 */
public class DownloadFileCreator implements Parcelable.Creator<DownloadFile> {

    @Override
    public DownloadFile createFromParcel(Parcel in) {
        return new DownloadFile(in);
    }

    @Override
    public DownloadFile[] newArray(int size) {
        return new DownloadFile[size];
    }
}
