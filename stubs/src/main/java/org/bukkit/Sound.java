// Stand-in for the Bukkit API, not the real one: only what the plugin calls, written from its calls.
package org.bukkit;

/**
 * The sounds that the plugin's default config names.
 */
public enum Sound {
    GLASS, LEVEL_UP
}
