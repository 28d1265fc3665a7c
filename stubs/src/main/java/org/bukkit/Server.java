// Stand-in for the Bukkit API, not the real one: only what the plugin calls, written from its calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();

    Collection<Player> getOnlinePlayers();

    /** The online player with this UUID, or null. */
    Player getPlayer(UUID uuid);

    /** The online player with this name, in any case, or null. */
    Player getPlayer(String name);

    /** The loaded world with this name, or null. */
    World getWorld(String name);

    PluginManager getPluginManager();

    ConsoleCommandSender getConsoleSender();

    /** Runs a command line, given without its slash, as the sender. */
    boolean dispatchCommand(CommandSender sender, String commandLine);
}
