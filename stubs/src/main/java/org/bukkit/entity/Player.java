// Stand-in of the Bukkit API (not the real thing): an online player of the stand-in server.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender {
	private final String name;
	private final Set<String> permissions;
	private final CommandSender console;
	private final Inventory inventory = new Inventory(36, "Inventory");
	private Inventory open;

	/** Messages to the player go to the console, behind the player's name. */
	public Player(String name, Set<String> permissions, CommandSender console){
		this.name = name;
		this.permissions = permissions;
		this.console = console;
	}

	public String getName(){ return name; }

	public boolean hasPermission(String permission){ return permissions.contains(permission); }

	@Override
	public void sendMessage(String message){ console.sendMessage("[" + name + "] " + message); }

	public Inventory getInventory(){ return inventory; }

	/**
	 * Bukkit's openInventory and getOpenInventory return an InventoryView that is never null. Here
	 * they return the bare screen, or null.
	 */
	public void openInventory(Inventory inv){ open = inv; }

	/** The screen the player sees, or null. */
	public Inventory getOpenInventory(){ return open; }

	public void closeInventory(){ open = null; }
}
