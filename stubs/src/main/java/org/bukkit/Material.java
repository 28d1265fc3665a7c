// Stand-in for the Bukkit API, not the real one: only what the plugin calls, written from its calls.
package org.bukkit;

/**
 * The materials that the plugin and its default config name.
 */
public enum Material {
    ICE, WOOL, CARPET, STAINED_GLASS, STAINED_GLASS_PANE, STAINED_CLAY;

    /** The material with exactly this name, or null. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
