// Stand-in for the Bukkit API, not the real one: only what the plugin calls, written from its calls.
package org.bukkit;

import java.io.PrintStream;

/**
 * A flat world: every column's highest block is at the same height.
 */
public class World {
    private final String name;
    private final int surface;
    private final PrintStream out;

    public World(String name, int surface, PrintStream out) {
        this.name = name;
        this.surface = surface;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public int getHighestBlockYAt(Location location) {
        return surface;
    }

    public void playEffect(Location location, Effect effect, int data, int radius) {
        out.println("effect " + effect + " at " + location + " seen within " + radius);
    }
}
