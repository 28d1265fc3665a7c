/*
 * Bukkit plugin core that freezes players and later releases them, keeping their state both in
 * memory and in a text file. onEnable registers the listener and command executor, loads the
 * config and rebuilds frozenList from playerdata.txt. The freeze and freezeAll methods add each
 * target's UUID to frozenList, can teleport the player and swap the helmet for a configured block,
 * start a repeating particle task, and append a line "taskId, uuid, x, y, z, yaw, pitch" to the
 * file. unfreeze and unFreezeAll read that line back to cancel the task and teleport the player,
 * then drop the line or empty the file. Every static method depends on plugin and playersInfo,
 * which only onEnable assigns.
 */
package org.calbetor.simplefreeze;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;
import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * All state is static, so any class can call these methods without an instance, but only after
 * onEnable has run.
 */
public class SFMain extends JavaPlugin{
	/**
	 * Assigned in onEnable and handed out by getPlugin. The static methods use it for config
	 * access and task scheduling.
	 */
	private static Plugin plugin;
	
	private Listener listener;
	
	public static String prefix;
	/**
	 * Text substituted for {SQUARE} by placeholders.
	 */
	private static String sq= "\u2b1b";
	
	/**
	 * freezer, frozen and location fill {FREEZER}, {PLAYER} and {LOCATION} in placeholders. They
	 * start as empty strings so that String.replace in placeholders has a non-null replacement
	 * before anything assigns them.
	 */
	public static String freezer = "";
	public static String frozen = "";
	public static String location = "";
	
	/**
	 * Set by the two freezeAll overloads and cleared by unFreezeAll. freezeAll(sender) stores null
	 * here, meaning no target location.
	 */
	public static Location freezeAllLocation = null;
	public static boolean freezeAll = false;
	
	/**
	 * In-memory copy of the UUIDs stored in playersInfo, and the only thing isFrozen checks. The
	 * freeze methods add an entry, unfreeze removes one and unFreezeAll clears the list.
	 */
	public static ArrayList<UUID> frozenList = new ArrayList<UUID>();
	// Each line: taskId, uuid, x, y, z, yaw, pitch
	public static File playersInfo;
	/**
	 * The server scheduler, fetched when the class is initialised. It schedules and cancels the
	 * particle tasks whose ids are kept in field 0 of each file line.
	 */
	public static BukkitScheduler frozenParticles = Bukkit.getServer().getScheduler();
	
