/*
 * Handles the /sf, /frozen, /freeze and /freezeall commands for players and the console by
 * testing, in order, the command name, the sender's permissions, the argument count and SFMain's
 * shared freezeAll flag, and returning at the first branch that matches. Before each call to
 * SFMain.freeze, unfreeze, freezeAll or unFreezeAll it writes SFMain's static freezer, frozen and
 * location fields. Named locations are read from the config under "locations.<name>" as x, y, z,
 * yaw, pitch and a worldname. Permission failures print each non-blank line of the configured
 * no-permission message through SFMain.placeholders.
 */
package org.calbetor.simplefreeze;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

//See SFMain for further information
public class SFCommands implements CommandExecutor {
    /**
     * Captured once when the class is first initialized, so SFMain.getPlugin() must already return
     * the plugin by then; every later config read, including after a reload, goes through this
     * same reference.
     */
    private static Plugin plugin = SFMain.getPlugin();

    /**
     * Returns true when a branch handled the command; false for other sender types, for a denied
     * /frozen and for combinations no branch matches, in which case Bukkit shows the command's
     * usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        //Only players and the console are handled
        if ((sender instanceof Player) || (sender instanceof ConsoleCommandSender)) {
            //Help command
            if (cmd.getName().equalsIgnoreCase("sf")) {
                // Bare /sf shows the help text, gated by sf.help rather than sf.reload.
                if (args.length == 0) {
                    // A sender without sf.help gets the no-permission message instead of the help
                    // text.
                    if (!sender.hasPermission("sf.help")) {
                        List<String> noperm = plugin.getConfig().getStringList("no-permission-message");
                        for (String msg : noperm) {
                            // Blank entries in the configured list are skipped so they don't
                            // produce empty chat lines.
                            if (!msg.trim().equals("")) {
                                sender.sendMessage(SFMain.placeholders(msg));
                            }
                        }
                        // Returning true here keeps Bukkit from also printing the usage text after
                        // the denial.
                        return true;
                    }
                    // Uses raw section-sign colour codes and is not passed through placeholders,
                    // so the prefix setting does not apply to the help text.
                    sender.sendMessage("                                      " + "§1[§9Simple Freeze§1]" + "\n" + "§9/sf §1- §9Help command" + "\n" + "§9/freeze <playername> [location] §1- §9Freezes/Unfreezes a player specified" + "\n" + "§9/freezeall [location] §1- §9Freezes every player on the server (Except those that are exmept)" + "\n" + "§9/frozen §1- §9Lists frozen players that are online" + "\n" + "§9/sf reload §1- §9Reloads Configuration File");
                    return true;
                }

                //If the player has a argument they need this permission to reload the config
                if (args.length > 0 && !sender.hasPermission("sf.reload")) {
                    // Any argument at all needs sf.reload, not only "reload"; for example "/sf
                    // foo" from a sender without sf.reload is denied here and returns before the
                    // reload check below.
                    List<String> noperm = plugin.getConfig().getStringList("no-permission-message");
                    for (String msg : noperm) {
                        if (!msg.trim().equals("")) {
                            sender.sendMessage(SFMain.placeholders(msg));
                        }
                    }
                    return true;
                }
            }

            //Reload the config - Reloads the configuration file
            if (cmd.getName().equalsIgnoreCase("sf") && (sender.hasPermission("sf.reload")) && (args.length >= 1) && (args[0].equalsIgnoreCase("reload"))) {
                // Re-reads the file, then refreshes SFMain's cached prefix and location strings,
                // which would otherwise keep the values loaded before the reload.
                plugin.reloadConfig();
                SFMain.prefix = plugin.getConfig().getString("prefix");
                SFMain.location = plugin.getConfig().getString("location");
                // The confirmation is sent through placeholders, so it already uses the prefix
                // that was just reloaded.
                sender.sendMessage(SFMain.placeholders("{PREFIX}Configuration Reloaded"));
                return true;
            } else if (cmd.getName().equalsIgnoreCase("sf") && (!sender.hasPermission("sf.reload")) && (args.length >= 1)) {
                List<String> noperm = plugin.getConfig().getStringList("no-permission-message");
                for (String msg : noperm) {
                    if (!msg.trim().equals("")) {
                        sender.sendMessage(SFMain.placeholders(msg));
                    }
                }
                return true;
            }

            // Listing frozen players uses the same sf.freeze permission as freezing them.
            if (cmd.getName().equalsIgnoreCase("frozen") && sender.hasPermission("sf.freeze")) {
                // The empty message appears only when the set holds no UUIDs; if every frozen
                // player is offline, the header prints with no names under it.
                if (SFMain.frozenList.isEmpty()) {
                    sender.sendMessage(SFMain.placeholders("{PREFIX}Nobody is frozen"));
                    return true;
                }
                sender.sendMessage(SFMain.placeholders("&9Frozen players:"));
                for (UUID uuid : SFMain.frozenList) {
                    // Bukkit.getPlayer(UUID) finds only online players, so offline frozen players
                    // are left out of the list.
                    Player player = Bukkit.getPlayer(uuid);
                    if (player != null) sender.sendMessage(SFMain.placeholders("&7" + player.getName()));
                }
                return true;
            } else if (cmd.getName().equalsIgnoreCase("frozen") && (!sender.hasPermission("sf.freeze"))) {
                List<String> noperm = plugin.getConfig().getStringList("no-permission-message");
                for (String msg : noperm) {
                    if (!msg.trim().equals("")) {
                        sender.sendMessage(SFMain.placeholders(msg));
                    }
                }
                // Unlike the other denials this returns false, so Bukkit also shows the command's
                // usage text after the message.
                return false;
            }

            //If there is no location specified
            if (cmd.getName().equalsIgnoreCase("freeze") && (sender.hasPermission("sf.freeze")) && (args.length == 1) && (SFMain.freezeAll == false)) {
                //Gets target player
                Player p = Bukkit.getPlayer(args[0]);
                // Resets the shared location name to the configured default, so a one-argument
                // freeze does not reuse a name left by an earlier two-argument freeze or
                // /freezeall.
                SFMain.location = plugin.getConfig().getString("location");

                //If player doesnt exist/isnt online
                if (p == null) {
                    // Bukkit.getPlayer(String) looks only at online players, so an offline name
                    // ends up here.
                    sender.sendMessage(SFMain.placeholders("{PREFIX}Could not find &l" + (args[0]) + "!"));
                    return true;
                }
                //If frozen
                else if (SFMain.frozenList.contains(p.getUniqueId())) {
                    //Set freezer
                    SFMain.freezer = sender.getName();
                    //Set frozen
                    SFMain.frozen = p.getName();
                    //Unfreeze player
                    try {
                        // /freeze toggles: a player already in frozenList is unfrozen, and the
                        // exempt check below is never applied to unfreezing.
                        SFMain.unfreeze(sender, p.getUniqueId());
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                    return true;
                } else {
                    //Set freezer
                    SFMain.freezer = sender.getName();
                    //Set frozen
                    SFMain.frozen = p.getName();

                    //If player has exempt permissions
                    if (p.hasPermission("sf.exempt")) {
                        // Unlike the no-permission lists, blank lines here are sent as they are.
                        List<String> exempt = plugin.getConfig().getStringList("sf-exempt-message");
                        for (String msg : exempt) {
                            sender.sendMessage(SFMain.placeholders(msg));
                        }
                        return true;
                    }
                    //Freeze player
                    try {
                        // The overload without a Location is used, leaving the destination to
                        // SFMain.
                        SFMain.freeze(sender, p.getUniqueId());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                //If freezeall is active
            } else if (cmd.getName().equalsIgnoreCase("freeze") && (sender.hasPermission("sf.freeze")) && (SFMain.freezeAll == true)) {
                // This branch matches any freeze command with sf.freeze while freezeAll is on,
                // whatever the argument count, so both the one- and two-argument forms are
                // refused.
                sender.sendMessage(SFMain.placeholders("{PREFIX}You cannot freeze or unfreeze players while freezeall is active"));
                return true;
            }

            //Help command          -/freeze
            else if (cmd.getName().equalsIgnoreCase("freeze") && sender.hasPermission("sf.freeze") && (args.length == 0)) {
                // Reached only while freezeAll is off, because the branch above catches the
                // freezeAll case first.
                sender.sendMessage(SFMain.placeholders("{PREFIX}You must specify a player"));
                return true;
            } else if (cmd.getName().equalsIgnoreCase("freeze") && (!sender.hasPermission("sf.freeze")) && (args.length == 1)) {
                // Only the one-argument form is denied here; "/freeze" with no arguments and no
                // permission matches no branch and returns false at the end.
                List<String> noperm = plugin.getConfig().getStringList("no-permission-message");
                for (String msg : noperm) {
                    if (!msg.trim().equals("")) {
                        sender.sendMessage(SFMain.placeholders(msg));
                    }
                }
                return true;
            }

            //If a player or console types this and there is a second argument
            else if (cmd.getName().equalsIgnoreCase("freeze") && (sender.hasPermission("sf.freeze")) && (args.length > 1) && (SFMain.freezeAll == false)) {
                //Gets target player
                Player p = Bukkit.getPlayer(args[0]);

                //Set input location
                String inputLocation = "locations." + args[1];

                //Get players location
                Location location = p != null ? p.getLocation() : null;

                //If location is defined and player isnt null
                if ((plugin.getConfig().isSet(inputLocation)) && (p != null)) {
                    //If x, y, z, yaw or pitch values are incorrectly formated cast error and return
                    if ((!plugin.getConfig().isDouble(inputLocation + ".x")) || (!plugin.getConfig().isDouble(inputLocation + ".y")) || (!plugin.getConfig().isDouble(inputLocation + ".z")) || (!plugin.getConfig().isDouble(inputLocation + ".yaw")) || (!plugin.getConfig().isDouble(inputLocation + ".pitch"))) {
                        // All five numeric keys must be stored as doubles; if any of them is
                        // missing or not a double, nothing is frozen.
                        sender.sendMessage(SFMain.placeholders("&cError: Make sure your worldname, x, y, z, yaw and pitch values are correctly defined in your config"));
                        return true;
                    }
                    //Get world of players location
                    World pWorld;
                    //If worldname isnt specified, use players location instead of custom world
                    if (plugin.getConfig().isSet(inputLocation + ".worldname")) {
                        // worldname is optional for /freeze; Bukkit.getWorld returns null when no
                        // loaded world has that name.
                        pWorld = Bukkit.getServer().getWorld(plugin.getConfig().getString(inputLocation + ".worldname"));
                    } else {
                        // Without a worldname the coordinates are applied in whatever world the
                        // target is in right now.
                        pWorld = p.getWorld();
                    }
                    //If the world isnt loaded and the player would be frozen there cast error and return
                    if ((pWorld == null) && (!SFMain.frozenList.contains(p.getUniqueId()))) {
                        // A null world is tolerated when the target is already frozen, because
                        // that path unfreezes and never uses the Location.
                        sender.sendMessage(SFMain.placeholders("&cError: Make sure your worldname, x, y, z, yaw and pitch values are correctly defined in your config"));
                        return true;
                    }

                    //Get X, Y, Z, Yaw and Pitch from Config
                    double pXCord = plugin.getConfig().getDouble(inputLocation + ".x");
                    double yCord = plugin.getConfig().getDouble(inputLocation + ".y");
                    double pZCord = plugin.getConfig().getDouble(inputLocation + ".z");
                    // The config stores yaw and pitch as doubles, but Location takes floats, so
                    // they are narrowed here.
                    float pYaw = (float) plugin.getConfig().getDouble(inputLocation + ".yaw");
                    float pPitch = (float) plugin.getConfig().getDouble(inputLocation + ".pitch");

                    //Set players location
                    location = new Location(pWorld, pXCord, yCord, pZCord, pYaw, pPitch);

                }
                //If player exists, but location doesnt
                else if ((!plugin.getConfig().isSet(inputLocation)) && (p != null)) {
                    // The location lookup runs before the null-player check, but both earlier
                    // branches need p != null, so an unknown player still falls through to the
                    // next branch.
                    sender.sendMessage(SFMain.placeholders("{PREFIX}Invalid location: &l" + args[1]));
                    return true;
                } else if (p == null) {
                    // Reached for any unknown player whether or not the location exists, so the
                    // player check takes precedence in the reply.
                    sender.sendMessage(SFMain.placeholders("{PREFIX}Could not find &l" + (args[0])));
                    return true;
                }
                //If frozen
                if (SFMain.frozenList.contains(p.getUniqueId())) {
                    //Reset end location to the configured default
                    SFMain.location = plugin.getConfig().getString("location");
                    //Set freezer
                    SFMain.freezer = sender.getName();
                    //Set frozen
                    SFMain.frozen = p.getName();
                    //Unfreeze player
                    try {
                        // Even for unfreezing, the location name must exist and have valid
                        // numbers; for example "/freeze Steve spawn" on a frozen Steve with no
                        // "locations.spawn" key answers "Invalid location" and leaves him frozen.
                        SFMain.unfreeze(sender, p.getUniqueId());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                //If not frozen
                else {
                    //Set freezer
                    SFMain.freezer = sender.getName();
                    //Set frozen
                    SFMain.frozen = p.getName();
                    //Set end location
                    SFMain.location = args[1];

                    //If player has exempt permissions
                    if (p.hasPermission("sf.exempt")) {
                        List<String> exempt = plugin.getConfig().getStringList("sf-exempt-message");
                        for (String msg : exempt) {
                            sender.sendMessage(SFMain.placeholders(msg));
                        }
                        return true;
                    }
                    //Freeze player
                    try {
                        // The Location built from the config is passed in, while SFMain.location
                        // holds only the name typed in args[1].
                        SFMain.freeze(sender, p.getUniqueId(), location);
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                    // Returns true even if freeze threw, since the IOException is only printed to
                    // the console.
                    return true;
                }
                //If freezeall is active
            } else if (cmd.getName().equalsIgnoreCase("freeze") && (sender.hasPermission("sf.freeze")) && (SFMain.freezeAll == true)) {
                sender.sendMessage(SFMain.placeholders("{PREFIX}You cannot freeze or unfreeze players while freezeall is active"));
                return true;
            }

            //Help command 2       -/freeze + extra args
            else if (cmd.getName().equalsIgnoreCase("freeze") && sender.hasPermission("sf.freeze") && (args.length == 0)) {
                sender.sendMessage(SFMain.placeholders("{PREFIX}You must specify a player"));
                return true;
            } else if (cmd.getName().equalsIgnoreCase("freeze") && (!sender.hasPermission("sf.freeze")) && (args.length > 1)) {
                // Covers the two-or-more-argument form without sf.freeze.
                List<String> noperm = plugin.getConfig().getStringList("no-permission-message");
                for (String msg : noperm) {
                    if (!msg.trim().equals("")) {
                        sender.sendMessage(SFMain.placeholders(msg));
                    }
                }
                return true;
            }


            //Freeze all command        -/freezeall
            else if (cmd.getName().equalsIgnoreCase("freezeall") && (sender.hasPermission("sf.freezeall")) && (args.length == 0)) {

                //Set freezer
                SFMain.freezer = sender.getName();
                //Set location
                SFMain.location = plugin.getConfig().getString("location");
                //If freezeall isnt already active
                if (!SFMain.freezeAll) {
                    // /freezeall with no arguments toggles: it freezes everyone when inactive and
                    // unfreezes everyone when active, in both cases after resetting the location
                    // name to the default.
                    try {
                        SFMain.freezeAll(sender);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        SFMain.unFreezeAll(sender);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            } else if (cmd.getName().equalsIgnoreCase("freezeall") && (!sender.hasPermission("sf.freezeall")) && (args.length == 0)) {
                // The no-argument /freezeall without sf.freezeall is denied here.
                List<String> noperm = plugin.getConfig().getStringList("no-permission-message");
                for (String msg : noperm) {
                    if (!msg.trim().equals("")) {
                        sender.sendMessage(SFMain.placeholders(msg));
                    }
                }
                return true;
            }

            //Freeze all command 2      -/freezeall + extra arg
            else if (cmd.getName().equalsIgnoreCase("freezeall") && (sender.hasPermission("sf.freezeall")) && (args.length >= 1)) {
                //Set freezer
                SFMain.freezer = sender.getName();
                //Set input location
                String inputLocation = "locations." + args[0];

                //If the location is defined
                if ((plugin.getConfig().isSet(inputLocation))) {
                    //If worldname, x, y, z, yaw and pitch values are correctly formated
                    if ((plugin.getConfig().isDouble(inputLocation + ".x")) && (plugin.getConfig().isDouble(inputLocation + ".y")) && (plugin.getConfig().isDouble(inputLocation + ".z")) && (plugin.getConfig().isDouble(inputLocation + ".yaw")) && (plugin.getConfig().isDouble(inputLocation + ".pitch")) && (plugin.getConfig().isString(inputLocation + ".worldname"))) {
                        //Get locations world
                        World pWorld = Bukkit.getServer().getWorld(plugin.getConfig().getString(inputLocation + ".worldname"));
                        //If the world isnt loaded and everyone would be frozen there cast error and return
                        if ((pWorld == null) && (!SFMain.freezeAll)) {
                            // Here worldname must be present as a string, unlike /freeze, which
                            // falls back to the player's world; a world that is not loaded is
                            // refused only when this call would freeze, since unfreezing never
                            // uses the Location.
                            sender.sendMessage(SFMain.placeholders("&cError: Make sure your worldname, x, y, z, yaw and pitch values are correctly defined in your config"));
                            return true;
                        }

                        //Get X, Y, Z, Yaw and Pitch from Config
                        double pXCord = plugin.getConfig().getDouble(inputLocation + ".x");
                        // The coordinates are read only after the isDouble checks above, so
                        // getDouble never falls back to its default here.
                        double yCord = plugin.getConfig().getDouble(inputLocation + ".y");
                        double pZCord = plugin.getConfig().getDouble(inputLocation + ".z");
                        float pYaw = (float) plugin.getConfig().getDouble(inputLocation + ".yaw");
                        float pPitch = (float) plugin.getConfig().getDouble(inputLocation + ".pitch");

                        //Set locations
                        Location location = new Location(pWorld, pXCord, yCord, pZCord, pYaw, pPitch);
                        //If freezeall isnt already active
                        if (!SFMain.freezeAll) {
                            // Stores the typed location name in the shared field, while the
                            // coordinates travel in the Location argument.
                            SFMain.location = args[0];
                            try {
                                SFMain.freezeAll(sender, location);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            //If freezeall is active
                        } else {
                            // When freezeAll is active, any valid location argument just unfreezes
                            // everyone and puts the default location name back; the named location
                            // is still checked first.
                            SFMain.location = plugin.getConfig().getString("location");
                            try {
                                SFMain.unFreezeAll(sender);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    //If worldname, x, y, z, yaw or pitch values are incorrectly formated cast error and return
                    else {
                        // Reached when any numeric key is not a double or worldname is not a
                        // string.
                        sender.sendMessage(SFMain.placeholders("&cError: Make sure your worldname, x, y, z, yaw and pitch values are correctly defined in your config"));
                        return true;
                    }
                } else {
                    // The whole "locations.<name>" section is missing, for example "/freezeall
                    // arena" with no arena entry in the config.
                    sender.sendMessage(SFMain.placeholders("{PREFIX}Invalid location: &l" + args[0]));
                    return true;
                }
            } else if (cmd.getName().equalsIgnoreCase("freezeall") && (!sender.hasPermission("sf.freezeall")) && (args.length >= 1)) {
                // Covers /freezeall with arguments from a sender lacking sf.freezeall.
                List<String> noperm = plugin.getConfig().getStringList("no-permission-message");
                for (String msg : noperm) {
                    if (!msg.trim().equals("")) {
                        sender.sendMessage(SFMain.placeholders(msg));
                    }
                }
                return true;
            }
            // Reached when no branch matches, for example "/sf foo" from a sender holding
            // sf.reload, which Bukkit then answers with the usage text.
            return false;
        }
        // Senders that are neither a player nor the console, such as command blocks, are ignored.
        return false;
    }
}
