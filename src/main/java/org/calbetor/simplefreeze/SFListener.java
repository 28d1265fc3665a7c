/*
 * Freezes players for a Bukkit server. A player counts as frozen if their UUID is in
 * SFMain.frozenList, or if they are any player while SFMain.freezeAll is true. Each blocking
 * handler cancels movement, interaction, combat, fire, ender pearls, inventory clicks, drops, chat
 * or commands for frozen players without the sf.exempt permission. Joining during freeze-all
 * freezes the player, starts a repeating particle task, and appends that task id and the player's
 * old location to SFMain.playersInfo. A later rejoin replaces the id through SFMain.changeID, and
 * quitting cancels it through SFMain.getID. Config keys are read at event time, so a config reload
 * takes effect without re-registering.
 */
package org.calbetor.simplefreeze;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class SFListener implements Listener{

	/**
	 * This is read once when the listener is constructed, so SFMain's plugin instance must already
	 * exist by then.
	 */
	private Plugin plugin = SFMain.getPlugin();
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) throws IOException {
		Player p = e.getPlayer();
		
		// This branch covers only players who are not yet frozen, so rejoining during freeze-all
		// does not add a duplicate UUID or a second file record.
		if(SFMain.freezeAll && !SFMain.frozenList.contains(p.getUniqueId())) {
			
			// The location is captured before the teleport below, so the stored record holds where
			// the player stood before being frozen.
			Location oldLocation = p.getLocation();
			
			SFMain.frozenList.add(p.getUniqueId());
			
			if(SFMain.freezeAllLocation != null) p.teleport(SFMain.freezeAllLocation);

			// The literal value FALSE turns the head block off; a name that Material.getMaterial
			// does not recognise also skips it through the null checks below.
			if(!plugin.getConfig().getString("head-block").equals("FALSE")) {
				EntityEquipment pEquipment = p.getEquipment();
				Inventory pInv = p.getInventory();
				ItemStack pHelmet = pEquipment.getHelmet();

				// The old helmet is moved into the inventory, so a free slot among indexes 0 to 35
				// is required; a full inventory (firstEmpty returns -1) skips the head block
				// entirely rather than lose the helmet.
				if(pInv.firstEmpty() >= 0 && pInv.firstEmpty() <= 35) {
					if(pHelmet != null && Material.getMaterial(plugin.getConfig().getString("head-block")) != null) pInv.addItem(pHelmet);

					if(Material.getMaterial(plugin.getConfig().getString("head-block")) != null) {
						
						//Blocks that come in different colours
						if(Material.getMaterial(plugin.getConfig().getString("head-block")) == Material.STAINED_GLASS ||
								Material.getMaterial(plugin.getConfig().getString("head-block")) == Material.CARPET || 
								Material.getMaterial(plugin.getConfig().getString("head-block")) == Material.STAINED_GLASS_PANE ||
								Material.getMaterial(plugin.getConfig().getString("head-block")) == Material.STAINED_CLAY ||
								Material.getMaterial(plugin.getConfig().getString("head-block")) == Material.WOOL) {
							// Only these coloured materials take the block-color data value, and
							// only an integer from 1 to 15. Anything else, including 0, falls back
							// to the default colour: for example, a block-color of 14 on WOOL
							// gives a stack with data byte 14, while 16 gives plain wool.
							if(plugin.getConfig().isInt("block-color") && plugin.getConfig().getInt("block-color") >= 1 && plugin.getConfig().getInt("block-color") <= 15) {
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")), 1, (byte)plugin.getConfig().getInt("block-color"));
								pEquipment.setHelmet(headBlock);
							} else {
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")), 1);
								pEquipment.setHelmet(headBlock);
							}
						} else {
							//All other blocks
							ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")));
							pEquipment.setHelmet(headBlock);
						}
					}
				}
			}
			
			// Lines that are blank after trimming are skipped, so a config line left empty sends
			// nothing.
			List<String> joinOnFreezeAllMessage = plugin.getConfig().getStringList("join-on-freezeall-message");
			
			for(String message: joinOnFreezeAllMessage) {
				if(!message.trim().equalsIgnoreCase("")) p.sendMessage(SFMain.placeholders(message));
			}
			
			if(plugin.getConfig().isSet("freeze-sound")) {
				// Sound.valueOf throws IllegalArgumentException for a name that is not a Sound
				// constant, which aborts the rest of this join handling, including the file
				// record.
				Sound sound = Sound.valueOf(plugin.getConfig().getString("freeze-sound.sound"));
				float volume = (float) plugin.getConfig().getDouble("freeze-sound.volume");
				float pitch = (float) plugin.getConfig().getDouble("freeze-sound.pitch");
				
				p.playSound(p.getLocation(), sound, volume, pitch);
			}

			int id;

			// The task runs every 5 ticks starting at once, and rereads the particle name and
			// radius on each run. An id of 0 marks that no task was started.
			if(plugin.getConfig().isSet("frozen-particles") && plugin.getConfig().isSet("frozen-particles.radius")) {
				id = SFMain.frozenParticles.scheduleSyncRepeatingTask(plugin, new Runnable() {

					@Override
					public void run() {
						Effect effect = Effect.valueOf(plugin.getConfig().getString("frozen-particles.particle"));
						int radius = plugin.getConfig().getInt("frozen-particles.radius");
						// The effect is drawn 2 blocks above the player's feet, roughly over the
						// head, and radius limits how far away it is visible.
						p.getWorld().playEffect(p.getLocation().add(0, 2, 0), effect, 0, radius);
					}

				}, 0L, 5L);
			} else {
				id = 0;
			}

			// The existing records are read line by line and then written back whole with one new
			// line appended. Each record has the form id, UUID, x, y, z, yaw, pitch; for example,
			// with no particles it starts 0, followed by the UUID.
			Scanner txtReader = new Scanner(SFMain.playersInfo);
			String fileTxt = "";

			while(txtReader.hasNextLine()) {
				fileTxt += txtReader.nextLine() + "\n";
			}

			txtReader.close();

			FileWriter txtWriter = new FileWriter(SFMain.playersInfo);
			PrintWriter pw = new PrintWriter(txtWriter);

			pw.write(fileTxt + id + ", " + p.getUniqueId().toString() + ", " + oldLocation.getX() + ", " + oldLocation.getY() + ", " + oldLocation.getZ() + ", " + oldLocation.getYaw() + ", " + oldLocation.getPitch() + "\n");

			txtWriter.close();
			pw.close();

		} else if(SFMain.frozenList.contains(p.getUniqueId())) {
			
			// A player who was already frozen, by freeze-all or individually, gets a fresh
			// particle task. Here only frozen-particles must be set, and the radius is fixed at
			// 10.
			int id;
			
			if(plugin.getConfig().isSet("frozen-particles")) {
				id = SFMain.frozenParticles.scheduleSyncRepeatingTask(plugin, new Runnable() {

					@Override
					public void run() {
						Effect effect = Effect.valueOf(plugin.getConfig().getString("frozen-particles.particle"));
						p.getWorld().playEffect(p.getLocation().add(0, 2, 0), effect, 0, 10);
					}

				}, 0L, 5L);
			} else {
				id = 0;
			}
			
			// The stored task id is replaced because the task from the earlier session was
			// cancelled on quit.
			SFMain.changeID(p.getUniqueId(), id);

		}

	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		
		// The particle task is cancelled before the logout commands run; getID is declared to
		// throw FileNotFoundException, which is only printed.
		if(SFMain.frozenList.contains(p.getUniqueId())) {
			
			try {
				SFMain.frozenParticles.cancelTask(SFMain.getID(p.getUniqueId()));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			
		}

		if(SFMain.frozenList.contains(p.getUniqueId())) {
			// During freeze-all, logout commands run only when freezeall-logout-commands is true;
			// for individual freezes they always run.
			if(SFMain.freezeAll && plugin.getConfig().getBoolean("freezeall-logout-commands")) {
				if(plugin.getConfig().isSet("logout-commands") && !plugin.getConfig().getStringList("logout-commands").isEmpty()) {
					for(String command: plugin.getConfig().getStringList("logout-commands")) {
						// Every slash is stripped, not just a leading one, and {PLAYER} is
						// replaced by the name. For example, "/ban {PLAYER}" for Steve becomes
						// "ban Steve", run as the console.
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("/", "").replace("{PLAYER}", p.getName()));
					}
				}
			} else if(!SFMain.freezeAll) {
				if(plugin.getConfig().isSet("logout-commands") && !plugin.getConfig().getStringList("logout-commands").isEmpty()) {
					for(String command: plugin.getConfig().getStringList("logout-commands")) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("/", "").replace("{PLAYER}", p.getName()));
					}
				}
			}
		} else {
			// Players who were not frozen leave without commands or notifications.
			return;
		}

		if(SFMain.freezeAll && plugin.getConfig().getBoolean("leave-message-during-freezeall")) {
			if(plugin.getConfig().isSet("notify-on-leave-message") && !plugin.getConfig().getStringList("notify-on-leave-message").isEmpty()) {
				for(Player player: Bukkit.getOnlinePlayers()) {
					// Only online players holding sf.notify.leave receive the configured leave
					// lines; exactly empty lines are skipped.
					if(player.hasPermission("sf.notify.leave")) {
						for(String msg: plugin.getConfig().getStringList("notify-on-leave-message")) {
							if(!msg.equals("")) player.sendMessage(SFMain.placeholders(msg));
						}
					}
				}
			}
		} else if(!SFMain.freezeAll) {
			if(plugin.getConfig().isSet("notify-on-leave-message") && !plugin.getConfig().getStringList("notify-on-leave-message").isEmpty()) {
				for(Player player: Bukkit.getOnlinePlayers()) {
					if(player.hasPermission("sf.notify.leave")) {
						for(String msg: plugin.getConfig().getStringList("notify-on-leave-message")) {
							if(!msg.equals("")) player.sendMessage(SFMain.placeholders(msg));
						}
					}
				}
			}
		}

	}

	//Location-restriction
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();

		// With head-movement true, the destination is set back to the origin, which also discards
		// any change in yaw and pitch.
		if((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && plugin.getConfig().getBoolean("head-movement") && !p.hasPermission("sf.exempt")) {
			e.setTo(e.getFrom());

		} else if((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && !plugin.getConfig().getBoolean("head-movement") && !p.hasPermission("sf.exempt")) {
			// With head-movement false, the destination's yaw and pitch are copied onto the origin
			// location before the origin is used as the destination.
			Location pLoc = e.getFrom();
			pLoc.setPitch(e.getTo().getPitch());
			pLoc.setYaw(e.getTo().getYaw());
			e.setTo(e.getFrom());
		}

	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		if((SFMain.frozenList.contains(e.getPlayer().getUniqueId()) || SFMain.freezeAll) && !e.getPlayer().hasPermission("sf.exempt")) {
			e.setCancelled(true);
			List<String> attackingMessage = plugin.getConfig().getStringList("interact-message");

			for(String message: attackingMessage) {
				if(!message.trim().equalsIgnoreCase("")) e.getPlayer().sendMessage(SFMain.placeholders(message));
			}

		} else {
			return;
		}
	}

	@EventHandler
	public void onPlayerHitPlayer(EntityDamageByEntityEvent e) {
		Entity entityAttacking = e.getDamager();
		Entity playerAttacked = e.getEntity();
		
		// For the victim, damage is cancelled only when player-damage is true, and the warning
		// goes only to an attacker that is a player.
		if((SFMain.frozenList.contains(playerAttacked.getUniqueId()) || (SFMain.freezeAll && playerAttacked instanceof Player)) && !playerAttacked.hasPermission("sf.exempt")) {

			if(plugin.getConfig().getBoolean("player-damage")) e.setCancelled(true);

			if((entityAttacking instanceof Player) && plugin.getConfig().getBoolean("player-damage")) {
				List<String> attackingMessage = plugin.getConfig().getStringList("frozen-attacked-message");

				for(String message: attackingMessage) {
					if(!message.trim().equalsIgnoreCase("")) entityAttacking.sendMessage(SFMain.placeholders(message));
				}
			}

		}
		
		// The sf.exempt check here is made on the attacker.
		if((SFMain.frozenList.contains(entityAttacking.getUniqueId()) || (SFMain.freezeAll && entityAttacking instanceof Player)) && !entityAttacking.hasPermission("sf.exempt")) {
			List<String> attackingMessage = plugin.getConfig().getStringList("frozen-attack-message");

			for(String message: attackingMessage) {
				if(!message.trim().equalsIgnoreCase("")) entityAttacking.sendMessage(SFMain.placeholders(message));
			}

			e.setCancelled(true);

		} else {
			return;
		}
	}

	@EventHandler
	public void onPlayerDamaged(EntityDamageEvent e) {
		Entity playerAttacked = e.getEntity();
		
		// Any damage to a frozen player is cancelled, except hits, which player-damage rules in onPlayerHitPlayer.
		if((SFMain.frozenList.contains(playerAttacked.getUniqueId()) || (SFMain.freezeAll && playerAttacked instanceof Player)) && !playerAttacked.hasPermission("sf.exempt") && !(e instanceof EntityDamageByEntityEvent)) e.setCancelled(true);
	}

	@EventHandler
	public void onFireDamagePlayer(EntityCombustEvent e) {
		Entity entityDamaged = e.getEntity();
		
		// Cancelling the combustion keeps a frozen entity from being set alight, but only when
		// fire-damage is true.
		if((SFMain.frozenList.contains(entityDamaged.getUniqueId()) || (SFMain.freezeAll && entityDamaged instanceof Player)) && plugin.getConfig().getBoolean("fire-damage") && !entityDamaged.hasPermission("sf.exempt")) e.setCancelled(true);
	}

	@EventHandler
	public void onFrozenEnderpearl(PlayerTeleportEvent e) {
		TeleportCause cause = e.getCause();
		Player p = e.getPlayer();
		
		// Only teleports caused by ender pearls are undone; teleports from other causes still move
		// a frozen player.
		if((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && (cause == TeleportCause.ENDER_PEARL) && !p.hasPermission("sf.exempt")) {
			e.setTo(e.getFrom());

			List<String> enderpearlMessage = plugin.getConfig().getStringList("enderpearl-message");

			for(String message: enderpearlMessage) {
				if(!message.trim().equalsIgnoreCase("")) p.sendMessage(SFMain.placeholders(message));
			}

		} else {
			return;
		}
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		// Clicks by non-player entities are ignored, so the cast below cannot fail.
		if(!(e.getWhoClicked() instanceof Player)) {
			return;
		}
		
		Player p = (Player) e.getWhoClicked();

		if((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && !p.hasPermission("sf.exempt")) {
			List<String> invMessage = plugin.getConfig().getStringList("inventory-message");
			
			for(String message: invMessage) {
				if(!message.trim().equalsIgnoreCase("")) p.sendMessage(SFMain.placeholders(message));
			}

			e.setCancelled(true);

		} else {
			return;
		}
	}

	@EventHandler
	public void onDropItem(PlayerDropItemEvent e) {
		if((SFMain.frozenList.contains(e.getPlayer().getUniqueId()) || SFMain.freezeAll) && !e.getPlayer().hasPermission("sf.exempt")) {
			List<String> dropMessage = plugin.getConfig().getStringList("item-drop-message");

			for(String message: dropMessage) {
				if(!message.trim().equalsIgnoreCase("")) e.getPlayer().sendMessage(SFMain.placeholders(message));
			}

			e.setCancelled(true);

		} else {
			return;
		}
	}

	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();

		// Chat is cancelled only when block-chat is true. Unlike the other handlers, lines are not
		// trimmed, so a line holding only spaces is still sent.
		if((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && !p.hasPermission("sf.exempt") && plugin.getConfig().getBoolean("block-chat")) {
			e.setCancelled(true);
			List<String> chatMessage = plugin.getConfig().getStringList("block-chat-message");

			for(String message: chatMessage) {
				// This runs on the async chat thread while reading shared static state in SFMain.
				if(!message.equalsIgnoreCase("")) p.sendMessage(SFMain.placeholders(message));
			}
		}
	}

	@EventHandler
	public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		// Only the first word is compared, lowercased and still including its slash: "/Spawn home"
		// becomes "/spawn". List entries therefore must be lowercase and include the slash to
		// match.
		String commandSent = e.getMessage().split(" ")[0].toLowerCase();

		// When whitelist-or-blacklist is true, blocked-commands acts as an allow list.
		if((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && plugin.getConfig().getBoolean("whitelist-or-blacklist") && !p.hasPermission("sf.exempt")) {
			
			List<String> commandList = plugin.getConfig().getStringList("blocked-commands");
			
			//Only commands on the list are allowed
			if(!commandList.isEmpty() && !commandList.contains(commandSent)) {
				e.setCancelled(true);
				List<String> blockedCommandMessage = plugin.getConfig().getStringList("blocked-commands-message");

				for(String message: blockedCommandMessage) {
					if(!message.trim().equalsIgnoreCase("")) p.sendMessage(SFMain.placeholders(message));
				}
			}
			
		}

		// When whitelist-or-blacklist is false, the list blocks matching commands. A command
		// listed twice sends the blocked message twice, because every matching entry is handled.
		if((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && !plugin.getConfig().getBoolean("whitelist-or-blacklist") && !p.hasPermission("sf.exempt")) {
			List<String> commandList = plugin.getConfig().getStringList("blocked-commands");
			
			for(String msg: commandList) {
				if(commandSent.equals(msg)) {
					e.setCancelled(true);
					List<String> blockedCommandMessage = plugin.getConfig().getStringList("blocked-commands-message");

					for(String message: blockedCommandMessage) {
						if(!message.trim().equalsIgnoreCase("")) p.sendMessage(SFMain.placeholders(message));
					}
				}
				
			}

		} else {
			return;
		}
	}

}
