// Stand-in for the Bukkit API, not the real one: only what the plugin calls, written from its calls.
package org.bukkit;

/**
 * The effects that the plugin's default config names.
 */
public enum Effect {
    SNOWBALL_BREAK
}
