/*
 * Request for a list of files with a total length, keyed by the list's contents.
 */
package app.download;

import java.util.List;

public class ListDownloadRequest extends DownloadRequest {
    private List<String> fileList;
    private long length;

    public long getLength() {
        return length;
    }

    public List<String> getFileList() {
        return fileList;
    }

    @Override
    public String getKey() {
        // Computed from the list's hash on first call and cached, so later changes to the list do
        // not change the key.
        if (key == null) {
            key = String.valueOf(fileList.hashCode());
        }
        return key;
    }

    public DownloadListener2 getListener() {
        return listener;
    }
}
