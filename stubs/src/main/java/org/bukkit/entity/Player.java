// Stand-in for the Bukkit API, not the real one: only what the plugin calls, written from its calls.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;

/**
 * An online player. The UUID comes from the name, so it stays the same across restarts.
 */
public class Player implements Entity {
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions;
    private final PrintStream out;
    private final Inventory inventory = new Inventory();
    private final EntityEquipment equipment = new EntityEquipment();
    private Location location;

    public Player(String name, Set<String> permissions, Location location, PrintStream out) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.permissions = permissions;
        this.location = location.clone();
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    /** A copy of where the player stands. */
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        out.println("sound " + sound + " for " + name + " at " + at + ", volume " + volume + ", pitch " + pitch);
    }
}
