// Stands in for the gift entity of the maker's app-wall (cross-promotion) library: one promoted
// app. This build promotes none, so no entity is ever loaded; the class only carries the fields
// the app's code reads.
package com.prisario.appwall;

/**
 * One promoted app: its package, texts, icon and poster, and what the user has done with it.
 */
public class GiftEntity {
    private String packageName;
    private String title;
    private String description;
    private String iconUrl;
    private String iconPath;
    private String posterUrl;
    private String posterPath;
    private boolean posterReady;
    private boolean installed;
    private boolean opened;
    private boolean clicked;

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The icon's address on the gift server. */
    public String getIconUrl() {
        return iconUrl;
    }

    /** The icon's local copy, or its address when none is kept. */
    public String getIconPath() {
        return iconPath != null ? iconPath : iconUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    /** The poster's local copy; null when none was downloaded. */
    public String getPosterPath() {
        return posterPath;
    }

    /** Whether the poster at {@link #getPosterPath()} is fully downloaded. */
    public boolean isPosterReady() {
        return posterReady;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    @Override
    public String toString() {
        return "GiftEntity{" + packageName + "}";
    }
}
