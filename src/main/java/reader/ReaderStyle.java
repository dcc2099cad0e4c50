/*
 * Holds the reader view's colors, sizes and layout values and turns them into CSS custom
 * properties scoped to the reader view element, which the controller injects when reader mode
 * starts.
 */
package reader;

final class ReaderStyle {

	/**
	 * Colors are ARGB ints; only the RGB part reaches the CSS.
	 */
	int backgroundColor = 0xFFFAFAFA;
	int textColor = 0xFF2C2C2C;
	int titleColor = 0xFF1A1A1A;
	int linkColor = 0xFF1A73E8;
	/**
	 * An empty font family or max width leaves that property out of the CSS.
	 */
	String fontFamily = "";
	int bodySize = 18;
	int titleSize = 26;
	String lineHeight = "1.5";
	String paragraphSpacing = "26px";
	String padding = "24px 20px 40px 20px";
	String textAlign = "left";
	String maxWidth = "";

	private String formatColor(int color) {
		// Masks off alpha and prints six uppercase hex digits, so 0xFF1A73E8 gives #1A73E8 and
		// 0xFF00000A keeps its zeros as #00000A.
		return String.format("#%06X", 0xFFFFFF & color);
	}

	/**
	 * Fixed values such as title weight are emitted every time; optional ones are skipped when
	 * empty.
	 */
	String toCss() {
		StringBuilder css = new StringBuilder();
		css.append("--reader-bg: ").append(formatColor(backgroundColor)).append(";");
		css.append("--reader-color: ").append(formatColor(textColor)).append(";");
		css.append("--reader-body-size: ").append(bodySize).append("px;");
		css.append("--reader-line-height: ").append(lineHeight).append(";");
		css.append("--reader-title-size: ").append(titleSize).append("px;");
		css.append("--reader-title-weight: 700;");
		css.append("--reader-title-line-height: 1.3;");
		css.append("--reader-title-margin: 24px;");
		css.append("--reader-title-color: ").append(formatColor(titleColor)).append(";");
		css.append("--reader-paragraph-spacing: ").append(paragraphSpacing).append(";");
		css.append("--reader-heading-weight: 600;");
		css.append("--reader-link-color: ").append(formatColor(linkColor)).append(";");
		if (!maxWidth.isEmpty()) css.append("--reader-max-width: ").append(maxWidth).append(";");
		css.append("--reader-padding: ").append(padding).append(";");
		css.append("--reader-text-align: ").append(textAlign).append(";");
		if (fontFamily != null && !fontFamily.isEmpty()) {
			css.append("--reader-font: ").append(fontFamily).append(";");
		}
		return "#prisario-reader-view { " + css + " }";
	}
}
