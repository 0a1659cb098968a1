// Stand-in of the Bukkit API (not the real thing): static access to the running stand-in server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
	private static Server server;

	public static Server getServer(){ return server; }

	/**
	 * Any earlier server is replaced here, whereas Bukkit throws once a server is set.
	 */
	public static void setServer(Server s){ server = s; }

	public static Collection<Player> getOnlinePlayers(){ return server.getOnlinePlayers(); }

	public static Player getPlayer(String name){ return server.getPlayer(name); }

	public static Inventory createInventory(Object owner, int size, String title){ return new Inventory(size, title); }
}
