// Stand-in of the Bukkit API (not the real thing): marks a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {}
