// Stand-in for the Bukkit API, not the real one: only what the plugin calls, written from its calls.
package org.bukkit.command;

public interface CommandExecutor {
    /** False makes the server show the command's usage to the sender. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