	public static Plugin getPlugin() {
	    return plugin;
	}
	/**
	 * Startup order matters: plugin is assigned first, the default config is written before prefix
	 * is read, and playersInfo is set before the file is loaded.
	 */
	public void onEnable(){
		plugin = this;
		listener = new SFListener();
		Bukkit.getPluginManager().registerEvents(listener, this);
		this.getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		SFCommands sfCommands = new SFCommands();
		this.getCommand("sf").setExecutor(sfCommands);
		this.getCommand("freeze").setExecutor(sfCommands);
		this.getCommand("frozen").setExecutor(sfCommands);
		this.getCommand("freezeall").setExecutor(sfCommands);

		prefix = plugin.getConfig().getString("prefix");
		playersInfo = new File(plugin.getDataFolder(), "playerdata.txt");
		
		// A missing file is created empty. An existing file is read line by line to restore
		// frozenList across restarts. Only field 1 (the UUID) is used here; the stored task id and
		// coordinates are not read.
		if(!playersInfo.exists()){
			try {
				playersInfo.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			try {
				Scanner scan = new Scanner(playersInfo);
				while(scan.hasNextLine()){
					String text = scan.nextLine();
					// The regex splits on a comma followed by whitespace, which matches the ", "
					// separator the freeze methods write. For example, "0, <uuid>, 1.5, 64.0, 2.5,
					// 90.0, 0.0" yields seven fields with the UUID at index 1.
					String[] fileInfo = text.split(",\\s+");
					UUID p = UUID.fromString(fileInfo[1]);
					frozenList.add(p);
				}
				scan.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	      // Rereads config.yml from disk after prefix was already captured above.
	      reloadConfig();
		this.getLogger().info("Simple Freeze has now started.");
	}
	public void onDisable(){
		this.getLogger().info("Simple Freeze has now stopped.");
	}
	/**
	 * Freezes one player in place. Players with sf.exempt are skipped with no message. The
	 * distance check uses the sum of the X and Z gaps. Example: sender at x=0,z=0 and target at
	 * x=30,z=40 gives 70, so with freeze-radius 50 the freeze fails unless the sender has
	 * sf.exempt.distance.
	 */
	public static void freeze(CommandSender sender, UUID uuid) throws IOException{
		Player p = Bukkit.getPlayer(uuid);
		if(!p.hasPermission("sf.exempt")){
			boolean isPlayer = false;
			double xDif = 0;
			double zDif = 0;
			if(sender instanceof Player){
				isPlayer = true;
				Player senderPlayer = (Player) sender;
				xDif = Math.abs(senderPlayer.getLocation().getX() - Bukkit.getPlayer(uuid).getLocation().getX());
				zDif = Math.abs(senderPlayer.getLocation().getZ() - Bukkit.getPlayer(uuid).getLocation().getZ());
			}
			// A freeze-radius of zero or less turns the distance limit off. Console senders never
			// have isPlayer set, so the limit never applies to them.
			if(plugin.getConfig().getDouble("freeze-radius") <= 0)isPlayer = false;
			if(!isPlayer || sender.hasPermission("sf.exempt.distance") || xDif + zDif < plugin.getConfig().getDouble("freeze-radius")){
				// Captured before any teleport, so the file keeps the spot the player stood on and
				// tp-back in unfreeze returns them there.
				Location oldLocation = p.getLocation();
				if(plugin.getConfig().getBoolean("teleport-up")){
					World pWorld = p.getWorld();
					Location pLocation = p.getLocation();
					// The clone keeps X, Z, yaw and pitch, and only Y is raised to the highest
					// block at that column.
					double yCord = pWorld.getHighestBlockYAt(p.getLocation());
					Location newPLocation = pLocation.clone();
					newPLocation.setY(yCord);
					if(pLocation != newPLocation)p.teleport(newPLocation);
				}
				frozenList.add(p.getUniqueId());
				// The head block is applied only when the inventory has a free slot: firstEmpty
				// returns -1 when the inventory is full, and slots 0 to 35 are the main storage.
				// The current helmet goes into that slot before setHelmet replaces it. With a full
				// inventory the helmet is left untouched.
				if(plugin.getConfig().isSet("head-block")){
					EntityEquipment pEquipment = p.getEquipment();
					Inventory pInv = p.getInventory();
					ItemStack pHelmet = pEquipment.getHelmet();
					if(pInv.firstEmpty() < 0 || pInv.firstEmpty() > 35);
					else{
						if(pHelmet != null && Material.getMaterial(plugin.getConfig().getString("head-block")) != null){
							pInv.addItem(pHelmet);
						}
						if(Material.getMaterial(plugin.getConfig().getString("head-block")) != null){
							// For STAINED_GLASS, CARPET, STAINED_GLASS_PANE, STAINED_CLAY and
							// WOOL, block-color is cast to a byte and passed as the item data
							// value, for example 14 becomes (byte)14. Any other valid material
							// becomes a plain one-item stack.
							if(Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.STAINED_GLASS && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.CARPET && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.STAINED_GLASS_PANE && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.STAINED_CLAY && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.WOOL){
									ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")));
									pEquipment.setHelmet(headBlock);	
								}
							else if(plugin.getConfig().isInt("block-color")){
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")), 1, (byte)plugin.getConfig().getInt("block-color"));
								pEquipment.setHelmet(headBlock);	
							}
							else{
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")), 1);
								pEquipment.setHelmet(headBlock);	
							}
						}
						else sender.sendMessage(placeholders("&cError: head-block is improperly defined"));
					}
				}
				// The sound name must match a Sound enum constant, because Sound.valueOf throws
				// IllegalArgumentException otherwise. The sound is played only to the frozen
				// player, at their location.
				if(plugin.getConfig().isSet("freeze-sound")){
					Sound sound = Sound.valueOf(plugin.getConfig().getString("freeze-sound.sound"));
					float volume = (float) plugin.getConfig().getDouble("freeze-sound.volume");
					float pitch = (float) plugin.getConfig().getDouble("freeze-sound.pitch");
	
					p.playSound(p.getLocation(), sound, volume, pitch);
				}
				
				int id;
				// The task repeats every 5 ticks starting at once. Each run rereads the particle
				// and radius from config, so config edits take effect while the task is running.
				// The effect plays two blocks above the player's current position. The id is 0
				// when no particles are configured, so every file line still has seven fields.
				if(plugin.getConfig().isSet("frozen-particles") && plugin.getConfig().isSet("frozen-particles.radius"))id = frozenParticles.scheduleSyncRepeatingTask(plugin, new Runnable(){
					public void run() {
						Effect effect = Effect.valueOf(plugin.getConfig().getString("frozen-particles.particle"));
						int radius = plugin.getConfig().getInt("frozen-particles.radius");
						p.getWorld().playEffect(p.getLocation().add(0, 2, 0), effect, 0, radius);
					}
				}, 0L, 5L);
				else id = 0;
				
				// The whole file is read before FileWriter opens it, because FileWriter without
				// append truncates the file. The old text is then written back with the new line
				// added at the end.
				Scanner txtReader = new Scanner(playersInfo);
				String fileTxt ="";
				while (txtReader.hasNextLine()) {    
					fileTxt += txtReader.nextLine() + "\n"; 
				}
				txtReader.close();
				
				FileWriter txtWriter = new FileWriter(playersInfo);
				PrintWriter pw = new PrintWriter(txtWriter);
				// Example line: "0, <uuid>, 12.5, 70.0, -8.3, 90.0, 15.0", where the first field
				// is the task id and the last five describe the position before the freeze.
				pw.write((fileTxt + id + ", " + uuid.toString() + ", " + oldLocation.getX() + ", " + oldLocation.getY() + ", " + oldLocation.getZ() + ", " + oldLocation.getYaw() + ", " + oldLocation.getPitch()) + "\n");
				
				txtWriter.close();
				pw.close();
				
				// Blank config lines are skipped. Placeholders use whatever values freezer, frozen
				// and location hold at this moment.
				sender.sendMessage(placeholders("{PREFIX}" + p.getName() + " has been frozen!"));
				List<String> frozenMessage = plugin.getConfig().getStringList("frozen-message");
				for(String message: frozenMessage){
					if(!message.trim().equalsIgnoreCase("")) p.sendMessage(placeholders(message));
				}
				for(Player pList: Bukkit.getServer().getOnlinePlayers()){
					// The sender is matched by name, so they get only the confirmation message and
					// not the notify message as well.
					if(pList.hasPermission("sf.notify.frozen") && !pList.getName().equals(sender.getName())){
						List<String> notifyMessage = plugin.getConfig().getStringList("frozen-notify-message");
						for(String message: notifyMessage){
							if(!message.trim().equals("")) pList.sendMessage(placeholders(message));
						}
					}
				}
			} else if(xDif+zDif >= plugin.getConfig().getDouble("freeze-radius")){
				// Shown only to the sender, when a player sender is too far away and has no bypass
				// permission.
				for(String msg: plugin.getConfig().getStringList("freeze-distance-fail"))if(!msg.trim().equals(""))sender.sendMessage(placeholders(msg));
			}
		}
	}
	/**
	 * Same flow as freeze(sender, uuid), except the player is always teleported to the given
	 * location instead of upward.
	 */
	public static void freeze(CommandSender sender, UUID uuid, Location location) throws IOException{
		Player p = Bukkit.getPlayer(uuid);
		if(!p.hasPermission("sf.exempt")){
			boolean isPlayer = false;
			double xDif = 0;
			double zDif = 0;
			if(sender instanceof Player){
				isPlayer = true;
				Player senderPlayer = (Player) sender;
				xDif = Math.abs(senderPlayer.getLocation().getX() - Bukkit.getPlayer(uuid).getLocation().getX());
				zDif = Math.abs(senderPlayer.getLocation().getZ() - Bukkit.getPlayer(uuid).getLocation().getZ());
			}
			
			if(plugin.getConfig().getDouble("freeze-radius") <= 0)isPlayer = false;
			if(!isPlayer || sender.hasPermission("sf.exempt.distance") || xDif + zDif < plugin.getConfig().getDouble("freeze-radius")){
				// Taken before the teleport below, so tp-back returns the player to where they
				// stood, not to the freeze location.
				Location oldLocation = p.getLocation();
				
				p.teleport(location);
				
				frozenList.add(p.getUniqueId());
				if(plugin.getConfig().isSet("head-block")){
					EntityEquipment pEquipment = p.getEquipment();
					Inventory pInv = p.getInventory();
					ItemStack pHelmet = pEquipment.getHelmet();
					if(pInv.firstEmpty() < 0 || pInv.firstEmpty() > 35);
					else{
						if(pHelmet != null && Material.getMaterial(plugin.getConfig().getString("head-block")) != null){
							pInv.addItem(pHelmet);
						}
						if(Material.getMaterial(plugin.getConfig().getString("head-block")) != null){
							if(Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.STAINED_GLASS && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.CARPET && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.STAINED_GLASS_PANE && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.STAINED_CLAY && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.WOOL){
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")));
								pEquipment.setHelmet(headBlock);
							}
							else if(plugin.getConfig().isInt("block-color")){
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")), 1, (byte)plugin.getConfig().getInt("block-color"));
								pEquipment.setHelmet(headBlock);
							}
							else{
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")), 1);
								pEquipment.setHelmet(headBlock);
							}
						} else sender.sendMessage(placeholders("&cError: head-block is improperly defined"));
					}
				}
				if(plugin.getConfig().isSet("freeze-sound")){
					Sound sound = Sound.valueOf(plugin.getConfig().getString("freeze-sound.sound"));
					float volume = (float) plugin.getConfig().getDouble("freeze-sound.volume");
					float pitch = (float) plugin.getConfig().getDouble("freeze-sound.pitch");
	
					p.playSound(p.getLocation(), sound, volume, pitch);
				}
				int id;
				if(plugin.getConfig().isSet("frozen-particles") && plugin.getConfig().isSet("frozen-particles.radius"))id = frozenParticles.scheduleSyncRepeatingTask(plugin, new Runnable(){
					public void run() {
						Effect effect = Effect.valueOf(plugin.getConfig().getString("frozen-particles.particle"));
						int radius = plugin.getConfig().getInt("frozen-particles.radius");
						p.getWorld().playEffect(p.getLocation().add(0, 2, 0), effect, 0, radius);
					}
				}, 0L, 5L);
				else id = 0;
				
				Scanner txtReader = new Scanner(playersInfo);
				String fileTxt ="";
				while (txtReader.hasNextLine()) {    
					fileTxt += txtReader.nextLine() + "\n"; 
				}
				txtReader.close();
				
				FileWriter txtWriter = new FileWriter(playersInfo);
				PrintWriter pw = new PrintWriter(txtWriter);
				pw.write((fileTxt + id + ", " + uuid.toString() + ", " + oldLocation.getX() + ", " + oldLocation.getY() + ", " + oldLocation.getZ() + ", " + oldLocation.getYaw() + ", " + oldLocation.getPitch()) + "\n");
				
				txtWriter.close();
				pw.close();
				
				sender.sendMessage(placeholders("{PREFIX}" + p.getName() + " has been frozen!"));
				List<String> frozenMessage = plugin.getConfig().getStringList("frozen-message");
				for(String message: frozenMessage){
					if(!message.trim().equalsIgnoreCase("")) p.sendMessage(placeholders(message));
				}
				for(Player pList: Bukkit.getServer().getOnlinePlayers()){
					if(pList.hasPermission("sf.notify.frozen") && !pList.getName().equals(sender.getName())){
						List<String> notifyMessage = plugin.getConfig().getStringList("frozen-notify-message");
						for(String message: notifyMessage){
							if(!message.trim().equals("")) pList.sendMessage(placeholders(message));
						}
					}
				}
			} else if(xDif+zDif >= plugin.getConfig().getDouble("freeze-radius")){
				for(String msg: plugin.getConfig().getStringList("freeze-distance-fail"))if(!msg.trim().equals(""))sender.sendMessage(placeholders(msg));
			}
		}
	}
	/**
	 * Removes the head block, stops the particle task, teleports the player back, deletes their
	 * file line and sends the unfreeze messages. The helmet is removed only when its type equals
	 * the configured head-block material. The original helmet stays wherever freeze put it in the
	 * inventory.
	 */
	public static void unfreeze(CommandSender sender, UUID uuid) throws IOException{
		Player p = Bukkit.getPlayer(uuid);
		if(plugin.getConfig().isSet("head-block")){
			EntityEquipment pEquipment = p.getEquipment();
			ItemStack pHelmet = pEquipment.getHelmet();
			if(pHelmet != null){
				if(pHelmet.getType() == Material.getMaterial(plugin.getConfig().getString("head-block")))pEquipment.setHelmet(null);
			}
		}
		
		if(plugin.getConfig().isSet("frozen-particles")){
			try {
				// Must run before the file line is removed below, because getID reads the task id
				// from that line.
				int id = getID(p.getUniqueId());
				frozenParticles.cancelTask(id);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		
		World world = p.getWorld();
		
		Scanner txtReader = new Scanner(playersInfo);
		
		String line;
		String[] fileInfo;
		int lineNum = 1;
		
		while(txtReader.hasNextLine()){
			line = txtReader.nextLine();
			if(line.contains(uuid.toString())){
				if(plugin.getConfig().getBoolean("tp-back")){
					fileInfo = line.split(",\\s+");
					
					double xLoc = Double.parseDouble(fileInfo[2]);
					double yLoc = Double.parseDouble(fileInfo[3]);
					double zLoc = Double.parseDouble(fileInfo[4]);
					
					float yawLoc;
					float pitchLoc;
					
					// When head-movement is true, the stored yaw and pitch are restored. Otherwise
					// the player keeps their current view direction.
					if(plugin.getConfig().getBoolean("head-movement")){
						yawLoc = (float)Double.parseDouble(fileInfo[5]);
						pitchLoc = (float)Double.parseDouble(fileInfo[6]);
						
					}
					else{
						yawLoc = p.getLocation().getYaw();
						pitchLoc = p.getLocation().getPitch();
					}
					
					// The file stores no world, so the stored coordinates are applied in whatever
					// world the player is in now.
					Location oldLocation = new Location(world, xLoc, yLoc, zLoc, yawLoc, pitchLoc);
					
					p.teleport(oldLocation);
				}
				break;
			}
			else lineNum++;
		}
		
		Scanner txtReader2 = new Scanner(playersInfo);
		
		String fileTxt = "";
		int i = 1;
		
		while(txtReader2.hasNextLine()){
			line = txtReader2.nextLine();
			if(i != lineNum) fileTxt += line + "\n";
			i++;
		}
		
		// Opening a PrintWriter on the file truncates it. The append-mode writer then writes the
		// filtered text, so the net effect is an overwrite.
		PrintWriter clearer = new PrintWriter(playersInfo);
		clearer.close();
		
		FileWriter txtWriter = new FileWriter(playersInfo, true);
		PrintWriter pw = new PrintWriter(txtWriter);
		
		pw.write(fileTxt);
		
		pw.close();
		txtWriter.close();
		
		txtReader.close();
		txtReader2.close();
		
		if(plugin.getConfig().isSet("unfreeze-sound")){
			Sound sound = Sound.valueOf(plugin.getConfig().getString("unfreeze-sound.sound"));
			float volume = (float) plugin.getConfig().getDouble("unfreeze-sound.volume");
			float pitch = (float) plugin.getConfig().getDouble("unfreeze-sound.pitch");
			
			p.playSound(p.getLocation(), sound, volume, pitch);
		}
		// A UUID argument selects List.remove(Object), which removes one occurrence rather than an
		// index.
		frozenList.remove(p.getUniqueId());
		
		sender.sendMessage(placeholders("{PREFIX}" + p.getName() + " has been unfrozen!"));
		List<String> unfrozenMessage = plugin.getConfig().getStringList("unfrozen-message");
		for(String message: unfrozenMessage){
			if(!message.trim().equalsIgnoreCase("")) p.sendMessage(placeholders(message));
		}
		// Only players with sf.notify.unfrozen other than the sender receive the notify lines.
		for(Player pList: Bukkit.getOnlinePlayers()){
			if(pList.hasPermission("sf.notify.unfrozen") && !pList.getName().equals(sender.getName())){
				List<String> notifyMessage = plugin.getConfig().getStringList("unfrozen-notify-message");
				for(String message: notifyMessage){
					if(!message.trim().equals("")) pList.sendMessage(placeholders(message));
				}
			}
		}
		}
	/**
	 * Freezes every online player who is neither exempt nor already in frozenList, teleporting
	 * upward when teleport-up is set. The freezeAll flag and the null location are stored for
	 * other code to read. The freezeall message and freeze sound sit outside the inner check, so
	 * every online player gets them, including exempt and already frozen players.
	 */
	public static void freezeAll(CommandSender sender) throws IOException{
		freezeAllLocation = null;
		freezeAll = true;
		for(Player p: Bukkit.getOnlinePlayers()){
			if(!p.hasPermission("sf.exempt") && !frozenList.contains(p.getUniqueId())){
				// Sets the {PLAYER} value to each frozen player's name in turn.
				frozen = p.getName();
				Location oldLocation = p.getLocation();
				if(plugin.getConfig().getBoolean("teleport-up")){
					Location pLocation = p.getLocation();
					World pWorld = p.getWorld();
					double pXCord = pLocation.getX();
					double yCord = pWorld.getHighestBlockYAt(p.getLocation());
					double pZCord = pLocation.getZ();
					float pYaw = pLocation.getYaw();
					float pPitch = pLocation.getPitch();
					Location newPLocation = new Location(pWorld, pXCord, yCord, pZCord, pYaw, pPitch );
					if(pLocation != newPLocation)p.teleport(newPLocation);
				}
				// Head blocks are turned off here by the literal value "FALSE", rather than by the
				// key being unset as in freeze.
				if(!plugin.getConfig().getString("head-block").equals("FALSE")){
					EntityEquipment pEquipment = p.getEquipment();
					Inventory pInv = p.getInventory();
					ItemStack pHelmet = pEquipment.getHelmet();
					if(pInv.firstEmpty() < 0 || pInv.firstEmpty() > 35);
					else{
						if(pHelmet != null && Material.getMaterial(plugin.getConfig().getString("head-block")) != null)pInv.addItem(pHelmet);
						if(Material.getMaterial(plugin.getConfig().getString("head-block")) != null){
							if(Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.STAINED_GLASS && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.CARPET && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.STAINED_GLASS_PANE && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.STAINED_CLAY && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.WOOL){
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")));
								pEquipment.setHelmet(headBlock);
								}
							else if(plugin.getConfig().isInt("block-color") && plugin.getConfig().getInt("block-color") >= 1 && plugin.getConfig().getInt("block-color")<= 15){
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")), 1, (byte)plugin.getConfig().getInt("block-color"));
								pEquipment.setHelmet(headBlock);
							}
							else{
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")), 1);
								pEquipment.setHelmet(headBlock);
							}
						} else sender.sendMessage(placeholders("&cError: head-block is improperly defined"));
					}
				}
				frozenList.add(p.getUniqueId());
				
				int id;
				if(plugin.getConfig().isSet("frozen-particles") && plugin.getConfig().isSet("frozen-particles.radius"))id = frozenParticles.scheduleSyncRepeatingTask(plugin, new Runnable(){
					public void run() {
						Effect effect = Effect.valueOf(plugin.getConfig().getString("frozen-particles.particle"));
						int radius = plugin.getConfig().getInt("frozen-particles.radius");
						p.getWorld().playEffect(p.getLocation().add(0, 2, 0), effect, 0, radius);
					}
				}, 0L, 5L);
				else id = 0;
				
				// The file is read and rewritten once per frozen player, and each rewrite carries
				// all the lines written before it.
				Scanner txtReader = new Scanner(playersInfo);
				String fileTxt ="";
				while (txtReader.hasNextLine()) {    
					fileTxt += txtReader.nextLine() + "\n"; 
				}
				txtReader.close();
				
				FileWriter txtWriter = new FileWriter(playersInfo);
				PrintWriter pw = new PrintWriter(txtWriter);
				pw.write((fileTxt + id + ", " + p.getUniqueId().toString() + ", " + oldLocation.getX() + ", " + oldLocation.getY() + ", " + oldLocation.getZ() + ", " + oldLocation.getYaw() + ", " + oldLocation.getPitch()) + "\n");
				
				txtWriter.close();
				pw.close();
			}
			List<String> freezeAllMessage = plugin.getConfig().getStringList("freezeall-message");
			for(String message: freezeAllMessage){
				if(!message.trim().equalsIgnoreCase("")) p.sendMessage(placeholders(message));
			}
			if(plugin.getConfig().isSet("freeze-sound")){
				Sound sound = Sound.valueOf(plugin.getConfig().getString("freeze-sound.sound"));
				float volume = (float) plugin.getConfig().getDouble("freeze-sound.volume");
				float pitch = (float) plugin.getConfig().getDouble("freeze-sound.pitch");

				p.playSound(p.getLocation(), sound, volume, pitch);
			}
		}
			
	}
	/**
	 * Like freezeAll(sender), but each newly frozen player is teleported to the given location.
	 * freezeAllLocation keeps it for players who join meanwhile.
	 */
	public static void freezeAll(CommandSender sender, Location location) throws IOException{
		freezeAllLocation = location;
		freezeAll = true;
		for(Player p: Bukkit.getOnlinePlayers()){
			if(!p.hasPermission("sf.exempt") && !frozenList.contains(p.getUniqueId())){
				frozen = p.getName();
				// Saved before the teleport so the file records where the player came from.
				Location oldPLocation = p.getLocation();
				p.teleport(location);
				if(!plugin.getConfig().getString("head-block").equals("FALSE")){
					EntityEquipment pEquipment = p.getEquipment();
					Inventory pInv = p.getInventory();
					ItemStack pHelmet = pEquipment.getHelmet();
					if(pInv.firstEmpty() < 0 || pInv.firstEmpty() > 35);
					else{
						if(pHelmet != null && Material.getMaterial(plugin.getConfig().getString("head-block")) != null)pInv.addItem(pHelmet);
						if(Material.getMaterial(plugin.getConfig().getString("head-block")) != null){
							if(Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.STAINED_GLASS && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.CARPET && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.STAINED_GLASS_PANE && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.STAINED_CLAY && Material.getMaterial(plugin.getConfig().getString("head-block")) != Material.WOOL){
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")));
								pEquipment.setHelmet(headBlock);
								}
							else if(plugin.getConfig().isInt("block-color") && plugin.getConfig().getInt("block-color") >= 1 && plugin.getConfig().getInt("block-color") <= 15){
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")), 1, (byte)plugin.getConfig().getInt("block-color"));
								pEquipment.setHelmet(headBlock);
							}
							else{
								ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")), 1);
								pEquipment.setHelmet(headBlock);
							}
						} else sender.sendMessage(placeholders("&cError: head-block is improperly defined"));
					}
				}
				frozenList.add(p.getUniqueId());
				
				int id;
				if(plugin.getConfig().isSet("frozen-particles") && plugin.getConfig().isSet("frozen-particles.radius"))id = frozenParticles.scheduleSyncRepeatingTask(plugin, new Runnable(){
					public void run() {
						Effect effect = Effect.valueOf(plugin.getConfig().getString("frozen-particles.particle"));
						int radius = plugin.getConfig().getInt("frozen-particles.radius");
						p.getWorld().playEffect(p.getLocation().add(0, 2, 0), effect, 0, radius);
					}
				}, 0L, 5L);
				else id = 0;
				
				Scanner txtReader = new Scanner(playersInfo);
				String fileTxt ="";
				while (txtReader.hasNextLine()) {    
					fileTxt += txtReader.nextLine() + "\n"; 
				}
				txtReader.close();
				
				FileWriter txtWriter = new FileWriter(playersInfo);
				PrintWriter pw = new PrintWriter(txtWriter);
				pw.write((fileTxt + id + ", " + p.getUniqueId().toString() + ", " + oldPLocation.getX() + ", " + oldPLocation.getY() + ", " + oldPLocation.getZ() + ", " + oldPLocation.getYaw() + ", " + oldPLocation.getPitch()) + "\n");
				
				txtWriter.close();
				pw.close();
				// Here the sound plays only for newly frozen players, while the message below
				// still reaches every online player.
				if(plugin.getConfig().isSet("freeze-sound")){
					Sound sound = Sound.valueOf(plugin.getConfig().getString("freeze-sound.sound"));
					float volume = (float) plugin.getConfig().getDouble("freeze-sound.volume");
					float pitch = (float) plugin.getConfig().getDouble("freeze-sound.pitch");

					p.playSound(p.getLocation(), sound, volume, pitch);
				}
			}
			List<String> freezeAllMessage = plugin.getConfig().getStringList("freezeall-message");
			for(String message: freezeAllMessage){
				if(!message.trim().equalsIgnoreCase("")) p.sendMessage(placeholders(message));
			}
		}
	}
	
	/**
	 * Releases everyone online: clears the freezeAll state, strips matching helmets, sends the
	 * unfreezeall message, teleports players back from their file lines when tp-back is set, and
	 * plays the unfreeze sound. The helmet check does not depend on whether a player was frozen.
	 * The file is emptied only after the loop, so each player's line can still be found inside it.
	 * Lines for offline players are discarded along with the rest.
	 */
	public static void unFreezeAll(CommandSender sender) throws IOException{
		freezeAllLocation = null;
		freezeAll = false;
		for(Player p: Bukkit.getOnlinePlayers()){
			EntityEquipment pEquipment = p.getEquipment();
			ItemStack pHelmet = pEquipment.getHelmet();
			if(pHelmet != null){
				if(pHelmet.getType() == Material.getMaterial(plugin.getConfig().getString("head-block")))pEquipment.setHelmet(null);
			}
			
			List<String> unfreezeAllMessage = plugin.getConfig().getStringList("unfreezeall-message");
			for(String message: unfreezeAllMessage){
				if(!message.trim().equalsIgnoreCase("")) p.sendMessage(placeholders(message));
			}
			
			// Cancels this plugin's scheduled tasks at once instead of looking up each player's id from the
			// file.
			frozenParticles.cancelTasks(plugin);
			
			World world = p.getWorld();
			Scanner txtReader = new Scanner(playersInfo);
			String line;
			String[] fileInfo;
			while(txtReader.hasNextLine()){
				line = txtReader.nextLine();
				// Only the first line containing this player's UUID is used.
				if(line.contains(p.getUniqueId().toString())){
					if(plugin.getConfig().getBoolean("tp-back")){
						fileInfo = line.split(",\\s+");
						
						double xLoc = Double.parseDouble(fileInfo[2]);
						double yLoc = Double.parseDouble(fileInfo[3]);
						double zLoc = Double.parseDouble(fileInfo[4]);
						
						float yawLoc;
						float pitchLoc;
						
						if(plugin.getConfig().getBoolean("head-movement")){
							yawLoc = (float)Double.parseDouble(fileInfo[5]);
							pitchLoc = (float)Double.parseDouble(fileInfo[6]);						
						}
						else{
							yawLoc = p.getLocation().getYaw();
							pitchLoc = p.getLocation().getPitch();
						}
						
						Location oldLocation = new Location(world, xLoc, yLoc, zLoc, yawLoc, pitchLoc);
						
						p.teleport(oldLocation);
						
					}
					break;
				}
			}
			txtReader.close();
			
			// Runs on every pass of the loop, which leaves the list empty after the first player.
			frozenList.clear();
			
			if(plugin.getConfig().isSet("unfreeze-sound")){
				Sound sound = Sound.valueOf(plugin.getConfig().getString("unfreeze-sound.sound"));
				float volume = (float) plugin.getConfig().getDouble("unfreeze-sound.volume");
				float pitch = (float) plugin.getConfig().getDouble("unfreeze-sound.pitch");
				
				p.playSound(p.getLocation(), sound, volume, pitch);
			}
		}
		// FileWriter without append truncates the file, and writing "" leaves it empty.
		FileWriter txtWriter = new FileWriter(playersInfo);
		PrintWriter pw = new PrintWriter(txtWriter);
		
		pw.write("");
		
		pw.close();
	}		
	
	
	/**
	 * Returns field 0 of the first line containing the UUID, or -1 when no line matches. A
	 * non-numeric field makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getID(UUID uuid) throws FileNotFoundException{
		Scanner txtScanner = new Scanner(playersInfo);
		while(txtScanner.hasNextLine()){
			String line = txtScanner.nextLine();
			if(line.contains(uuid.toString())){
				String[] fileInfo = line.split(",\\s+");
				txtScanner.close();
				return Integer.valueOf(fileInfo[0]);
			}
		}
		txtScanner.close();
		return -1;
	}
	
	/**
	 * Rewrites field 0 with newID on every line containing the UUID, copying fields 1 to 6
	 * unchanged. A matching line with fewer than seven fields throws
	 * ArrayIndexOutOfBoundsException before the file is touched.
	 */
	public static void changeID(UUID uuid, int newID) throws IOException{
		Scanner txtReader = new Scanner(playersInfo);
		String txt, newTxt;
		String fileTxt = "";
		while(txtReader.hasNextLine()){
			txt = txtReader.nextLine();
			if(txt.contains(uuid.toString())){
				String[] fileInfo = txt.split(",\\s+");
				newTxt = newID + ", " + fileInfo[1] + ", " + fileInfo[2] + ", " + fileInfo[3] + ", " + fileInfo[4] + ", " + fileInfo[5] + ", " + fileInfo[6];
				fileTxt += newTxt + "\n";
			}
			else fileTxt += txt + "\n";
		}
		txtReader.close();
		
		// Truncates the file, then the append-mode writer below writes the rebuilt text.
		PrintWriter clearer = new PrintWriter(playersInfo);
		clearer.close();
		
		FileWriter txtWriter = new FileWriter(playersInfo, true);
		PrintWriter pw = new PrintWriter(txtWriter);
		
		pw.write(fileTxt);
		
		pw.close();
	}
	
	/**
	 * Checks only the in-memory list, never the file.
	 */
	public static boolean isFrozen(UUID uuid){
		if(frozenList.contains(uuid))return true;
		return false;
		}
	
	/**
	 * Replaces the tokens first, then turns each "&" into the section sign, then unescapes Java
	 * escapes such as \n. Substituted values go through the same steps. Example: "{PREFIX}&cDone"
	 * with prefix "&7[SF] " becomes "§7[SF] §cDone".
	 */
	public static String placeholders(String args){
		return StringEscapeUtils.unescapeJava(args.replace("{PREFIX}", prefix).replace("{FREEZER}", freezer).replace("{PLAYER}", frozen).replace("{LOCATION}", location).replace("{SQUARE}",sq).replaceAll("&", "\u00A7"));
        }
	}
