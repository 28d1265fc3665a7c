/*
 * Drives the SimpleFreeze plugin end to end through a StandInServer: each test feeds console lines
 * (joins with permissions, moves, commands, ticks, looks) through run, which returns only what the
 * server printed for them, then checks that text and the plugin's data files. start builds a new
 * server over the test's folder and loads the plugin. It is called again mid-test after
 * server.stop to restart over the same files. config rewrites config.yml and then reloads it,
 * because edits alone change nothing. uuid repeats the name-based formula that Player uses, so
 * record lines can be compared exactly.
 */
package org.calbetor.simplefreeze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Starts the stand-in server on a fresh folder with the plugin loaded from target/classes, then
 * acts as the console and the players do.
 */
public class SimpleFreezeTest {
    /**
     * Expected start of each plugin message, written with escapes so assertions match the printed
     * characters exactly.
     */
    private static final String PREFIX = "\u00a79[\u00a7bSimpleFreeze\u00a79] \u00a77";

    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so config and records
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every server print lands here; run resets it, so each call sees only its own output.
     */
    private ByteArrayOutputStream printed;
    private StandInServer server;
    /**
     * Kept as Object; isFrozenAndPlaceholders reaches the plugin's static methods by reflection
     * through its class.
     */
    private Object plugin;

    @Before
    public void start() throws Exception {
        printed = new ByteArrayOutputStream();
        // Autoflush is on so each println reaches the buffer before run reads it; UTF-8 here must
        // match the decoding in run, or the square characters would not compare.
        server = new StandInServer(folder.getRoot(), new PrintStream(printed, true, "UTF-8"));
        // Loads the compiled plugin from target/classes, so the project must be built before these
        // tests run.
        plugin = server.load(new File("target/classes"));
    }

    /** What the server printed for these console lines. */
    private String run(String... lines) throws Exception {
        printed.reset();
        for (String line : lines) {
            server.run(line);
        }
        // Decoded with the same charset the PrintStream writes, keeping non-ASCII text intact.
        return printed.toString("UTF-8");
    }

    private File data(String name) {
        return new File(folder.getRoot(), "plugins/SimpleFreeze/" + name);
    }

    private String records() throws Exception {
        // Whole playerdata.txt as text; tests expect it empty when nobody is frozen, else lines
        // like "1, uuid, x, y, z, yaw, pitch".
        return new String(Files.readAllBytes(data("playerdata.txt").toPath()), StandardCharsets.UTF_8);
    }

