// Stand-in of the Bukkit API (not the real thing): the items that config.yml and the runs use, with their numeric ids.
package org.bukkit;

public enum Material {
	/**
	 * Only these materials exist here, while Bukkit's enum has every item.
	 */
	AIR(0), STONE(1), DIRT(3), COBBLESTONE(4), TNT(46), FIRE(51), CHEST(54), ENDER_CHEST(130), EMERALD_BLOCK(133),
	ANVIL(145), REDSTONE_BLOCK(152), HOPPER(154), BARRIER(166), ARROW(262), DIAMOND(264), IRON_INGOT(265),
	GOLD_INGOT(266), REDSTONE(331), PAPER(339), BOOK(340), SLIME_BALL(341), COMPASS(345), GOLD_NUGGET(371),
	BOOK_AND_QUILL(386), EMERALD(388), SKULL_ITEM(397);

	private final int id;

	Material(int id){ this.id = id; }

	public static Material getMaterial(int id){
		for(Material m : values()){
			if(m.id == id){ return m; }
		}
		return null;
	}
}
