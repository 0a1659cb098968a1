// Stand-in of the Bukkit API (not the real thing): skull kinds, PLAYER at ordinal 3 as in the game.
package org.bukkit;

/**
 * CREEPER and DRAGON, which Bukkit has, are missing here.
 */
public enum SkullType { SKELETON, WITHER, ZOMBIE, PLAYER }
