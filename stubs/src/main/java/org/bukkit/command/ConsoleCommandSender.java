// Stand-in for the Bukkit API, not the real one: only what the plugin calls, written from its calls.
package org.bukkit.command;

import java.io.PrintStream;

/**
 * The server console: it holds every permission and prints what it is sent.
 */
public class ConsoleCommandSender implements CommandSender {
    private final PrintStream out;

    public ConsoleCommandSender(PrintStream out) {
        this.out = out;
    }

    public String getName() {
        return "CONSOLE";
    }

    public boolean hasPermission(String permission) {
        return true;
    }

    public void sendMessage(String message) {
        out.println("[" + getName() + "] " + message);
    }
}
