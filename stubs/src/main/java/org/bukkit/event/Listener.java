// Stand-in for the Bukkit API, not the real one: only what the plugin calls, written from its calls.
package org.bukkit.event;

/**
 * Marks a class whose @EventHandler methods the plugin manager registers.
 */
public interface Listener {
}
