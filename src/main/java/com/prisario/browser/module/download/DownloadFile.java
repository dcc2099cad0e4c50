/*
 * Holds the state of one download (id, file name, remote and local urls, byte counts, media type,
 * speed, modification time) and carries it between Android components as a Parcelable. Setters
 * fill it in as progress arrives, and getProgress and isCompleted derive display state from the
 * sizes and the status. The id is fixed at construction and is the only identity used by equals
 * and hashCode. The Parcel constructor must read fields in the same order that writeToParcel
 * writes them.
 */
package com.prisario.browser.module.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadFile implements Parcelable {
    private String fileName;
    private final long fileId;
    /**
     * Status starts at 2, which isCompleted reads as completed, so a new DownloadFile counts as
     * completed until setStatus gives it another value.
     */
    private int status = 2;
    private String url;
    private String localUrl;
    private long currentSize;
    private long totalSize;
    private String mediaType;
    private long speed;
    private long lastModifiedTime;
    /**
     * Active is not written to the parcel, so a copy rebuilt by the Parcel constructor starts
     * active again even if deactivate was called on the sender.
     */
    private boolean active = true;

    public DownloadFile(long fileId) {
        this.fileId = fileId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, name, status, url, local
     * url, current and total size, media type, modified time, speed. Changing one side without the
     * other shifts every later field.
     */
    protected DownloadFile(Parcel in) {
        fileId = in.readLong();
        fileName = in.readString();
        status = in.readInt();
        url = in.readString();
        localUrl = in.readString();
        currentSize = in.readLong();
        totalSize = in.readLong();
        mediaType = in.readString();
        lastModifiedTime = in.readLong();
        speed = in.readLong();
    }


    public final long getFileId() {
        return fileId;
    }

    public final void setStatus(int status) {
        this.status = status;
    }


    public final void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public final void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public final boolean isActive() {
        return active;
    }

    public final void deactivate() {
        this.active = false;
    }

    public final void setSpeed(long speed) {
        this.speed = speed;
    }

    public final void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public final String getUrl() {
        return url;
    }


    /**
     * Identity is fileId alone, so two snapshots of the same download with different progress
     * compare equal and replace each other in sets or maps.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DownloadFile other = (DownloadFile) obj;
        return fileId == other.fileId;
    }

    public final String getLocalUrl() {
        return localUrl;
    }

    public final long getCurrentSize() {
        return currentSize;
    }

    public final long getTotalSize() {
        return totalSize;
    }


    /**
     * Folds the 64-bit id into an int by xoring its high and low halves, matching equals; an id of
     * 5 hashes to 5.
     */
    public int hashCode() {
        return (int) (fileId ^ (fileId >>> 32));
    }


    public final String getMediaType() {
        return mediaType;
    }

    public final long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public final long getSpeed() {
        return speed;
    }

    /**
     * Returns a whole percent, truncated. With 512 of 2048 bytes, 512 * 100F / 2048 = 25.0, giving
     * 25. A zero or negative total, or nothing received yet, gives 0 instead of dividing by zero,
     * and the float product keeps large byte counts from overflowing a long.
     */
    public final int getProgress() {
        if (totalSize <= 0 || currentSize <= 0)
            return 0;
        return (int) (currentSize * 100F / totalSize);
    }

    /**
     * A negative total size also counts as completed, whatever the status.
     */
    public final boolean isCompleted() {
        return status == 2 || totalSize < 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DownloadFile{");
        builder.append("id=").append(fileId);
        builder.append(", fileName='").append(fileName).append('\'');
        builder.append(", status=").append(status);
        builder.append(", url='").append(url).append('\'');
        builder.append(", localUrl='").append(localUrl).append('\'');
        builder.append(", currentSize=").append(currentSize);
        builder.append(", totalSize=").append(totalSize);
        builder.append(", mediaType='").append(mediaType).append('\'');
        builder.append(", lastModifiedTime=").append(lastModifiedTime);
        builder.append(", speed=").append(speed);
        builder.append('}');
        return builder.toString();
    }

    /**
     * Same value as getMediaType.
     */
    public final String getMimeType() {
        return mediaType;
    }

    public final void setMimeType(String mimeType) {
        this.mediaType = mimeType;
    }

    /**
     * Same value as getTotalSize.
     */
    public final long getSize() {
        return totalSize;
    }

    public final void setSize(long size) {
        this.totalSize = size;
    }

    /**
     * Same value as getFileName.
     */
    public final String getName() {
        return fileName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileId);
        dest.writeString(fileName);
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeString(localUrl);
        dest.writeLong(currentSize);
        dest.writeLong(totalSize);
        dest.writeString(mediaType);
        dest.writeLong(lastModifiedTime);
        dest.writeLong(speed);
    }

    public static final Parcelable.Creator<DownloadFile> CREATOR = new DownloadFileCreator();
}
