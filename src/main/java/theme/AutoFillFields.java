package theme;

/**
 * Callback handed to ThemeManager.applyWithCallback by views that fill in form fields; the
 * colours are applied the same way with or without it.
 */
public interface AutoFillFields {
}
