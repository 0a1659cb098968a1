// Stand-in of the Bukkit API (not the real thing): a click on a slot of the view a player has open.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Bukkit's event also offers isCancelled and getRawSlot.
 */
public class InventoryClickEvent {
	private final Player who;
	private final Inventory top;
	private final int slot;
	private final ItemStack current;
	private final ClickType click;

	/** top is the view's upper screen; slot is the index inside the clicked inventory, current the stack there. */
	public InventoryClickEvent(Player who, Inventory top, int slot, ItemStack current, ClickType click){
		this.who = who;
		this.top = top;
		this.slot = slot;
		this.current = current;
		this.click = click;
	}

	public Player getWhoClicked(){ return who; }

	public Inventory getInventory(){ return top; }

	public int getSlot(){ return slot; }

	public ItemStack getCurrentItem(){ return current; }

	public ClickType getClick(){ return click; }

	/** The stand-in has no cursor to move a stack onto, so a click changes no slot, cancelled or not. */
	public void setCancelled(boolean cancel){}
}
