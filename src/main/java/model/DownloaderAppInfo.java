/*
 * Immutable pair of an app's package name and its display label, set once in the constructor and
 * read through getters.
 */
package model;

/**
 * An outside download manager app that the user can pick to take the program's downloads.
 */
public class DownloaderAppInfo {
    /**
     * Package name that identifies the chosen app.
     */
    private final String packageName;
    private final String label;

    public DownloaderAppInfo(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The app's name, shown where the system gives none.
     */
    public String getLabel() {
        return label;
    }
}
