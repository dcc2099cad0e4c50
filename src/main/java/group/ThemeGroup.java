/*
 * Pairs an id and a type string with a theme list. The is...Group checks compare the type with the
 * constants, so an online group's type matches none of them unless its name equals one.
 */
package group;

import com.android.theme.WebDefaultTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the online theme screen: the built-in colours and wallpapers (shown as the colour
 * grid), the user's custom pictures, or a group of online themes (one tab each).
 */
public class ThemeGroup {

    /** The built-in colour and wallpaper themes. */
    public static final String TYPE_COLOR = "color";
    /** The user's own pictures. */
    public static final String TYPE_CUSTOM = "custom";
    /** Themes kept on the device that need no download. */
    public static final String TYPE_LOCAL = "local";

    private final int id;
    private final String type;
    private final List<WebDefaultTheme> themes;

    public ThemeGroup(int id, String type, List<WebDefaultTheme> themes) {
        this.id = id;
        this.type = type;
        // A null list becomes a new empty one, so getThemes never returns null. A given list is
        // kept as is, not copied, so the caller's later changes show in the group.
        this.themes = themes == null ? new ArrayList<>() : themes;
    }

    public int getId() {
        return id;
    }

    /** The group's kind: one of the TYPE_ constants, or the name an online group was given. */
    public String getType() {
        return type;
    }

    /** The group's own list: changes to it change the group. */
    public List<WebDefaultTheme> getThemes() {
        return themes;
    }

    public boolean isColorGroup() {
        return TYPE_COLOR.equals(type);
    }

    public boolean isCustomGroup() {
        return TYPE_CUSTOM.equals(type);
    }

    public boolean isLocalGroup() {
        return TYPE_LOCAL.equals(type);
    }
}
