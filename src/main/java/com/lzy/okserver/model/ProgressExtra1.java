/*
 * Plain serializable holder of one download's app data, tied to the task tag given to the
 * constructor; callers set the public fields directly, and they start as null and 0.
 */
package com.lzy.okserver.model;

import java.io.Serializable;

/**
 * The app's own data that its downloader keeps in a task's extra field: the file's MIME type, its
 * folder and whether the user has opened it.
 */
public class ProgressExtra1 implements Serializable {
    /**
     * Fixed so that instances serialized earlier still deserialize after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    /** Tag of the task this extra belongs to. */
    public String tag;
    /**
     * MIME type of the downloaded file, set by callers after construction.
     */
    public String mMimeType;
    /** Absolute path of the folder the file is saved in. */
    public String mFolderAbsolutePath;
    /** Content uri of that folder when it was chosen through the document tree, else empty. */
    public String mFolderContentUri;
    /** 1 once the user opened the downloaded file, else 0. */
    public int isOpenedFile;

    public ProgressExtra1(String tag) {
        this.tag = tag;
    }
}
