// Stand-in of the Bukkit API (not the real thing): a stack of one item kind, with amount, durability and meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
	private final Material type;
	private int amount;
	private final short durability;
	private ItemMeta meta;

	public ItemStack(Material type){ this(type, 1); }

	public ItemStack(Material type, int amount){ this(type, amount, (short) 0); }

	public ItemStack(Material type, int amount, short durability){
		this.type = type;
		this.amount = amount;
		this.durability = durability;
		meta = type == Material.SKULL_ITEM ? new SkullMeta() : new ItemMeta();
	}

	public Material getType(){ return type; }

	public int getAmount(){ return amount; }

	public void setAmount(int amount){ this.amount = amount; }

	/** A copy of the meta, or null for AIR. */
	public ItemMeta getItemMeta(){ return type == Material.AIR ? null : meta.clone(); }

	/**
	 * Null throws here, unlike Bukkit, where null clears the meta.
	 */
	public void setItemMeta(ItemMeta meta){ this.meta = meta.clone(); }

	/** Equal but for the amount. */
	public boolean isSimilar(ItemStack o){
		return o != null && type == o.type && durability == o.durability && meta.equals(o.meta);
	}

	@Override
	public ItemStack clone(){
		ItemStack c = new ItemStack(type, amount, durability);
		c.meta = meta.clone();
		return c;
	}

	@Override
	public boolean equals(Object o){
		return o instanceof ItemStack && isSimilar((ItemStack) o) && amount == ((ItemStack) o).amount;
	}

	@Override
	public int hashCode(){ return Objects.hash(type, amount, durability, meta); }

	@Override
	public String toString(){ return type + (durability == 0 ? "" : ":" + durability) + " x" + amount + meta; }

	/** The form a stack is saved in: a map tagged "==: ItemStack". */
	public Map<String, Object> serialize(){
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Bukkit's serialize leaves this tag to the YAML writer and nests meta under "meta"; here
		// both go flat into the map.
		map.put("==", "ItemStack");
		map.put("type", type.name());
		map.put("amount", amount);
		map.put("damage", (int) durability);
		meta.serialize(map);
		return map;
	}

	public static ItemStack deserialize(Map<String, Object> map){
		// Amount and damage must be present here, whereas Bukkit defaults a missing amount to 1.
		ItemStack s = new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"), ((Integer) map.get("damage")).shortValue());
		s.meta.deserialize(map);
		return s;
	}
}
