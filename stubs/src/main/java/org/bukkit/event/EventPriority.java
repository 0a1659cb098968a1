// Stand-in of the Bukkit API (not the real thing).
package org.bukkit.event;

/**
 * Bukkit also has LOWEST, LOW, HIGH and MONITOR.
 */
public enum EventPriority { NORMAL, HIGHEST }
