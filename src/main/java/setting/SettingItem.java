/*
 * Holds one row's display data behind getters and gives subclasses three hooks: performClick for
 * the action, performToggle for the switch and refreshValue for shown values. Day and night values
 * sit in separate fields read through matching getters.
 */
package setting;

/**
 * One row of a settings list ({@code SettingBaseActivity}, {@code ListItemAdapter},
 * {@code SettingItemHolder}): its view type, texts and colours for day and night, an optional
 * switch state and value image. A screen gives each row its action by overriding
 * {@link #performClick()}, and re-reads a shown value in {@link #refreshValue()}.
 */
public class SettingItem {

    /**
     * View type set at construction; it stays fixed for the row's life.
     */
    private final int type;
    private String topText;
    private String centerText;
    /** The switch state; null when the row has no switch. */
    private Boolean checked;
    /** The value image; null when the row has no image slot, 0 when it shows none. */
    private Integer valueImageRes;
    /**
     * Day and night values come in pairs, the Night field being the night one; all are 0 by
     * default.
     */
    private int backgroundRes;
    private int backgroundResNight;
    private int contentBackground;
    private int contentBackgroundNight;
    private int topTextColor;
    private int topTextColorNight;
    private int centerTextColor;
    private int centerTextColorNight;

    public SettingItem(int type, String topText) {
        this.type = type;
        this.topText = topText;
    }

    /** The row's action when tapped; none by default. */
    public void performClick() {
    }

    /** Flips the switch state of a row that has a switch. */
    public void performToggle() {
        // A row without a switch (null state) is left unchanged. Example: true becomes false, and
        // null stays null.
        if (checked != null) {
            checked = !checked;
        }
    }

    /** Re-reads the values the row shows; they are all fixed by default. */
    public void refreshValue() {
    }

    public int getType() {
        return type;
    }

    public String getTopText() {
        return topText;
    }

    public String getCenterText() {
        return centerText;
    }

    public Boolean getChecked() {
        return checked;
    }

    public Integer getValueImageRes() {
        return valueImageRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getBackgroundResNight() {
        return backgroundResNight;
    }

    public int getContentBackground() {
        return contentBackground;
    }

    public int getContentBackgroundNight() {
        return contentBackgroundNight;
    }

    public int getTopTextColor() {
        return topTextColor;
    }

    public int getTopTextColorNight() {
        return topTextColorNight;
    }

    public int getCenterTextColor() {
        return centerTextColor;
    }

    public int getCenterTextColorNight() {
        return centerTextColorNight;
    }
}
