/*
 * Wraps a File as an Item, passing it straight to Item's constructor.
 */
package app.filepath;

import java.io.File;

import item.Item;

/**
 * 文件条目，继承通用 Item<File>
 */
public class FileItem extends Item<File> {
    public FileItem(File value) {
        super(value);
    }
}
