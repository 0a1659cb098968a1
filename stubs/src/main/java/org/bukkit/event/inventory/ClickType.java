// Stand-in of the Bukkit API (not the real thing).
package org.bukkit.event.inventory;

/**
 * Bukkit also has shift, middle, drop and other clicks.
 */
public enum ClickType { LEFT, RIGHT }
