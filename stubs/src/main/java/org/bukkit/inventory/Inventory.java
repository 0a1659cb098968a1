// Stand-in of the Bukkit API (not the real thing): a titled row of slots, a screen or a player's inventory.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class Inventory implements Iterable<ItemStack> {
	/**
	 * Every material stacks to 64 here, whereas Bukkit caps a stack at the material's own maximum,
	 * such as 16 for snowballs.
	 */
	private static final int MAX_STACK = 64;
	private final ItemStack[] slots;
	private final String title;

	public Inventory(int size, String title){
		slots = new ItemStack[size];
		this.title = title;
	}

	public String getName(){ return title; }

	public int getSize(){ return slots.length; }

	/** The stored stack itself, or null for an empty slot. */
	public ItemStack getItem(int slot){ return slots[slot]; }

	public void setItem(int slot, ItemStack item){ slots[slot] = item == null ? null : item.clone(); }

	/** Tops up stacks equal but for amount, then fills the first empty slots; returns what did not fit, under key 0. */
	public HashMap<Integer, ItemStack> addItem(ItemStack item){
		int left = item.getAmount();
		for(ItemStack s : slots){
			if(left > 0 && item.isSimilar(s) && s.getAmount() < MAX_STACK){
				int n = Math.min(left, MAX_STACK - s.getAmount());
				s.setAmount(s.getAmount() + n);
				left -= n;
			}
		}
		for(int i = 0; i < slots.length && left > 0; i++){
			if(slots[i] == null){
				slots[i] = item.clone();
				slots[i].setAmount(Math.min(left, MAX_STACK));
				left -= slots[i].getAmount();
			}
		}
		HashMap<Integer, ItemStack> leftover = new HashMap<Integer, ItemStack>();
		if(left > 0){
			leftover.put(0, item.clone());
			leftover.get(0).setAmount(left);
		}
		return leftover;
	}

	/** True when some slot holds an equal stack, amount included. */
	public boolean contains(ItemStack item){
		for(ItemStack s : slots){
			if(s != null && s.equals(item)){ return true; }
		}
		return false;
	}

	public ItemStack[] getContents(){ return slots.clone(); }

	public void clear(){ Arrays.fill(slots, null); }

	@Override
	public Iterator<ItemStack> iterator(){ return Arrays.asList(slots).iterator(); }
}
