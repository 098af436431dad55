// Stand-in for the Bukkit API, not the real one (see README): the colours the plug-in names and the &-code translation.
package org.bukkit;

public enum ChatColor {
	/**
	 * Two colours only; Bukkit's ChatColor defines every colour and format.
	 */
	DARK_RED('4'), GRAY('7');

	/** The character that starts a colour or format code in a chat text. */
	private static final char COLOR_CHAR = '\u00A7';
	private static final String CODES = "0123456789abcdefklmnor";

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}

	/** Turns each altColorChar that a valid code follows into the colour character. */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i + 1 < chars.length; i++) {
			char next = Character.toLowerCase(chars[i + 1]);
			if (chars[i] == altColorChar && CODES.indexOf(next) >= 0) {
				chars[i] = COLOR_CHAR;
				chars[i + 1] = next;
			}
		}
		return new String(chars);
	}
}
