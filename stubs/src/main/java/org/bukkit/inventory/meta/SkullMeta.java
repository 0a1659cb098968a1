// Stand-in of the Bukkit API (not the real thing): the meta of a skull, with its owner.
package org.bukkit.inventory.meta;

public class SkullMeta extends ItemMeta {
	/**
	 * Returns void, unlike Bukkit's boolean.
	 */
	public void setOwner(String owner){ this.owner = owner; }
}
