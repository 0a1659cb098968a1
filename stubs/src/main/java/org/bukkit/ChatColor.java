// Stand-in of the Bukkit API (not the real thing): colour codes.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only RED exists here, while Bukkit's ChatColor has every colour.
	 */
	RED('c');

	private final char code;

	ChatColor(char code){ this.code = code; }

	@Override
	public String toString(){ return "\u00a7" + code; }

	public static String translateAlternateColorCodes(char alt, String text){
		char[] c = text.toCharArray();
		for(int i = 0; i < c.length - 1; i++){
			if(c[i] == alt && "0123456789abcdefklmnor".indexOf(Character.toLowerCase(c[i + 1])) >= 0){
				c[i] = '\u00a7';
				c[i + 1] = Character.toLowerCase(c[i + 1]);
			}
		}
		return new String(c);
	}
}