    /** Replaces each pair of texts in config.yml, then runs /sf reload. */
    private String config(String... fromTo) throws Exception {
        String text = new String(Files.readAllBytes(data("config.yml").toPath()), StandardCharsets.UTF_8);
        // Arguments are taken as from/to pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last one. Each replace changes every occurrence, e.g. "x: 50.0" to "x: 50" turns
        // a double into an int.
        for (int i = 0; i < fromTo.length; i += 2) {
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        Files.write(data("config.yml").toPath(), text.getBytes(StandardCharsets.UTF_8));
        return run("/sf reload");
    }

    private static int count(String text, String part) {
        // The limit of -1 keeps trailing empty pieces, so a match at the very end still counts:
        // "aXbX" split on X gives three pieces, a count of 2. Pattern.quote makes brackets in the
        // part literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static String uuid(String name) {
        // Same formula as the Player constructor, so the text equals that player's getUniqueId().
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    public void startWritesDefaultsAndFreezesRecordedPlayers() throws Exception {
        assertTrue(data("config.yml").exists());
        // A fresh start creates an empty records file.
        assertEquals("", records());
        run("join Steve", "/freeze Steve");
        // Restarting over the same folder makes the new plugin instance read the saved record;
        // Steve's move is then expected to leave him at his join spot.
        server.stop();
        start();
        String out = run("join Steve", "Steve move 5 64 5 0 0", "look Steve");
        assertTrue(out.contains("Steve world 0.0 64.0 0.0 0.0 0.0"));
    }

    @Test
    public void sfShowsHelpAndReloadsWithTheirPermissions() throws Exception {
        // Only Steve holds sf.help; Alex holds nothing, so both his /sf and /sf reload are
        // refused, giving the count of 2.
        String out = run("join Steve sf.help", "join Alex", "Steve /sf", "Alex /sf", "Alex /sf reload");
        assertTrue(out.contains("[Steve]                                       \u00a71[\u00a79Simple Freeze\u00a71]"));
        assertTrue(out.contains("\u00a79/freeze <playername> [location] \u00a71- \u00a79Freezes/Unfreezes a player specified"));
        assertEquals(2, count(out, "[Alex] " + PREFIX + "\u00a7cYou do not have permission"));
        // The config holds the prefix with & where output has the section sign, so that form is
        // what gets replaced.
        assertTrue(config(PREFIX.replace('\u00a7', '&'), "[Ice] ").contains("[CONSOLE] [Ice] Configuration Reloaded"));
    }

    @Test
    public void freezeHoldsThePlayerWithHeadBlockAndRecord() throws Exception {
        // Steve wears WOOL and stands at y 70 before being frozen.
        run("join Steve", "join Alex sf.notify.frozen", "Steve wear WOOL", "Steve move 3 70 4 0 0");
        String out = run("/freeze Steve", "Steve move 5 70 5 30 10", "look Steve");
        assertTrue(out.contains("[CONSOLE] " + PREFIX + "Steve has been frozen!"));
        assertTrue(out.contains("[Steve] \u00a7b\u2b1b\u2b1b\u2b1b \u00a7bYou have been frozen by CONSOLE at where they stood!"));
        assertTrue(out.contains("[Alex] " + PREFIX + "Steve has been frozen by CONSOLE."));
        // Held on the world surface at y 64, with ICE as helmet and the former helmet moved into
        // the inventory.
        assertTrue(out.contains("Steve world 3.0 64.0 4.0 0.0 0.0 helmet ICE x1 inventory [WOOL x1]"));
        // The record keeps the original y of 70, not the held position.
        assertEquals("1, " + uuid("Steve") + ", 3.0, 70.0, 4.0, 0.0, 0.0\n", records());
    }

    @Test
    public void freezeRefusesUnknownExemptAndFarPlayers() throws Exception {
        // Bob stands 20 blocks along x from the others' join spot, which the plugin is expected to
        // treat as too far.
        run("join Steve sf.freeze", "join Alex sf.exempt", "join Bob", "Bob move 20 64 0 0 0");
        String out = run("Steve /freeze Nobody", "Steve /freeze Alex", "Steve /freeze Bob");
        assertTrue(out.contains("[Steve] " + PREFIX + "Could not find \u00a7lNobody!"));
        assertTrue(out.contains("[Steve] " + PREFIX + "Alex cannot be frozen."));
        assertTrue(out.contains("[Steve] " + PREFIX + "Bob is too far away to freeze."));
        assertEquals("", records());
    }

    @Test
    public void freezeAgainUnfreezesAndSendsThePlayerBack() throws Exception {
        run("join Steve", "join Alex sf.notify.unfrozen", "Steve move 3 70 4 45 10", "/freeze Steve");
        String out = run("/freeze Steve", "look Steve", "tick 10");
        assertTrue(out.contains("[CONSOLE] " + PREFIX + "Steve has been unfrozen!"));
        assertTrue(out.contains("[Alex] " + PREFIX + "Steve has been unfrozen by CONSOLE."));
        // Unfreezing restores the exact spot, yaw and pitch recorded before freezing and clears
        // the helmet.
        assertTrue(out.contains("Steve world 3.0 70.0 4.0 45.0 10.0 helmet null"));
        // Ten ticks print no effect, so the particle task stopped with the unfreeze.
        assertFalse(out.contains("effect"));
        assertEquals("", records());
    }

    @Test
    public void freezeToALocationChecksItsName() throws Exception {
        run("join Steve");
        String out = run("/freeze Steve jail", "look Steve", "/freeze Steve nowhere");
        // The default config's jail location is expected at 50, 64, 50 facing yaw 90.
        assertTrue(out.contains("Steve world 50.0 64.0 50.0 90.0 0.0 helmet ICE"));
        assertTrue(out.contains("at jail!"));
        assertTrue(out.contains("Invalid location: \u00a7lnowhere"));
        // YAML reads 50 as an Integer; FileConfiguration.isDouble is then false although getDouble
        // would still read it, and the plugin rejects the location.
        out = config("x: 50.0", "x: 50") + run("/freeze Steve jail");
        assertTrue(out.contains("\u00a7cError: Make sure your worldname, x, y, z, yaw and pitch values are correctly defined in your config"));
    }

    @Test
    public void freezeAllTwiceFreezesThenSendsEveryoneBackAndEmptiesTheRecords() throws Exception {
        run("join Steve", "join Alex", "join Ex sf.exempt", "Steve move 3 70 4 0 0");
        // While freezeall is active, single freezes are refused.
        String out = run("/freezeall", "Steve move 5 64 5 0 0", "/freeze Alex", "look Steve", "look Alex", "look Ex");
        assertTrue(out.contains("[Ex] " + PREFIX + "Everyone has been frozen by CONSOLE at where they stood."));
        assertTrue(out.contains("You cannot freeze or unfreeze players while freezeall is active"));
        assertTrue(out.contains("Steve world 3.0 64.0 4.0 0.0 0.0 helmet ICE"));
        assertTrue(out.contains("Alex world 0.0 64.0 0.0 0.0 0.0 helmet ICE"));
        // The exempt player is neither moved nor given a helmet.
        assertTrue(out.contains("Ex world 0.0 64.0 0.0 0.0 0.0 helmet null"));
        // An array so the anonymous Runnable can change the count.
        final int[] otherPluginRuns = {0};
        // A repeating task owned by another plugin; after the second freezeall and one tick it
        // must have run once, so ending freezeall cancels only the plugin's own tasks.
        server.getScheduler().scheduleSyncRepeatingTask(new JavaPlugin() {}, new Runnable() {
            public void run() {
                otherPluginRuns[0]++;
            }
        }, 0, 1);
        out = run("/freezeall", "look Steve", "Alex move 5 64 5 0 0", "look Alex", "tick 1");
        assertEquals(1, otherPluginRuns[0]);
        assertTrue(out.contains("[Steve] " + PREFIX + "Everyone has been unfrozen by CONSOLE."));
        assertTrue(out.contains("Steve world 3.0 70.0 4.0 0.0 0.0 helmet null"));
        // Once unfrozen, Alex keeps the place he moved to.
        assertTrue(out.contains("Alex world 5.0 64.0 5.0"));
        assertEquals("", records());
    }

    @Test
    public void freezeAllToALocationMovesJoinersThereToo() throws Exception {
        run("join Steve");
        // Alex joins while freezeall to jail is active and is frozen there on joining.
        String out = run("/freezeall jail", "join Alex", "look Steve", "look Alex");
        assertTrue(out.contains("Steve world 50.0 64.0 50.0 90.0 0.0 helmet ICE"));
        assertTrue(out.contains("[Alex] " + PREFIX + "Everyone is frozen; so are you."));
        assertTrue(out.contains("Alex world 50.0 64.0 50.0 90.0 0.0 helmet ICE"));
    }

    @Test
    public void frozenListsTheFrozenPlayersOnline() throws Exception {
        assertTrue(run("join Steve sf.freeze", "Steve /frozen").contains("[Steve] " + PREFIX + "Nobody is frozen"));
        // Bob quits while frozen, so /frozen must list only Alex, who is online.
        run("join Alex", "join Bob", "/freeze Alex", "/freeze Bob", "quit Bob");
        String out = run("Steve /frozen");
        // Exact output, including the line the server prints for the uncancelled command event.
        assertEquals("PlayerCommandPreprocessEvent not cancelled\n[Steve] \u00a79Frozen players:\n[Steve] \u00a77Alex\n", out);
    }

    @Test
    public void frozenPlayerIsHeldByEveryRule() throws Exception {
        run("join Steve", "join Alex", "/freeze Steve");
        String out = run("Steve chat hi", "Steve /spawn", "Steve /msg Alex hi", "Steve interact", "Steve drop", "Steve click",
                "Steve pearl 9 64 9", "Steve hit Alex", "Alex hit Steve", "Steve hurt", "Steve burn", "look Steve");
        // Each refusal names what was blocked; the string also serves as the assertion message.
        for (String said : new String[] {"chat", "use that command", "do that", "drop items", "use your inventory", "use ender pearls", "attack"}) {
            assertTrue(said, out.contains("[Steve] " + PREFIX + "You cannot " + said + " while frozen."));
        }
        assertTrue(out.contains("[Alex] " + PREFIX + "That player is frozen and cannot be hurt."));
        // /msg is not blocked under the default command rules.
        assertTrue(out.contains("Steve ran /msg Alex hi"));
        assertEquals(9, count(out, "Event cancelled"));
        // The ender pearl throw leaves Steve in place.
        assertTrue(out.contains("Steve world 0.0 64.0 0.0 0.0 0.0"));
    }

    @Test
    public void rulesFollowTheirSwitches() throws Exception {
        run("join Steve", "join Alex", "/freeze Steve");
        // Flipping whitelist-or-blacklist reverses the command rule: afterwards /home runs and
        // /msg is the one refused.
        config("head-movement: true", "head-movement: false", "whitelist-or-blacklist: false", "whitelist-or-blacklist: true",
                "block-chat: true", "block-chat: false", "fire-damage: true", "fire-damage: false", "player-damage: true", "player-damage: false");
        String out = run("Steve move 5 64 5 30 10", "look Steve", "Steve /home", "Steve /msg Alex hi", "Steve chat hi", "Steve burn", "Alex hit Steve");
        // With head-movement off, yaw and pitch follow the move while the position stays held.
        assertTrue(out.contains("Steve world 0.0 64.0 0.0 30.0 10.0"));
        assertTrue(out.contains("Steve ran /home"));
        assertEquals(1, count(out, "You cannot use that command while frozen"));
        assertTrue(out.contains("AsyncPlayerChatEvent not cancelled"));
        assertTrue(out.contains("EntityCombustEvent not cancelled"));
        assertTrue(out.contains("EntityDamageByEntityEvent not cancelled"));
    }

    @Test
    public void exemptPlayerPassesDuringFreezeAllButFrozenPlayersCannotHitIt() throws Throwable {
        run("join Alex", "join Ex sf.exempt", "/freezeall");
        String out = run("Ex chat hi", "Ex /spawn", "Ex interact", "Ex drop", "Ex click", "Ex pearl 9 64 9", "Ex hurt", "Ex burn",
                "Ex move 5 64 5 0 0", "look Ex");
        // An exempt player acts freely during freezeall.
        assertFalse(out.contains("Event cancelled"));
        assertTrue(out.contains("Ex world 5.0 64.0 5.0"));
        out = run("Ex hit Alex", "Alex hit Ex");
        assertFalse(out.contains("[Ex] " + PREFIX + "You cannot attack while frozen."));
        assertTrue(out.contains("[Alex] " + PREFIX + "You cannot attack while frozen."));
        // Both hits are cancelled: Ex hitting frozen Alex, and frozen Alex hitting Ex.
        assertEquals(2, count(out, "EntityDamageByEntityEvent cancelled"));
        // An entity that is not a Player, with a new random UUID on each call.
        Entity mob = new Entity() {
            public UUID getUniqueId() {
                return UUID.randomUUID();
            }

            public String getName() {
                return "Zombie";
            }

            public boolean hasPermission(String permission) {
                return false;
            }

            public void sendMessage(String message) {
            }
        };
        Entity ex = server.getPlayer("Ex");
        // Events involving only non-players, or a non-player and the exempt player, must stay
        // uncancelled.
        for (Event event : new Event[] {new EntityDamageEvent(mob), new EntityCombustEvent(mob), new EntityDamageByEntityEvent(ex, mob), new EntityDamageByEntityEvent(mob, ex)}) {
            server.getPluginManager().callEvent(event);
            assertFalse(event.getClass().getSimpleName(), event.isCancelled());
        }
    }

    @Test
    public void quitWhileFrozenRunsLogoutCommandsAndRejoinRestartsParticles() throws Exception {
        run("join Steve", "join Mod sf.notify.leave", "/freeze Steve");
        String out = run("quit Steve", "tick 5");
        // The logout commands from the default config run as the console with the player's name
        // filled in.
        assertTrue(out.contains("CONSOLE ran /ban Steve Logged out while frozen"));
        assertTrue(out.contains("[Mod] " + PREFIX + "A frozen player has logged out."));
        assertFalse(out.contains("effect"));
        // Rejoining restarts the particles, shown two blocks above the surface at y 66.
        assertTrue(run("join Steve", "tick 1").contains("effect SNOWBALL_BREAK at world 0.0 66.0 0.0"));
        // After logging out while frozen the record's first field is 2, where a plain freeze
        // writes 1.
        assertTrue(records().startsWith("2, " + uuid("Steve") + ", "));
    }

    @Test
    public void isFrozenAndPlaceholders() throws Exception {
        run("join Steve", "join Alex", "/freeze Steve");
        Class<?> main = plugin.getClass();
        // Invoked with a null receiver, so isFrozen must be static.
        assertEquals(true, main.getMethod("isFrozen", UUID.class).invoke(null, UUID.fromString(uuid("Steve"))));
        assertEquals(false, main.getMethod("isFrozen", UUID.class).invoke(null, UUID.fromString(uuid("Alex"))));
        // {PREFIX}, {PLAYER}, {FREEZER}, {LOCATION} and {SQUARE} are expanded, &a becomes a
        // section-sign code, and a literal backslash-n becomes a newline.
        assertEquals(PREFIX + "Steve by CONSOLE at where they stood \u2b1b\u00a7a\nend",
                main.getMethod("placeholders", String.class).invoke(null, "{PREFIX}{PLAYER} by {FREEZER} at {LOCATION} {SQUARE}&a\\nend"));
    }
}
