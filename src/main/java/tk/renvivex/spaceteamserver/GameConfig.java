/*
 * Runs the whole server from static state. The constructor starts up in a fixed order: logging,
 * settings, ban and mute lists, models, dialogues, scenario events, the universe and its
 * world-generation events, the network, the console and the window. It then runs the fixed-rate
 * game loop on its own thread until shutdown. The loop, the console thread and the network
 * handlers all share the same static state: settings, loaded sectors, scenario events, the
 * universe map, server variables, accounts and the connection-to-player map. tickLock keeps sector
 * updates, saves, resets and console events from overlapping. Settings getters turn the integer
 * map into tunables, and factories map enum types to system, AI, condition and event classes. The
 * handle methods check the connection's player before calling into its PlayerShip, Ship2 or
 * Sector3.
 */
package tk.renvivex.spaceteamserver;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.script.ScriptEngine;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import com.esotericsoftware.kryonet.Connection;
import ship.AiType2;
import ship.AiTypeCondition;
import ship.BaseEvent;
import ship.BeamWeapon2;
import ship.BoarderBehavior;
import ship.BoardingManagerBehaviour;
import ship.CapacitorSystem2;
import ship.CargoSystem;
import ship.Cell;
import ship.CellType;
import ship.Check;
import ship.ClaimNpc;
import ship.CloakingDevice;
import ship.CodeRecord;
import ship.ConsumablesStore;
import ship.CounterRecord;
import ship.Crewman2;
import ship.DataLoader2;
import ship.DataMessage;
import ship.DefenderNpc;
import ship.DeployableType;
import ship.Dialogue;
import ship.DialogueParser2;
import ship.Direction2;
import ship.DoorControl2;
import ship.DroneControl2;
import ship.EmpEvent;
import ship.EmptyEventRecordD;
import ship.Engines;
import ship.EvaderBehaviour;
import ship.EventCondition;
import ship.EventTriggerBehaviour;
import ship.EventTriggerNpc;
import ship.EventType2;
import ship.ExplorerBehaviour;
import ship.FireEvent;
import ship.FiremanNpc2;
import ship.FlaggedRecord;
import ship.GroupEvent;
import ship.HandleValue;
import ship.HazardAbsentCondition;
import ship.HazardCondition;
import ship.HazardType2;
import ship.HullCountAtLeastCondition;
import ship.HullCountBelowCondition;
import ship.HullDamageEvent;
import ship.Hyperdrive;
import ship.HyperspaceLevel;
import ship.IconValue;
import ship.IntPair;
import ship.ItemRecord;
import ship.JoinValue;
import ship.LabelMessage;
import ship.LaserWeapons2;
import ship.LevelLoaderBehaviour;
import ship.LifeSupportBehaviour;
import ship.LifeSupportNpc2;
import ship.LinkRecord2;
import ship.LinkRecord;
import ship.MedicalBay;
import ship.MinCountCondition;
import ship.MissileWeapons2;
import ship.MissilesPresentCondition;
import ship.MobHealthAbsentCondition;
import ship.MobHealthCondition;
import ship.MobHunterBehaviour;
import ship.MobNameAbsentCondition;
import ship.MobNameCondition2;
import ship.MobScrapAbsentCondition;
import ship.MobScrapPresentCondition;
import ship.ModifyMobEvent;
import ship.ModifySectorEvent;
import ship.MoveRecord;
import ship.NamedRecord2;
import ship.NetworkServer2;
import ship.NotPlayerCountCondition;
import ship.Npc;
import ship.NpcMaxCountCondition;
import ship.NpcMinCountCondition;
import ship.ObjectType;
import ship.OffsetRecord;
import ship.OxygenSystem2;
import ship.PairMessage;
import ship.PairRecord;
import ship.PassengerAbsentCondition2;
import ship.PassengerPresentCondition2;
import ship.PathTask;
import ship.PayloadRecord;
import ship.PeaceKeeperBehaviour;
import ship.PilotingSystem2;
import ship.PirateOwnerBehaviour;
import ship.PlacedIndexed;
import ship.PlanetFlag;
import ship.PlayAudioAction2;
import ship.Player2;
import ship.PlayerCountCondition;
import ship.PlayerShip;
import ship.PositionAbsentCondition;
import ship.PositionAndLevel;
import ship.PositionerBehaviour;
import ship.QuantityCondition;
import ship.Race;
import ship.RaceAbsentCondition;
import ship.RaceCondition;
import ship.RaceHunterBehaviour;
import ship.RacePresentCondition;
import ship.RandomShipSpawner;
import ship.ReactorSystem;
import ship.RemoveShipAction2;
import ship.RepairSystem;
import ship.RepairmanNpc2;
import ship.RogueAiOwnerBehaviour;
import ship.ScaleRecord;
import ship.ScavengeTask;
import ship.ScenarioParser;
import ship.ScrapAbsentCondition2;
import ship.ScrapPresentCondition2;
import ship.Sector3;
import ship.SectorCoordsAbsentCondition;
import ship.SectorCoordsPresentCondition;
import ship.SectorDebrisAbsentCondition;
import ship.SectorEnterTrigger;
import ship.SectorEventTrigger;
import ship.SectorScanTrigger;
import ship.SectorTypeCondition;
import ship.SectorTypePresent;
import ship.SensorBlock;
import ship.SentryTask;
import ship.ServerVariableAbsent;
import ship.ServerVariableAction;
import ship.ServerVariableBigger;
import ship.ServerVariablePresent;
import ship.ServerVariableSmaller;
import ship.ShieldBlock;
import ship.ShieldsAbsentCondition2;
import ship.ShieldsPresentCondition2;
import ship.Ship2;
import ship.ShipAiAbsent;
import ship.ShipAiPresent;
import ship.ShipAmountRecord;
import ship.ShipClassHunterTask;
import ship.ShipCondition2;
import ship.ShipCountRecord;
import ship.ShipGuardTask;
import ship.ShipHunterTask;
import ship.ShipLevelBelowCondition;
import ship.ShipModifier2;
import ship.ShipNameAbsentCondition2;
import ship.ShipNamePresentCondition2;
import ship.ShipSpawner;
import ship.ShipSystem2;
import ship.ShipsAbsentCondition;
import ship.ShipyardSystem2;
import ship.SlotRecord2;
import ship.SlotRecord;
import ship.SnapshotA;
import ship.SourceValue;
import ship.SpawnDebrisAction;
import ship.SpawnNpcEvent;
import ship.SpawnShipEvent;
import ship.StartLocationEvent;
import ship.StormEvent;
import ship.SystemAbsentCondition2;
import ship.SystemBreakRecord;
import ship.SystemCategory;
import ship.SystemDamageRecord;
import ship.SystemHitRecord;
import ship.SystemNameRecord;
import ship.SystemRecord;
import ship.SystemRepairRecord;
import ship.SystemType;
import ship.TalkerNpc2;
import ship.TargetKind;
import ship.TargetRecord;
import ship.TargetSectorTask;
import ship.TargetedOrder;
import ship.Teleporter;
import ship.TextValue;
import ship.ThreatAbsentCondition;
import ship.ThreatCondition;
import ship.ThreatSpikeEvent;
import ship.TimedEvent;
import ship.TraderBehaviour;
import ship.TraderOwnerBehaviour;
import ship.TransferRecord;
import ship.TwoTextRecord;
import ship.UnitSnapshot;
import ship.UniverseLoader2;
import ship.ValueMessage;
import ship.Vector2f;
import ship.WorkerBehavior;
import ship.WorldGenEvent;

public class GameConfig
{

	/* ===== A. Start-up, shutdown, server state and timing ===== */

	public static final String SETTINGS_FILE = "settings.txt";
	/**
	 * Folders and files are relative to the working folder. Each .xml file in DIALOGUES_DIR and
	 * SCENARIOS_DIR is parsed at start, in name order.
	 */
	public static final String DIALOGUES_DIR = "dialogues";
	public static final String SCENARIOS_DIR = "scenarios";
	/**
	 * These lists hold one entry per line. Names are lower-cased when loaded; addresses are kept
	 * as written.
	 */
	public static final String BANNED_PLAYERS_FILE = "banned-players.txt";
	public static final String BANNED_IPS_FILE = "banned-ips.txt";
	public static final String MUTED_PLAYERS_FILE = "muted-players.txt";
	/**
	 * Clients must send exactly this text, apart from surrounding spaces, to pass isVersionValid.
	 */
	public static final String SERVER_VERSION = "1.0";

	/**
	 * The JDK global logger; the constructor gives every root handler a SimpleLogFormatter, so all
	 * log lines share one format.
	 */
	public static final Logger logger = Logger.getGlobal();
	/**
	 * Set by the constructor. isGameRunning reads gameRunning through it, so it reports false
	 * until the loop is about to start.
	 */
	public static GameConfig instance;
	/**
	 * True while a round runs. It is set just before the loop, cleared by endGame and
	 * finishShutdown, and set again by resetGame.
	 */
	public volatile boolean gameRunning;

	/**
	 * When true, the simulation, flow, sync, projectile-sync and layout switches all report off,
	 * and isRunning is false.
	 */
	public static boolean isClient = false;
	/**
	 * Starts true, so sendMessage broadcasts nothing until the network server has started.
	 * finishShutdown sets it again.
	 */
	public static boolean broadcastDisabled = true;
	/**
	 * Raised only while endGame and resetGame run.
	 */
	public static volatile boolean restarting;
	/**
	 * Polled at the top of each loop pass. A set flag ends the round there with endGame(false), on
	 * the loop thread.
	 */
	public static volatile boolean pendingStop;
	public static boolean testMode;
	public static boolean debugMode;

	/** ticks per second of the game loop; also the unit of every "...Ticks" setting */
	public static int ticksPerSecond = 30;
	/**
	 * Copied from ENERGY_UNIT by applySettings, whose default equals the tick rate.
	 */
	public static int chargeRate = 30;
	/**
	 * Copied from FUEL_RATE by applySettings.
	 */
	public static int fuelRate = 30;

	/**
	 * The loop condition; cleared by shutdown or by an interrupted sleep.
	 */
	private static volatile boolean loopRunning;
	/**
	 * Set once by shutdown; later calls return at once. If shutdown ran during start-up, this also
	 * keeps the loop from starting.
	 */
	private static volatile boolean stopping;
	/**
	 * Read and set only under tickLock, so finishShutdown does its work once.
	 */
	private static boolean stopped;
	/**
	 * Ticks since start; isSpinDecayTick tests it.
	 */
	private static long tickCount;
	/**
	 * The thread that ran the constructor, which is the loop thread. shutdown compares against it
	 * to decide who runs finishShutdown.
	 */
	private static Thread loopThread;
	private static JFrame serverWindow;
	/**
	 * Held for a whole tick, and while the world is saved or reset, a console event runs, or
	 * shutdown finishes, so none of these overlap.
	 */
	public static final Object tickLock = new Object();

	/**
	 * Does not return until the server stops: start-up, then the game loop, then finishShutdown,
	 * all on the calling thread.
	 */
	public GameConfig()
	{
		instance = this;
		// The constructor's thread becomes the loop thread. A shutdown from any other thread only
		// clears loopRunning and leaves finishShutdown to this thread.
		loopThread = Thread.currentThread();

		// 1. logging
		for (Handler handler : Logger.getLogger("").getHandlers())
			handler.setFormatter(new SimpleLogFormatter());
		logger.info("Starting Space Team server " + SERVER_VERSION);

		// 2. settings (before any entity or sector is made)
		loadSettings(SETTINGS_FILE);
		// Names are lower-cased to match the lower-cased lookups in isBanned, banPlayer and
		// handleStringMessage; addresses are stored as written.
		loadNameList(BANNED_PLAYERS_FILE, bannedNames, true);
		loadNameList(BANNED_IPS_FILE, bannedIps, false);
		loadNameList(MUTED_PLAYERS_FILE, mutedPlayers, true);

		// 3. models
		world = new ModelManager();
		// Without a models folder the manager stays empty. The index used for random system picks
		// is built only after models load.
		if (new File("models").isDirectory())
		{
			world.loadModels();
			RandomModelPicker.buildShipIndex(world.shipModels);
		}
		else
			logger.warning("No models folder in " + new File("").getAbsolutePath());
		titlesEnabled = true;

		// 4. dialogues, 5. scenario events
		for (File file : listXmlFiles(DIALOGUES_DIR))
			new DialogueParser2().load(file);
		// The count is of distinct dialogue names, since a later dialogue of the same name
		// replaces an earlier one.
		logger.info("Loaded " + dialogues.size() + " dialogues");
		for (File file : listXmlFiles(SCENARIOS_DIR))
			new ScenarioParser().load(file);

		// 6. universe, then world generation (WORLD_GEN events guard themselves, e.g. with a server variable)
		loadUniverse();
		// Runs after loadUniverse, so the events see the map and the server variables already
		// read.
		runWorldGenEvents();

		// 7. network
		network = new NetworkServer2();
		// A port that cannot be opened ends start-up. Because this is the loop thread, shutdown
		// runs finishShutdown at once, saving what is loaded, and the constructor returns before
		// the loop.
		try
		{
			network.start();
		}
		catch (IOException e)
		{
			logger.log(Level.SEVERE, "Unable to start the network server: " + e.getMessage(), e);
			shutdown();
			return;
		}
		// Broadcasting is allowed only from here on, once the network server runs.
		broadcastDisabled = false;

		// 8. console
		if (System.console() != null)
		{
			// A daemon thread, so a console waiting for input does not keep the JVM alive after
			// the loop ends.
			Thread console = new Thread(new ConsoleCommandReader(this), "console");
			console.setDaemon(true);
			console.start();
		}

		// 9. window
		if (!GraphicsEnvironment.isHeadless())
		{
			// A failure to make the window is only logged; the server goes on without one.
			try
			{
				JFrame frame = new JFrame("Space Team server");
				frame.add(new JLabel("Space Team server running on port " + settings.get("SERVER_PORT")));
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.addWindowListener(new ServerWindowListener(this));
				frame.setSize(360, 100);
				frame.setVisible(true);
				// Kept so finishShutdown can dispose of the window.
				serverWindow = frame;
			}
			catch (Exception e)
			{
				logger.info("No server window: " + e.getMessage());
			}
		}

		// 10. game loop
		gameRunning = true;
		// If shutdown was already called during start-up, the loop never starts and control goes
		// straight to finishShutdown.
		loopRunning = !stopping;
		// Tick period in nanoseconds. At 30 ticks per second this is 1000000000 / 30 = 33333333
		// ns; Math.max keeps a zero rate from dividing by zero.
		long period = 1000000000L / Math.max(1, ticksPerSecond);
		// next is the planned start of the following tick. Adding the period each pass keeps a
		// fixed rate, instead of sleeping a fixed time after each tick.
		long next = System.nanoTime();
		while (loopRunning)
		{
			// A stop requested from another thread is carried out here, between ticks, so endGame
			// never runs in the middle of a sector update.
			if (pendingStop)
			{
				pendingStop = false;
				endGame(false);
			}
			tick();
			next += period;
			// Time left until the planned start. For example, a tick that took 10 ms at 33.3 ms
			// per tick sleeps about 23.3 ms.
			long wait = next - System.nanoTime();
			// When a tick overran its slot, the schedule restarts from now, so the loop does not
			// fire a burst of catch-up ticks.
			if (wait > 0)
			{
				try
				{
					// Thread.sleep takes whole milliseconds plus a nanosecond remainder from 0 to
					// 999999.
					Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
				}
				catch (InterruptedException e)
				{
					// An interrupt ends the loop like shutdown does, and the server then finishes
					// shutting down below.
					loopRunning = false;
				}
			}
			else
				next = System.nanoTime();
		}
		// Reached on the loop thread after shutdown, after an interrupt, or when the loop never
		// started. The stopped flag makes the second of any two calls return.
		finishShutdown();
	}

	/** One game tick: every loaded sector is updated; idle ones are saved and unloaded. */
	private static void tick()
	{
		// Updates, saves and removals all happen under tickLock, so a save or console event from
		// another thread waits for the whole tick.
		synchronized (tickLock)
		{
			tickCount++;
			// sectors is a CopyOnWriteArrayList, so removing a sector inside this loop is allowed.
			// The iteration continues over the snapshot taken at its start.
			for (Sector3 sector : sectors)
			{
				try
				{
					sector.update();
					// A sector idle for SECTOR_IDLE_TICKS (default 60 x ticksPerSecond, which is
					// 1800 at 30) is saved and dropped. getSectorAt loads it again from disk when
					// it is next needed.
					if (sector.idleTicks >= getIdleTicks())
					{
						// Hyperspace levels are dropped without saving.
						if (!(sector instanceof HyperspaceLevel))
							sector.save();
						sectors.remove(sector);
					}
				}
				catch (Exception e)
				{
					// A failing sector is logged and the other sectors still update. If update
					// threw, that sector stays loaded and is tried again next tick.
					logger.log(Level.WARNING, "Error updating sector " + sector.sectorX + ":" + sector.sectorY + ": " + e, e);
				}
			}
		}
	}

	/** Saves and stops the server: the game loop ends, the network is closed. Safe to call twice. */
	public static void shutdown()
	{
		// stopping is checked and set without a lock; once set, later calls end here.
		if (stopping)
			return;
		stopping = true;
		logger.info("Shutting down");
		loopRunning = false;
		// finishShutdown runs here only when no loop will run it: there is no loop thread, the
		// caller is the loop thread, or that thread has ended. Otherwise the loop sees loopRunning
		// false and finishes on its own thread.
		if (loopThread == null || loopThread == Thread.currentThread() || !loopThread.isAlive())
			finishShutdown();
	}

	private static void finishShutdown()
	{
		// tickLock makes this wait for a running tick to end; stopped makes a second caller
		// return.
		synchronized (tickLock)
		{
			if (stopped)
				return;
			stopped = true;
			// The world is saved before the network stops and before broadcasting is switched off.
			saveWorld();
			// From here, sendMessage logs only and broadcasts nothing.
			broadcastDisabled = true;
			if (network != null)
				network.stop();
			// Swing components are disposed on the event dispatch thread, as invokeLater arranges.
			if (serverWindow != null)
				SwingUtilities.invokeLater(serverWindow::dispose);
			if (instance != null)
				instance.gameRunning = false;
			logger.info("Server stopped");
		}
	}

	public static boolean isGameRunning()
	{
		// False until the constructor has set instance and reached the loop, and after the round
		// ends.
		return instance != null && instance.gameRunning;
	}

	public static boolean isRunning()
	{
		// True only for a running game with isClient unset.
		return isGameRunning() && !isClient;
	}

	public static void setPendingStop(boolean value)
	{
		// Only sets the flag; the loop carries out the stop on its next pass, on the loop thread.
		pendingStop = value;
	}

	public static void endGame()
	{
		endGame(false);
	}

	/** Ends the running round: save, disconnect the players; with restart the world is reset afterwards. */
	public static void endGame(boolean restart)
	{
		// restarting is raised while saving and disconnecting, then lowered before resetGame
		// raises it again.
		restarting = true;
		logger.info("Ending the game");
		saveWorld();
		// Only the connections are closed. The players stay in their sectors, and this method
		// leaves the connections map untouched.
		for (PlayerShip player : onlinePlayers())
			player.connection.close();
		// gameRunning goes false even when a restart follows; resetGame then sets it true again.
		if (instance != null)
			instance.gameRunning = false;
		restarting = false;
		if (restart)
			resetGame();
	}

	/** Resets the world: loaded sectors are dropped (they load again from disk), scenario events are read again. */
	public static void resetGame()
	{
		restarting = true;
		logger.info("Resetting the game");
		synchronized (tickLock)
		{
			// Loaded sectors are dropped without saving; endGame saves first when it calls this.
			sectors.clear();
			// Emptying the registry first means events whose files were removed do not survive the
			// reset. WORLD_GEN events then run again, as at start-up.
			events.clear();
			for (File file : listXmlFiles(SCENARIOS_DIR))
				new ScenarioParser().load(file);
			runWorldGenEvents();
		}
		if (instance != null)
			instance.gameRunning = true;
		restarting = false;
	}

	/** runs every registered WORLD_GEN scenario event once, without context */
	private static void runWorldGenEvents()
	{
		// Iterates a copy of the registry, so an event that registers or replaces events does not
		// change the HashMap under the loop.
		for (BaseEvent event : new ArrayList<BaseEvent>(events.values()))
		{
			if (event.type != EventType2.WORLD_GEN)
				continue;
			try
			{
				// Sector, ships and crew are all null, and the context map starts empty.
				event.execute(null, null, null, new HashMap<String, Object>());
			}
			catch (Exception e)
			{
				// One failing event is logged and the rest still run.
				logger.log(Level.WARNING, "Error in world generation event " + event.name + ": " + e, e);
			}
		}
	}

	public static String getServerVersion()
	{
		return SERVER_VERSION;
	}

	public static boolean isVersionValid(String clientVersion)
	{
		// Surrounding spaces are ignored and null fails. For example, " 1.0 " matches and "1.0.1"
		// does not.
		return clientVersion != null && SERVER_VERSION.equals(clientVersion.trim());
	}

	/* ===== B. Settings, tunables and feature flags ===== */

	public static final HashMap<String, Integer> settings = new HashMap<String, Integer>();

	/**
	 * Defaults are in place as soon as the class loads, before loadSettings reads the file, so
	 * every getter has a value from first use.
	 */
	static
	{
		putDefaultSettings();
		applySettings();
	}

	/** Reads the settings file (KEY=VALUE, integers, one a line; '#' starts a comment); missing keys get defaults. */
	public static void loadSettings(String path)
	{
		// Values are read into a fresh map first, so the later clear only drops what the file no
		// longer sets.
		HashMap<String, Integer> read = new HashMap<String, Integer>();
		for (String line : readLines(path))
		{
			// Lines are already trimmed by readLines, so a '#' after leading spaces still marks a
			// comment.
			if (line.startsWith("#"))
				continue;
			int eq = line.indexOf('=');
			// A line without '=' (eq is -1) or with an empty key (eq is 0) is skipped.
			if (eq <= 0)
				continue;
			try
			{
				// Keys are upper-cased and values must be whole integers. For example,
				// "ion_duration = 300" stores ION_DURATION as 300.
				read.put(line.substring(0, eq).trim().toUpperCase(), Integer.parseInt(line.substring(eq + 1).trim()));
			}
			catch (NumberFormatException e)
			{
				// A bad value skips only that line; putDefaultSettings then restores the key's
				// default.
				logger.warning("Bad setting line in " + path + ": " + line);
			}
		}
		if (read.isEmpty())
			logger.info("No settings in " + path + ", using defaults");
		// Replaces all settings, including values set earlier with setSetting.
		settings.clear();
		settings.putAll(read);
		// Defaults fill only the keys the file lacks; applySettings then refreshes the derived
		// static fields.
		putDefaultSettings();
		applySettings();
	}

	private static void putDefaultSettings()
	{
		// TICKS_PER_SECOND is settled first because many defaults are multiples of it. A missing,
		// zero or negative value becomes 30.
		Integer tpsSetting = settings.get("TICKS_PER_SECOND");
		int tps = tpsSetting != null && tpsSetting > 0 ? tpsSetting : 30;
		settings.put("TICKS_PER_SECOND", tps);
		settings.putIfAbsent("SERVER_PORT", 30303);
		settings.putIfAbsent("LEVEL_SIZE", 40);
		settings.putIfAbsent("LOCAL_JUMP_PREP_TIME", 5);
		settings.putIfAbsent("SHOW_LOGS", 0);
		settings.putIfAbsent("DEBUG_MODE", 0);
		settings.putIfAbsent("MAP_WIDTH", 20);
		settings.putIfAbsent("MAP_HEIGHT", 20);
		settings.putIfAbsent("ENERGY_UNIT", tps);
		settings.putIfAbsent("FUEL_RATE", tps);
		// cells: oxygen, fire (cooldown), breach (damage)
		settings.putIfAbsent("MAX_CELL_ENERGY", 1000);
		// CELL_MAX_CHARGE and later tick-based defaults scale with the chosen rate. With
		// TICKS_PER_SECOND at 20, CELL_MAX_CHARGE defaults to 200 and CELL_COOLDOWN to 400.
		settings.putIfAbsent("MIN_ENERGY_PERCENT", 30);
		settings.putIfAbsent("CELL_MAX_CHARGE", 10 * tps);
		settings.putIfAbsent("CELL_CHARGE_RATE", 1);
		settings.putIfAbsent("CELL_COOLDOWN", 20 * tps);
		settings.putIfAbsent("CELL_COOLDOWN_STEP", 1);
		settings.putIfAbsent("CELL_DAMAGE_DURATION", 30 * tps);
		settings.putIfAbsent("BREACH_OXYGEN_DRAIN", 10);
		settings.putIfAbsent("FIRE_OXYGEN_DRAIN", 3);
		settings.putIfAbsent("OXYGEN_DECAY", 1);
		settings.putIfAbsent("DOOR_LEVEL_REQUIRED", 2);
		// ships
		settings.putIfAbsent("IDLE_CHARGE_PERCENT", 100);
		settings.putIfAbsent("BASE_ENERGY_STORAGE", 10);
		// Per-class overrides CELL_CAPACITY_<CLASS> and CARGO_SLOTS_<CLASS> get no defaults;
		// getWeight and getSlotCount fall back to these plain keys.
		settings.putIfAbsent("CELL_CAPACITY", 1);
		settings.putIfAbsent("CARGO_SLOTS", 4);
		settings.putIfAbsent("ENGINE_BOOST_FACTOR", 5);
		settings.putIfAbsent("HYPERDRIVE_FACTOR_PERCENT", 100);
		settings.putIfAbsent("ION_DURATION", 10 * tps);
		settings.putIfAbsent("WEAPON_DRAIN_PERCENT", 50);
		settings.putIfAbsent("POWER_SHORTAGE_DAMAGE", 1);
		settings.putIfAbsent("BEAM_CLOAK_DRAIN_PERCENT", 25);
		settings.putIfAbsent("JUMP_PREP_TIME", 10 * tps);
		settings.putIfAbsent("SYSTEM_LOCK_TIME", 10 * tps);
		settings.putIfAbsent("SYSTEM_PENDING_DAMAGE", 1);
		settings.putIfAbsent("ACT_CHANCE_BONUS", 10);
		settings.putIfAbsent("FULL_CARGO_DAMAGE", 1);
		settings.putIfAbsent("SHOP_STOCK", 10);
		// crew
		settings.putIfAbsent("FIRE_DAMAGE", 1);
		// RESPAWN_TIME defaults to 10 seconds of ticks, which is 300 at 30 ticks per second.
		settings.putIfAbsent("RESPAWN_TIME", 10 * tps);
		settings.putIfAbsent("RESPAWN_BOOST_CHANCE", 25);
		settings.putIfAbsent("BOOST_TIME", 30 * tps);
		settings.putIfAbsent("HINT_LIMIT_MIN", 1);
		settings.putIfAbsent("HINT_LIMIT_MAX", 3);
		// sectors
		settings.putIfAbsent("DEBRIS_SCRAP_VALUE", 10);
		settings.putIfAbsent("SYSTEM_DROP_CHANCE", 30);
		settings.putIfAbsent("CARGO_DROP_CHANCE", 50);
		settings.putIfAbsent("MAX_JUMP_TRAILS", 10);
		// Integer division: 15 at 30 ticks per second, 0 at 1.
		settings.putIfAbsent("AUTO_TRANSFER_DELAY", tps / 2);
		settings.putIfAbsent("SECTOR_IDLE_TICKS", 60 * tps);
		settings.putIfAbsent("PENDING_ACTION_TARGET", tps);
		settings.putIfAbsent("PENDING_ACTION_MAX", 3 * tps);
		// Each hazard group is read by getHazardInterval, getHazardMin and getHazardMax as
		// <HAZARD>_INTERVAL, _MIN and _MAX, built from the HazardType2 name.
		settings.putIfAbsent("FIRE_INTERVAL", 90 * tps);
		settings.putIfAbsent("FIRE_MIN", 1);
		settings.putIfAbsent("FIRE_MAX", 3);
		settings.putIfAbsent("EMP_INTERVAL", 120 * tps);
		settings.putIfAbsent("EMP_MIN", 5);
		settings.putIfAbsent("EMP_MAX", 15);
		settings.putIfAbsent("STORM_INTERVAL", 60 * tps);
		settings.putIfAbsent("STORM_MIN", 5);
		settings.putIfAbsent("STORM_MAX", 20);
		settings.putIfAbsent("HULL_DAMAGE_INTERVAL", 60 * tps);
		settings.putIfAbsent("HULL_DAMAGE_MIN", 1);
		settings.putIfAbsent("HULL_DAMAGE_MAX", 3);
		// rule switches (1 = on)
		settings.putIfAbsent("FULL_DEBRIS_SYNC", 0);
		// Switches read through isOn: any value other than 0 turns them on.
		settings.putIfAbsent("DEFENDERS_CHASE_TARGETS", 1);
		settings.putIfAbsent("STRICT_TARGETING", 1);
		settings.putIfAbsent("SHIELD_RECHARGE_ON_HIT", 0);
		settings.putIfAbsent("ATTACKER_RESET", 1);
		settings.putIfAbsent("LEGACY_POWER", 0);
		settings.putIfAbsent("SECTOR_POWER_SHARED", 0);
		settings.putIfAbsent("SPIN_DECAY", 1);
	}

	private static void applySettings()
	{
		// settings.get is unboxed without a null check, so putDefaultSettings must have run first
		// to guarantee these keys.
		ticksPerSecond = settings.get("TICKS_PER_SECOND");
		chargeRate = settings.get("ENERGY_UNIT");
		fuelRate = settings.get("FUEL_RATE");
		// Any value other than 0 turns debug mode on.
		debugMode = settings.get("DEBUG_MODE") != 0;
	}

	private static int setting(String key)
	{
		// A key without a value reads as 0, so an unknown switch is off and an unknown amount is
		// zero.
		Integer value = settings.get(key);
		return value == null ? 0 : value;
	}

	private static boolean isOn(String key)
	{
		return setting(key) != 0;
	}

	public static void setSetting(String key, int value)
	{
		// Only the map changes. ticksPerSecond, chargeRate, fuelRate and debugMode keep their
		// values until the next loadSettings, and the key is stored as given, not upper-cased.
		settings.put(key, value);
	}

	public static boolean isLogging()
	{
		return isOn("SHOW_LOGS");
	}

	public static boolean isDebug()
	{
		// Either DEBUG_MODE or SHOW_LOGS turns this on.
		return debugMode || isLogging();
	}

	public static boolean isSimulationEnabled()
	{
		return !isClient;
	}

	public static boolean isFlowEnabled()
	{
		return !isClient;
	}

	public static boolean isSyncEnabled()
	{
		return !isClient;
	}

	public static boolean isProjectileSyncEnabled()
	{
		// Also off before the network starts and after shutdown, through broadcastDisabled.
		return !isClient && !broadcastDisabled;
	}

	/**
	 * A plain flag, not backed by a setting.
	 */
	public static boolean mobSyncEnabled = true;

	public static boolean shouldBufferDebris()
	{
		return isOn("FULL_DEBRIS_SYNC");
	}

	public static boolean dialoguesEnabled()
	{
		// On once any dialogue has loaded.
		return !dialogues.isEmpty();
	}

	/**
	 * Set by the constructor once the models have been handled.
	 */
	public static boolean titlesEnabled;

	public static boolean isDefenseEnabled()
	{
		return isOn("DEFENDERS_CHASE_TARGETS");
	}

	public static boolean isStrictTargeting()
	{
		return isOn("STRICT_TARGETING");
	}

	public static boolean isShieldRechargeOnHit()
	{
		return isOn("SHIELD_RECHARGE_ON_HIT");
	}

	public static boolean isAttackerTrackingEnabled()
	{
		return isOn("ATTACKER_RESET");
	}

	public static boolean isLegacyPower()
	{
		return isOn("LEGACY_POWER");
	}

	public static boolean isSectorPowerShared()
	{
		return isOn("SECTOR_POWER_SHARED");
	}

	public static boolean isSpinDecayEnabled()
	{
		return isOn("SPIN_DECAY");
	}

	/** true once a second of game time */
	public static boolean isSpinDecayTick()
	{
		// At 30 ticks per second this is true on ticks 0, 30, 60 and so on. Math.max keeps a zero
		// rate from dividing by zero.
		return tickCount % Math.max(1, ticksPerSecond) == 0;
	}

	public static boolean isLayoutDirty()
	{
		return !isClient;
	}

	/** full oxygen/energy level of one cell */
	public static int getMaxEnergy()
	{
		// A setting of 0 or below still gives 1.
		return Math.max(1, setting("MAX_CELL_ENERGY"));
	}

	public static int getMinEnergyPercent()
	{
		return setting("MIN_ENERGY_PERCENT");
	}

	public static int getMaxCharge()
	{
		return setting("CELL_MAX_CHARGE");
	}

	public static int getChargeRate()
	{
		return setting("CELL_CHARGE_RATE");
	}

	public static int getOfflineTicks()
	{
		return setting("CELL_COOLDOWN");
	}

	public static int getOfflineTickRate()
	{
		return setting("CELL_COOLDOWN_STEP");
	}

	public static int getBoostTicks()
	{
		return setting("CELL_DAMAGE_DURATION");
	}

	public static int getBoostDrain()
	{
		return setting("BREACH_OXYGEN_DRAIN");
	}

	public static int getOfflineDrain()
	{
		return setting("FIRE_OXYGEN_DRAIN");
	}

	public static int getOxygenLossPerTick()
	{
		return setting("OXYGEN_DECAY");
	}

	public static int getDoorLevelRequirement()
	{
		return setting("DOOR_LEVEL_REQUIRED");
	}

	public static double getChargeMultiplier()
	{
		// Percent to factor: 100 gives 1.0, and 50 gives 0.5.
		return setting("IDLE_CHARGE_PERCENT") / 100.0;
	}

	public static int getBasePowerCapacity()
	{
		return setting("BASE_ENERGY_STORAGE");
	}

	/** power capacity per cell for a ship class: CELL_CAPACITY_<CLASS>, else CELL_CAPACITY */
	public static int getWeight(ObjectType hullType)
	{
		// A class override wins even when it is 0. A class X with CELL_CAPACITY_X=3 gets 3; a null
		// class, or one without an override, gets CELL_CAPACITY.
		Integer value = hullType == null ? null : settings.get("CELL_CAPACITY_" + hullType.name());
		return value != null ? value : setting("CELL_CAPACITY");
	}

	/** item slots for a ship class: CARGO_SLOTS_<CLASS>, else CARGO_SLOTS */
	public static int getSlotCount(ObjectType hullType)
	{
		// Same lookup scheme as getWeight, with CARGO_SLOTS_<CLASS> falling back to CARGO_SLOTS.
		Integer value = hullType == null ? null : settings.get("CARGO_SLOTS_" + hullType.name());
		return value != null ? value : setting("CARGO_SLOTS");
	}

	public static int getEnginePowerScale()
	{
		return setting("ENGINE_BOOST_FACTOR");
	}

	public static double getHyperdriveScale()
	{
		// Percent to factor; the default 100 gives 1.0.
		return setting("HYPERDRIVE_FACTOR_PERCENT") / 100.0;
	}

	public static int getIonDuration()
	{
		return setting("ION_DURATION");
	}

	public static int getWeaponDrainPercent()
	{
		return setting("WEAPON_DRAIN_PERCENT");
	}

	public static int powerShortageDamage()
	{
		return setting("POWER_SHORTAGE_DAMAGE");
	}

	public static double beamCloakDrain()
	{
		// Percent to factor; the default 25 gives 0.25.
		return setting("BEAM_CLOAK_DRAIN_PERCENT") / 100.0;
	}

	/** ticks between ordering a jump to another sector and the jump */
	public static int getTeleportDelay()
	{
		return setting("JUMP_PREP_TIME");
	}

	public static int getReloadTime()
	{
		return setting("SYSTEM_LOCK_TIME");
	}

	public static int getDefaultDamage()
	{
		return setting("SYSTEM_PENDING_DAMAGE");
	}

	public static int getFireDamage()
	{
		return setting("FIRE_DAMAGE");
	}

	public static int getRespawnTime()
	{
		return setting("RESPAWN_TIME");
	}

	public static int getJobChance()
	{
		return setting("RESPAWN_BOOST_CHANCE");
	}

	public static int getBoostDuration()
	{
		return setting("BOOST_TIME");
	}

	/** random bonus (0..ACT_CHANCE_BONUS percent) to the act chance of a projectile fired by a player */
	public static int getActChanceBonus()
	{
		// Both bounds are included, so with the default 10 each call draws anew from 0 to 10.
		return randomInt(0, setting("ACT_CHANCE_BONUS"));
	}

	public static int getConsumableValue()
	{
		return setting("DEBRIS_SCRAP_VALUE");
	}

	public static int getSystemDropChance()
	{
		return setting("SYSTEM_DROP_CHANCE");
	}

	public static int getItemDropChance()
	{
		return setting("CARGO_DROP_CHANCE");
	}

	public static int getMaxTrails()
	{
		return setting("MAX_JUMP_TRAILS");
	}

	public static int getPendingTicks()
	{
		return setting("AUTO_TRANSFER_DELAY");
	}

	public static int getIdleTicks()
	{
		return setting("SECTOR_IDLE_TICKS");
	}

	public static int getDefaultSize()
	{
		return setting("LEVEL_SIZE");
	}

	public static int getMapWidth()
	{
		return setting("MAP_WIDTH");
	}

	public static int getMapHeight()
	{
		return setting("MAP_HEIGHT");
	}

	public static int getHazardInterval(HazardType2 type)
	{
		// The key is built from the enum name: STORM gives STORM_INTERVAL, default 60 x
		// ticksPerSecond. A hazard without such settings gets 0.
		return setting(type.name() + "_INTERVAL");
	}

	public static int getHazardMin(HazardType2 type)
	{
		return setting(type.name() + "_MIN");
	}

	public static int getHazardMax(HazardType2 type)
	{
		return setting(type.name() + "_MAX");
	}

	public static int getTickLimit()
	{
		return setting("PENDING_ACTION_MAX");
	}

	public static int getTickTarget()
	{
		return setting("PENDING_ACTION_TARGET");
	}

	public static int nextHintLimit()
	{
		// The default bounds 1 and 3 give 1, 2 or 3, drawn anew on each call.
		return randomInt(setting("HINT_LIMIT_MIN"), setting("HINT_LIMIT_MAX"));
	}

	public static int fullInventoryDamage()
	{
		return setting("FULL_CARGO_DAMAGE");
	}

	/** stock of a consumables shop after a refill: SHOP_STOCK_<KEY>, else SHOP_STOCK, divided by the rarity */
	public static int stockAmount(String itemKey, int rarity)
	{
		// Item keys are upper-cased for the lookup. SHOP_STOCK 10 with rarity 3 gives 10 / 3 = 3.
		// A rarity of 0 or below counts as 1, and the result is never below 1.
		Integer value = itemKey == null ? null : settings.get("SHOP_STOCK_" + itemKey.toUpperCase());
		int stock = value != null ? value : setting("SHOP_STOCK");
		return Math.max(1, stock / Math.max(1, rarity));
	}

	/** hyperdrive energy needed for a jump: a sector costs powerCapacity x the hyperdrive scale (Ship2.getHyperdriveChargeTime counts the sectors a full hyperdrive reaches) */
	public static int getJumpDistance(Ship2 ship, Point fromSector, Point toSector)
	{
		// Straight-line distance in sectors; (0, 0) to (3, 4) is 5.
		double sectorsAway = fromSector.distance(toSector);
		// The same sector costs nothing.
		if (sectorsAway <= 0)
			return 0;
		// Each sector costs powerCapacity times the hyperdrive scale, at least 1. Five sectors
		// with capacity 4 at scale 1.0 cost ceil(5 x 4) = 20; 1.5 sectors with capacity 0 cost
		// ceil(1.5 x 1) = 2.
		int cost = (int) Math.ceil(sectorsAway * Math.max(1.0, ship.powerCapacity * getHyperdriveScale()));
		return Math.max(1, cost);
	}

	/* ===== C. Randomness, geometry and direction helpers ===== */

	private static final Random random = new Random();
	/**
	 * Generated names are built from random picks among these pieces.
	 */
	private static final String[] NAME_SYLLABLES = { "ka", "ro", "vex", "li", "an", "tor", "mi", "zen", "dar", "os", "el", "qui", "nor", "sa", "bre", "ux" };

	/** uniform random integer between the bounds, both included (bounds in any order) */
	public static int randomInt(int min, int max)
	{
		if (min > max)
		{
			int t = min;
			min = max;
			max = t;
		}
		// There are max - min + 1 choices; (3, 5) returns 3, 4 or 5.
		return min + random.nextInt(max - min + 1);
	}

	/** random pixel position inside a sector */
	public static Vector2 randomPosition()
	{
		// Sector side in pixels: LEVEL_SIZE cells of 48 pixels, 40 x 48 = 1920 by default. Each
		// coordinate falls in [0, size).
		double size = getDefaultSize() * 48.0;
		return new Vector2(random.nextDouble() * size, random.nextDouble() * size);
	}

	public static Direction2 randomDirection()
	{
		Direction2[] all = Direction2.values();
		// Each Direction2 value is equally likely.
		return all[random.nextInt(all.length)];
	}

	/** "R:G:B", components 0..255 */
	public static String randomColour()
	{
		return random.nextInt(256) + ":" + random.nextInt(256) + ":" + random.nextInt(256);
	}

	public static Race randomRace()
	{
		// Delegates to the model manager, so the result depends on the races loaded there.
		return world.pickRandomRace();
	}

	private static String randomSyllables(int count)
	{
		String name = "";
		for (int i = 0; i < count; i++)
			name += NAME_SYLLABLES[random.nextInt(NAME_SYLLABLES.length)];
		// Capitalises the first letter: the picks "ka" and "vex" give "Kavex". count must be at
		// least 1, because substring(0, 1) of an empty name throws.
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	/** name of a generated ship */
	public static String generateName()
	{
		// Two or three syllables, then a number from 100 to 999, for example "Torli 512".
		return randomSyllables(2 + random.nextInt(2)) + " " + (100 + random.nextInt(900));
	}

	public static String randomStationName()
	{
		// Two or three syllables followed by " Station".
		return randomSyllables(2 + random.nextInt(2)) + " Station";
	}

	/** appended to an NPC template's name to make it unique */
	public static String randomNpcName()
	{
		// Four digits, 1000 to 9999.
		return String.valueOf(1000 + random.nextInt(9000));
	}

	public static int distance(Point a, Point b)
	{
		// Rounded to the nearest whole number; (0, 0) to (1, 1) is 1.414, which gives 1.
		return (int) Math.round(a.distance(b));
	}

	public static double distance(Vector2 a, Vector2 b)
	{
		return Math.hypot(b.x - a.x, b.y - a.y);
	}

	/** degrees of the vector from -> to */
	public static int angleTo(Vector2 from, Vector2 to)
	{
		// atan2 gives -180 to 180 degrees, with 0 along +x and 90 along +y. (0, 0) to (0, 5) gives
		// 90, and to (-1, 0) gives 180.
		return (int) Math.round(Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x)));
	}

	/** the rectangle spanned by two corners (inclusive, any order); empty when a corner is missing */
	public static Rectangle areaBetween(Point corner1, Point corner2)
	{
		if (corner1 == null || corner2 == null)
			return new Rectangle();
		int x = Math.min(corner1.x, corner2.x);
		int y = Math.min(corner1.y, corner2.y);
		// Width and height count both corners: (2, 3) and (0, 1) give x 0, y 1, width 3 and height
		// 3.
		return new Rectangle(x, y, Math.abs(corner1.x - corner2.x) + 1, Math.abs(corner1.y - corner2.y) + 1);
	}

	public static Direction2 opposite(Direction2 d)
	{
		if (d == null)
			return null;
		switch (d)
		{
			case LEFT:
				return Direction2.RIGHT;
			case RIGHT:
				return Direction2.LEFT;
			case UP:
				return Direction2.DOWN;
			// DOWN, and any value not listed, gives UP.
			default:
				return Direction2.UP;
		}
	}

	/** the Direction2 whose index is the code (LEFT 0, RIGHT 1, UP 2, DOWN 3), null if none */
	public static Direction2 directionFromCode(int code)
	{
		for (Direction2 d : Direction2.values())
			if (d.index == code)
				return d;
		return null;
	}

	/** true when no blocked cell and no closed wall or door lies on the straight line between two pixel positions */
	public static boolean hasLineOfSight(Sector3 sector, Vector2 from, Vector2 to)
	{
		return isLineClear(sector, from, to, null, null);
	}

	/** line of sight to a cell, where the given wall of that cell does not block */
	public static boolean hasLineOfSightToWall(Sector3 sector, Vector2 from, Cell cell, Direction2 side)
	{
		return cell != null && isLineClear(sector, from, cell.getCenter(), cell, side);
	}

	private static boolean isLineClear(Sector3 sector, Vector2 from, Vector2 to, Cell wallCell, Direction2 wallSide)
	{
		if (sector == null || from == null || to == null)
			return false;
		double dx = to.x - from.x;
		double dy = to.y - from.y;
		// The line is sampled at most 8 pixels apart; a 100-pixel horizontal line takes ceil(100 /
		// 8) = 13 steps.
		int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / 8.0);
		// Cells here are 48-pixel squares counted from the pixel origin. floor keeps negative
		// positions in negative cells instead of rounding them to 0.
		int cx = (int) Math.floor(from.x / 48);
		int cy = (int) Math.floor(from.y / 48);
		// With zero steps (from equals to) the loop never runs, and the line counts as clear.
		for (int i = 1; i <= steps; i++)
		{
			int nx = (int) Math.floor((from.x + dx * i / steps) / 48);
			int ny = (int) Math.floor((from.y + dy * i / steps) / 48);
			// A column change is checked first, then a row change from the updated column, so a
			// diagonal step crosses two cell sides one after the other.
			if (nx != cx)
			{
				if (!canCrossCell(sector, cx, cy, nx > cx ? Direction2.RIGHT : Direction2.LEFT, wallCell, wallSide))
					return false;
				cx = nx;
			}
			if (ny != cy)
			{
				if (!canCrossCell(sector, cx, cy, ny > cy ? Direction2.UP : Direction2.DOWN, wallCell, wallSide))
					return false;
				cy = ny;
			}
		}
		return true;
	}

	/** can a line leave the cell at pixel-cell (x, y) through side d into the next cell */
	private static boolean canCrossCell(Sector3 sector, int x, int y, Direction2 d, Cell wallCell, Direction2 wallSide)
	{
		// Neighbour cell in the same 48-pixel units: RIGHT and UP add 1, LEFT and DOWN subtract 1.
		int nx = x + (d == Direction2.RIGHT ? 1 : d == Direction2.LEFT ? -1 : 0);
		int ny = y + (d == Direction2.UP ? 1 : d == Direction2.DOWN ? -1 : 0);
		// Cells are looked up by their centre pixel, 24 pixels into the square.
		Cell here = sector.getTileAt(new Vector2(x * 48 + 24, y * 48 + 24));
		Cell there = sector.getTileAt(new Vector2(nx * 48 + 24, ny * 48 + 24));
		// A missing or impassable cell on the far side always blocks.
		if (there == null || !there.isPassable())
			return false;
		Direction2 back = opposite(d);
		// A missing current cell does not block. Otherwise its side d must pass canEnter, unless
		// that side is the excepted wall.
		if (here != null && !isSameCell(here, wallCell, d, wallSide) && !here.canEnter(d))
			return false;
		// The entered cell must accept entry from the opposite side, unless that side of it is the
		// excepted wall.
		return isSameCell(there, wallCell, back, wallSide) || there.canEnter(back);
	}

	private static boolean isSameCell(Cell cell, Cell wallCell, Direction2 side, Direction2 wallSide)
	{
		// The wall matches by side, and by object identity or grid coordinates, since the sector's
		// cell object need not be the one the caller passed.
		return wallCell != null && side == wallSide
				&& (cell == wallCell || (cell.gridX == wallCell.gridX && cell.gridY == wallCell.gridY));
	}

	/** pixel centre of the cell at sector cell coordinates (as Cell.getCenter); a random position for null */
	public static Vector2 positionOf(Point cell)
	{
		if (cell == null)
			return randomPosition();
		// Rows count from the other edge. With LEVEL_SIZE 40, cell (2, 0) is at pixel (120, 1896)
		// and cell (2, 39) at (120, 24).
		return new Vector2(cell.x * 48 + 24, (getDefaultSize() - 1 - cell.y) * 48 + 24);
	}

	/** joins coordinates as integers, e.g. "x:y" */
	public static String join(double[] values, String separator)
	{
		String text = "";
		for (int i = 0; i < values.length; i++)
			text += (i > 0 ? separator : "") + (int) values[i];
		return text;
	}

	/* ===== D. Text, parse and file helpers ===== */

	private static ScriptEngine scriptEngine;

	/** the lines of a text file, trimmed, blank lines left out; empty when the file is missing or unreadable */
	public static ArrayList<String> readLines(String path)
	{
		return readLines(new File(path));
	}

	public static ArrayList<String> readLines(File file)
	{
		ArrayList<String> lines = new ArrayList<String>();
		// A null file, a missing path or a folder gives an empty list, not an error.
		if (file == null || !file.isFile())
			return lines;
		try
		{
			// Read as UTF-8. A file that fails to decode is logged and gives an empty list, since
			// nothing is added before the read completes.
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty())
					lines.add(line.trim());
		}
		catch (IOException e)
		{
			logger.info("Unable to read " + file.getPath() + ": " + e.getMessage());
		}
		return lines;
	}

	/** writes the lines to a text file, making its folders; logs failures */
	public static void writeLines(String path, List<String> lines)
	{
		try
		{
			File file = new File(path);
			// A bare file name has no parent, so folders are made only when the path has one.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			// Without options, Files.write creates or truncates the file and writes one line per
			// entry.
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			logger.info("Unable to write " + path + ": " + e.getMessage());
		}
	}

	/** SHA-256 of the password: hex text when hex is true, else Base64 */
	public static String hashPassword(String password, boolean hex)
	{
		try
		{
			// The UTF-8 bytes are hashed, so the result does not depend on the platform's default
			// charset.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			// The 32-byte digest gives 44 Base64 characters, or 64 lower-case hex characters.
			if (!hex)
				return Base64.getEncoder().encodeToString(digest);
			StringBuilder text = new StringBuilder();
			for (byte b : digest)
				text.append(String.format("%02x", b));
			return text.toString();
		}
		catch (Exception e)
		{
			// Any failure becomes an unchecked exception, so callers need no try.
			throw new IllegalStateException("SHA-256 is not available", e);
		}
	}

	/** evaluates a JavaScript expression; the input itself when it cannot be evaluated */
	public static synchronized String evaluate(String expression)
	{
		try
		{
			// The engine is made on first use and then kept. The method is synchronized, so only
			// one evaluation at a time uses the shared engine.
			if (scriptEngine == null)
				scriptEngine = new org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory().getScriptEngine();
			// String.valueOf turns any result into text; a null result gives "null".
			return String.valueOf(scriptEngine.eval(expression));
		}
		catch (Exception e)
		{
			logger.info("Unable to evaluate " + expression + ": " + e.getMessage());
			// On any failure the caller gets its own input back unchanged.
			return expression;
		}
	}

	/**
	 * Replaces the script placeholders: [MOB_NAME]/[NPC_NAME], [MOB_ID], [MOB_POS] from crew1, [PLAYER_NAME],
	 * [PLAYER_ID], [PLAYER_POS] from crew2, [SHIP_NAME], [SHIP_ID], [SHIP_POS] from the ship and [SECTOR] ("x:y").
	 * Any context argument may be null; placeholders without a value stay.
	 */
	public static String resolveText(String text, Crewman2 crew1, Crewman2 crew2, Ship2 ship, Sector3 sector)
	{
		// Without a '[' there can be no placeholder, so the text comes back as it is.
		if (text == null || text.indexOf('[') < 0)
			return text;
		// "" + value turns a null name or id into the text "null" instead of throwing.
		if (crew1 != null)
			text = text.replace("[MOB_NAME]", "" + crew1.crewName).replace("[NPC_NAME]", "" + crew1.crewName)
					.replace("[MOB_ID]", "" + crew1.id).replace("[MOB_POS]", positionText(crew1.position));
		if (crew2 != null)
			text = text.replace("[PLAYER_NAME]", "" + crew2.crewName).replace("[PLAYER_ID]", "" + crew2.id)
					.replace("[PLAYER_POS]", positionText(crew2.position));
		if (ship != null)
			text = text.replace("[SHIP_NAME]", "" + ship.shipName).replace("[SHIP_ID]", "" + ship.id)
					.replace("[SHIP_POS]", positionText(ship.position));
		// The sector's coordinates, for example "3:7".
		if (sector != null)
			text = text.replace("[SECTOR]", sector.sectorX + ":" + sector.sectorY);
		return text;
	}

	private static String positionText(Vector2 position)
	{
		// Pixel coordinates truncated: (12.8, 40.2) gives "12:40". A null position gives empty
		// text.
		return position == null ? "" : (int) position.x + ":" + (int) position.y;
	}

	/** placeholder substitution without context */
	public static String resolveSimpleText(String text)
	{
		return resolveText(text, null, null, null, null);
	}

	public static Race parseRace(String name)
	{
		// The name is trimmed but its case is kept; registerPlayer upper-cases its input before
		// calling.
		return name == null || world == null ? null : world.getRace(name.trim());
	}

	private static <E extends Enum<E>> E enumByName(Class<E> type, String name)
	{
		if (name == null)
			return null;
		try
		{
			// Trimmed and upper-cased, so " fire " finds FIRE. An unknown name gives null instead
			// of throwing.
			return Enum.valueOf(type, name.trim().toUpperCase());
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	/** the ship (hull) class by name, null if unknown */
	public static ObjectType parseShipClass(String name)
	{
		return enumByName(ObjectType.class, name);
	}

	public static AiType2 parseAiType(String name)
	{
		return enumByName(AiType2.class, name);
	}

	public static SystemType parseSystemType(String name)
	{
		return enumByName(SystemType.class, name);
	}

	public static Direction2 parseDirection(String name)
	{
		return enumByName(Direction2.class, name);
	}

	public static EventType2 parseEventType(String name)
	{
		return enumByName(EventType2.class, name);
	}

	public static HazardType2 parseHazard(String name)
	{
		return enumByName(HazardType2.class, name);
	}

	public static TargetKind parseTargetKind(String name)
	{
		return enumByName(TargetKind.class, name);
	}

	public static DeployableType parseDeployableType(String name)
	{
		return enumByName(DeployableType.class, name);
	}

	/** condition kind of scenario, dialogue, NPC and ship conditions */
	public static EventCondition parseConditionType(String name)
	{
		return enumByName(EventCondition.class, name);
	}

	public static CellType getCellType(int code)
	{
		// Linear search over the codes; an unknown code gives null.
		for (CellType type : CellType.values())
			if (type.code == code)
				return type;
		return null;
	}

	/** resolves the placeholders, then parses "x:y"; null when empty or not of that form */
	public static Point parsePoint(String text, Crewman2 crew1, Crewman2 crew2, Ship2 ship, Sector3 sector)
	{
		String resolved = resolveText(text, crew1, crew2, ship, sector);
		if (resolved == null)
			return null;
		// Needs exactly two parts. "3:4" gives (3, 4); "3:4:5", "3" and ":4" give null. Spaces
		// around the numbers are allowed.
		String[] parts = resolved.trim().split(":");
		if (parts.length != 2)
			return null;
		try
		{
			return new Point(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** pixel position in the ship's sector: "x:y", or the position of the ship named so; else the ship's own position */
	public static Point resolveTargetPosition(String target, Crewman2 crew1, Crewman2 crew2, Ship2 ship, Sector3 sector)
	{
		Point point = parsePoint(target, crew1, crew2, ship, sector);
		if (point != null)
			return point;
		// When the text is not coordinates, the resolved text is tried as a ship id in the given
		// sector.
		Ship2 named = sector == null || target == null ? null : sector.getShipById(resolveText(target, crew1, crew2, ship, sector));
		if (named != null)
			return named.position.toPoint();
		// Last fallback: the ship's own position, or (0, 0) when there is no ship.
		return ship != null ? ship.position.toPoint() : new Point();
	}

	/** the .xml files of a folder, sorted by name */
	private static List<File> listXmlFiles(String folder)
	{
		// The extension is matched case-insensitively, so .XML counts.
		File[] files = new File(folder).listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
		// listFiles gives null for a missing folder or a plain file.
		if (files == null)
			return new ArrayList<File>();
		// Sorting by path fixes the load order, so a later file's entry replaces an earlier one of
		// the same name.
		Arrays.sort(files);
		return Arrays.asList(files);
	}

	/* ===== H. Admin console commands and global chat ===== */

	/** lower-case login names */
	public static final Set<String> bannedNames = new HashSet<String>();
	/**
	 * Address text as given by getHostAddress, compared exactly; locked by synchronizing on the
	 * set itself.
	 */
	public static final Set<String> bannedIps = new HashSet<String>();
	/** lower-case login names */
	public static final Set<String> mutedPlayers = new HashSet<String>();

	private static void loadNameList(String path, Set<String> names, boolean lowerCase)
	{
		// The set is locked while it is replaced, as the ban and mute methods below also do.
		synchronized (names)
		{
			names.clear();
			for (String line : readLines(path))
				names.add(lowerCase ? line.toLowerCase() : line);
		}
	}

	private static void saveNameList(String path, Set<String> names)
	{
		synchronized (names)
		{
			// Copied and sorted under the lock, so the file is in name order and reflects one
			// state of the set.
			ArrayList<String> lines = new ArrayList<String>(names);
			lines.sort(null);
			writeLines(path, lines);
		}
	}

	/** the logged-in players with a live connection (from connections) */
	private static List<PlayerShip> onlinePlayers()
	{
		ArrayList<PlayerShip> players = new ArrayList<PlayerShip>();
		// Builds a fresh list, so callers may close connections while walking it.
		for (PlayerShip player : connections.values())
			if (player.connection != null && player.connection.isConnected())
				players.add(player);
		return players;
	}

	private static String addressOf(Connection connection)
	{
		// A connection without a TCP address gives empty text.
		return connection.getRemoteAddressTCP() == null ? "" : connection.getRemoteAddressTCP().getAddress().getHostAddress();
	}

	public static void printHelp()
	{
		// /Exit is listed with a capital; handleCommand accepts it in any case.
		logger.info("Commands:\n"
				+ "/help - this list\n"
				+ "/save - save the world\n"
				+ "/online - list the players online\n"
				+ "/ban <name>, /unban <name> - ban or unban a player\n"
				+ "/banip <ip>, /unbanip <ip> - ban or unban an address\n"
				+ "/mute <name>, /unmute <name> - stop or allow a player's chat\n"
				+ "/kick <name> - disconnect a player\n"
				+ "/execute <event> - run the scenario event of that name\n"
				+ "/reset - end the game and reset the world\n"
				+ "/extlogs - switch extended logging\n"
				+ "/testmode - switch test mode\n"
				+ "/Exit - save and stop the server\n"
				+ "Any other text is sent to every player as chat from SERVER.");
	}

	/** saves every loaded sector, the universe (saveUniverse), and the ban and mute lists */
	public static void saveWorld()
	{
		// Runs under tickLock so no tick changes a sector while it is written. A failing sector is
		// logged and the others still save.
		synchronized (tickLock)
		{
			for (Sector3 sector : sectors)
			{
				// Hyperspace levels are never written.
				if (sector instanceof HyperspaceLevel)
					continue;
				try
				{
					sector.save();
				}
				catch (Exception e)
				{
					logger.log(Level.WARNING, "Error saving sector " + sector.sectorX + ":" + sector.sectorY + ": " + e, e);
				}
			}
			// The universe is saved even when a sector failed, and a universe failure does not
			// stop the lists from being written.
			try
			{
				saveUniverse();
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, "Error saving the universe: " + e, e);
			}
			saveNameList(BANNED_PLAYERS_FILE, bannedNames);
			saveNameList(BANNED_IPS_FILE, bannedIps);
			saveNameList(MUTED_PLAYERS_FILE, mutedPlayers);
		}
		logger.info("World saved");
	}

	/** names of the connected players, comma separated; with details, each with its sector and address */
	public static String listOnline(boolean details)
	{
		String text = "";
		for (PlayerShip player : onlinePlayers())
		{
			// Two players give "p1, p2". With details, each name is followed by " [x:y address]"
			// for its sector and connection.
			text += (text.isEmpty() ? "" : ", ") + player.crewName;
			if (details && player.map != null)
				text += " [" + player.map.sectorX + ":" + player.map.sectorY + " " + addressOf(player.connection) + "]";
		}
		return text;
	}

	public static void banPlayer(String name)
	{
		synchronized (bannedNames)
		{
			// Stored lower-case, so bans ignore case. The file is rewritten at once, and the
			// player is kicked if online.
			bannedNames.add(name.toLowerCase());
		}
		saveNameList(BANNED_PLAYERS_FILE, bannedNames);
		logger.info("Banned player " + name);
		kickPlayer(name);
	}

	public static void unbanPlayer(String name)
	{
		synchronized (bannedNames)
		{
			bannedNames.remove(name.toLowerCase());
		}
		saveNameList(BANNED_PLAYERS_FILE, bannedNames);
		logger.info("Unbanned player " + name);
	}

	public static void banIp(String ip)
	{
		synchronized (bannedIps)
		{
			// Kept exactly as typed, so it matches only the text getHostAddress gives. Every
			// online player from that address is then disconnected.
			bannedIps.add(ip);
		}
		saveNameList(BANNED_IPS_FILE, bannedIps);
		logger.info("Banned address " + ip);
		for (PlayerShip player : onlinePlayers())
			if (ip.equals(addressOf(player.connection)))
				player.connection.close();
	}

	public static void unbanIp(String ip)
	{
		synchronized (bannedIps)
		{
			bannedIps.remove(ip);
		}
		saveNameList(BANNED_IPS_FILE, bannedIps);
		logger.info("Unbanned address " + ip);
	}

	public static void mutePlayer(String name)
	{
		synchronized (mutedPlayers)
		{
			mutedPlayers.add(name.toLowerCase());
		}
		saveNameList(MUTED_PLAYERS_FILE, mutedPlayers);
		logger.info("Muted player " + name);
	}

	public static void unmutePlayer(String name)
	{
		synchronized (mutedPlayers)
		{
			mutedPlayers.remove(name.toLowerCase());
		}
		saveNameList(MUTED_PLAYERS_FILE, mutedPlayers);
		logger.info("Unmuted player " + name);
	}

	/** closes the connection of the player of that name */
	public static void kickPlayer(String name)
	{
		for (PlayerShip player : onlinePlayers())
		{
			// Names match case-insensitively; only the first match is kicked.
			if (player.crewName.equalsIgnoreCase(name))
			{
				player.connection.close();
				logger.info("Kicked player " + player.crewName);
				return;
			}
		}
		logger.info("Player " + name + " is not online");
	}

	/** runs the scenario event of that name */
	public static void executeCommand(String statement)
	{
		// The event is looked up by its exact name, case included.
		BaseEvent event = events.get(statement);
		if (event == null)
		{
			logger.info("Unknown event " + statement);
			return;
		}
		// Runs under tickLock, between ticks, with no sector, ship or crew context.
		synchronized (tickLock)
		{
			try
			{
				event.execute(null, null, null, new HashMap<String, Object>());
				logger.info("Executed event " + statement);
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, "Error executing event " + statement + ": " + e, e);
			}
		}
	}

	/** the console's last resort: reports a command the reader does not know, skips a blank line (no empty chat); true when the line was handled */
	public static boolean handleCommand(String line)
	{
		if (line.trim().isEmpty())
			return true;
		// /Exit in any case, and any text not starting with '/', returns false so the caller
		// handles it.
		if (line.startsWith("/") && !"/Exit".equalsIgnoreCase(line))
		{
			logger.info("Unknown command " + line + " (/help lists the commands)");
			return true;
		}
		return false;
	}

	/** a chat line from sender to every connected player */
	public static void sendMessage(String sender, String text)
	{
		// Always logged, even while broadcasting is off.
		logger.info("[" + sender + "] " + text);
		if (broadcastDisabled)
			return;
		// Each online player gets the line as a sender and text pair.
		for (PlayerShip player : onlinePlayers())
			network.sendStringPair(player, sender, text);
	}

	/* ===== E. Data registries and factories ===== */

	/** The loaded models (ships, systems, projectiles, mob weapons, races); the constructor makes it and calls loadModels(). */
	public static ModelManager world;

	/** An empty system of the class that stands for a system type (the model loader then sets key and config); null for types without a class. */
	public static ShipSystem2 createSystem(SystemType type)
	{
		// Each system type maps to a fresh, unconfigured instance of its class.
		if (type == null)
			return null;
		switch (type)
		{
		case CAPACITOR: return new CapacitorSystem2();
		case REACTOR: return new ReactorSystem();
		case ENGINES: return new Engines();
		case HYPERDRIVE: return new Hyperdrive();
		case PILOTING: return new PilotingSystem2();
		case SHIELDS: return new ShieldBlock();
		case MEDICAL: return new MedicalBay();
		case DOOR_CONTROL: return new DoorControl2();
		case DRONE_CONTROL: return new DroneControl2();
		case LASER_WEAPONS: return new LaserWeapons2();
		case MISSILE_WEAPONS: return new MissileWeapons2();
		case SHIPYARD: return new ShipyardSystem2();
		case SENSORS: return new SensorBlock();
		case OXYGEN: return new OxygenSystem2();
		case REPAIR: return new RepairSystem();
		case BEAM_WEAPONS: return new BeamWeapon2();
		case CLOAKING: return new CloakingDevice();
		case CONSUMABLES_SHOP: return new ConsumablesStore();
		case SHIPS_SHOP: return new CargoSystem();
		case TELEPORT: return new Teleporter();
		// A type without a class here gives null, so callers must check.
		default: return null;
		}
	}

	/** A new system made from a loaded system model; null when no model has that key. */
	public static ShipSystem2 createSystem(String modelKey)
	{
		// A null or unknown key gives null. Otherwise createBlank builds a new system from the
		// model, as Teleporter.createBlank copies its base fields and its own.
		ShipSystem2 model = modelKey == null ? null : world.getShipSystemModel(modelKey);
		return model == null ? null : model.createBlank();
	}

	/** One new system per model key; unknown keys are skipped. */
	public static List<ShipSystem2> createItems(List<String> modelKeys)
	{
		List<ShipSystem2> list = new ArrayList<ShipSystem2>();
		for (String key : modelKeys)
		{
			// Unknown keys give null and are left out, so the result can be shorter than the
			// input.
			ShipSystem2 system = createSystem(key);
			if (system != null)
				list.add(system);
		}
		return list;
	}

	/** A new ship of a model, its free rooms fitted with systems picked at random by rarity. */
	public static Ship2 generateShip(String modelName)
	{
		Ship2 ship = world.getShipModel(modelName);
		if (ship == null)
			return null;
		// Free room points grouped by key. RandomShipSpawner.tryPlace receives this map, and the
		// loop stops once it is empty.
		HashMap<String, List<Point>> freePoints = ship.getGroupedPoints();
		// At most 100 attempts, so a ship whose rooms fit none of the picks is still returned,
		// partly fitted.
		for (int tries = 0; !freePoints.isEmpty() && tries < 100; tries++)
		{
			// Each try picks a random category, then a model from it by rarity; a null pick just
			// uses up a try.
			ShipSystem2 model = RandomModelPicker.pickSystem(SystemCategory.random());
			if (model != null)
				RandomShipSpawner.tryPlace(model.createBlank(), ship, freePoints);
		}
		return ship;
	}

	/** A space cell for an empty place of a sector grid; key = "column:row". */
	public static Cell createCell(String key)
	{
		String[] parts = key.split(":");
		// The key has the column first, but Cell takes the row first: "5:2" gives Cell(2, 5,
		// SPACE).
		return new Cell(Integer.parseInt(parts[1]), Integer.parseInt(parts[0]), CellType.SPACE);
	}

	/* ===== crew: AI factory, dialogues, crew paths and doors ===== */

	/**
	 * New, default-configured AI behaviour for a type: a ship AI (ConditionalOrder) or a crew/NPC AI (AiRule),
	 * with aiType set. Null for a type that has no class (ANTI_LIFE_SUPPORT) or for null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AiBehavior> T createAi(AiType2 type)
	{
		if (type == null)
			return null;
		AiBehavior ai;
		switch (type)
		{
			case SENTRY: ai = new SentryTask(); break;
			// no class of its own in either version: the life-support behaviour keeps the systems charged
			case AUTOREPAIR:
			case LIFE_SUPPORT: ai = new LifeSupportBehaviour(); break;
			case SHIP_SPAWNER: ai = new ShipSpawner(); break;
			case EXPLORER: ai = new ExplorerBehaviour(); break;
			case SHIP_HUNTER: ai = new ShipHunterTask(); break;
			case SHIP_CLASS_HUNTER: ai = new ShipClassHunterTask(); break;
			case RACE_HUNTER: ai = new RaceHunterBehaviour(); break;
			case MOB_HUNTER: ai = new MobHunterBehaviour(); break;
			case LEVEL_LOADER: ai = new LevelLoaderBehaviour(); break;
			case SECTOR_FINDER: ai = new TargetSectorTask(); break;
			case ROGUE_AI_OWNER: ai = new RogueAiOwnerBehaviour(); break;
			case PIRATE_OWNER: ai = new PirateOwnerBehaviour(); break;
			case TRADER_OWNER: ai = new TraderOwnerBehaviour(); break;
			case TRADER: ai = new TraderBehaviour(); break;
			case ENEMY_SHOOTER: ai = new TargetedOrder(); break;
			case SHIP_GUARD: ai = new ShipGuardTask(); break;
			case EVENT_TRIGGER: ai = new EventTriggerBehaviour(); break;
			case EVADER: ai = new EvaderBehaviour(); break;
			case POSITIONER: ai = new PositionerBehaviour(); break;
			case SCAVENGER: ai = new ScavengeTask(); break;
			case PEACE_KEEPER: ai = new PeaceKeeperBehaviour(); break;
			case BOARDING_MANAGER: ai = new BoardingManagerBehaviour(); break;
			case NPC_REPAIRMAN: ai = new RepairmanNpc2(); break;
			case NPC_LIFESUPPORT: ai = new LifeSupportNpc2(); break;
			case NPC_FIREMAN: ai = new FiremanNpc2(); break;
			case NPC_TALKER: ai = new TalkerNpc2(); break;
			case NPC_WORKER: ai = new WorkerBehavior(); break;
			case NPC_DEFENDER: ai = new DefenderNpc(); break;
			case NPC_BOARDER: ai = new BoarderBehavior(); break;
			case NPC_CLAIMER: ai = new ClaimNpc(); break;
			case NPC_EVENT_TRIGGER: ai = new EventTriggerNpc(); break;
			// Any type not listed above gives null.
			default: return null;
		}
		// aiType is set here, so each behaviour reports the type it was made for, even where two
		// types share a class, as AUTOREPAIR and LIFE_SUPPORT do.
		ai.aiType = type;
		// The cast is unchecked. A caller expecting a different AiBehavior subclass than this type
		// makes gets a ClassCastException at its own assignment.
		return (T) ai;
	}

	/** Dialogues by name, filled by DialogueParser2 through addDialogue. */
	public static final HashMap<String, Dialogue> dialogues = new HashMap<>();

	public static void addDialogue(Dialogue dialogue)
	{
		// A dialogue with the same name replaces the earlier one; files load in name order, so the
		// last file wins.
		dialogues.put(dialogue.name, dialogue);
	}

	/** Starts a background path search for a crewman from one cell to another, ending at the destination point. */
	public static PathTask findPath(Sector3 sector, PlayerShip crew, Cell from, Cell to, Vector2 destination)
	{
		// Returns the task at once; the search and its result belong to PathTask.
		return new PathTask(sector, crew, from, to, destination, true);
	}

	/**
	 * The next sector to jump to on the way to the target sector: the sector within jump range that lies
	 * closest to the target, sectors without hazards first. Null when there is no target, when the ship is
	 * already there, or when no sector in range brings it closer.
	 */
	public static Point findSafePath(Ship2 ship, Point target)
	{
		if (ship == null || ship.sector == null || target == null)
			return null;
		// Sector coordinates of where the ship is now.
		Point here = new Point(ship.sector.sectorX, ship.sector.sectorY);
		if (here.equals(target))
			return null;
		// A target within jump range is returned directly, whether it has hazards or not.
		if (ship.isInJumpRange(target.x, target.y))
			return new Point(target);
		Point best = null;
		boolean bestSafe = false;
		// Starts at the current distance, so only a sector closer than here can be chosen.
		double bestDistance = here.distance(target);
		// The reach bounds the square scanned around here; isInJumpRange then decides for each
		// sector in it.
		int reach = ship.getHyperdriveChargeTime();
		// The scan is clipped to the map, from 0 to MAP_WIDTH - 1 and from 0 to MAP_HEIGHT - 1.
		for (int x = Math.max(0, here.x - reach); x <= Math.min(getMapWidth() - 1, here.x + reach); x++)
		{
			for (int y = Math.max(0, here.y - reach); y <= Math.min(getMapHeight() - 1, here.y + reach); y++)
			{
				if ((x == here.x && y == here.y) || !ship.isInJumpRange(x, y))
					continue;
				List<HazardType2> hazards = getSectorHazardTypes(getSectorType(x, y));
				// A sector type with no hazard list, or an empty one, counts as hazard-free.
				boolean safe = hazards == null || hazards.isEmpty();
				double distance = target.distance(x, y);
				// Skips sectors no closer than here, and skips sectors with hazards once a
				// hazard-free choice exists.
				if (distance >= here.distance(target) || (bestSafe && !safe))
					continue;
				// A first hazard-free sector replaces a best with hazards even if it is farther;
				// otherwise the closer sector wins. With the target 10 away, a hazard sector at 6
				// and then a hazard-free one at 8, the one at 8 is chosen.
				if ((safe && !bestSafe) || distance < bestDistance)
				{
					best = new Point(x, y);
					bestSafe = safe;
					bestDistance = distance;
				}
			}
		}
		return best;
	}

	/** A crewman walking into a closed door of a cell opens it (the door on the given side of the cell). */
	public static void openDoor(Crewman2 crew, Sector3 sector, Cell target, Direction2 through)
	{
		// Does nothing when the sector, the cell or the side is missing.
		if (sector != null && target != null && through != null)
			sector.placeBlock(target.gridX, target.gridY, through);
	}

	/* ===== World: scenario events, universe map, sectors, server variables, start locations ===== */

	// Universe files, relative to the working folder:
	// map.dat (one row of sector types per line, values separated by ';'), revealed.dat ("x:y" per line),
	// variables.dat ("name=value" per line), start_locations.dat ("name;race;x:y;px:py" or "name;race" for a random place),
	// hazards.dat ("sectorType=HAZARD;HAZARD" per line, read only). Sectors are in X<x>Y<y>/ (UniverseLoader2, Sector3.save).
	public static final String UNIVERSE_DIR = "DataBase/Universe";

	// scenario events by name (ScenarioParser -> registerEvent)
	public static final HashMap<String, BaseEvent> events = new HashMap<>();

	// loaded sectors (with the hyperspace levels), updated by the game loop
	public static final List<Sector3> sectors = new CopyOnWriteArrayList<>();

	// the universe map, grid[y][x]: sector type (also the threat level painted by ThreatSpikeEvent)
	public static int[][] grid = new int[0][0];

	// sectors revealed to every player
	public static final Set<Point> points = ConcurrentHashMap.newKeySet();

	// ships spawned by ShipSpawners
	public static final List<Ship2> activeEvents = new CopyOnWriteArrayList<>();

	// ships removed by scripts or destroyed: not loaded again
	public static final Set<String> removedShipIds = ConcurrentHashMap.newKeySet();

	/**
	 * Locked by synchronizing on the map in getVariable, setVariable and saveUniverse.
	 */
	public static final HashMap<String, String> variables = new HashMap<>();

	/**
	 * Sector type to its hazards, read from hazards.dat and never written back.
	 */
	public static final HashMap<Integer, List<HazardType2>> sectorHazards = new HashMap<>();

	/**
	 * Filled by loadUniverse and setStartLocation, and written out by refreshStartLocations.
	 */
	public static final List<StartLocation> startLocations = new CopyOnWriteArrayList<>();

	/**
	 * One possible start: a name, the race it is for (null for any race), and optionally a sector
	 * and a pixel position.
	 */
	public static class StartLocation
	{
		public String name;
		public Race race;
		// null sector: a random sector and position
		public Point sector;
		public Vector2 position;
	}

	public static void registerEvent(BaseEvent event)
	{
		// An event with the same name replaces the earlier one.
		events.put(event.name, event);
	}

	public static Check createCheck(EventCondition type)
	{
		if (type == null)
			return null;
		switch (type)
		{
			case SHIP_HULL_PRESENT: return new HullCountAtLeastCondition();
			case SHIP_HULL_ABSENT: return new HullCountBelowCondition();
			case SHIP_LEVEL_ABSENT: return new ShipLevelBelowCondition();
			case SHIP_SYSTEM_ABSENT: return new SystemAbsentCondition2();
			case SHIP_SCRAP_PRESENT: return new ScrapPresentCondition2();
			case SHIP_SCRAP_ABSENT: return new ScrapAbsentCondition2();
			case SHIP_MISSILES_PRESENT: return new MissilesPresentCondition();
			case SHIP_PASSENGER_PRESENT: return new PassengerPresentCondition2();
			case SHIP_PASSENGER_ABSENT: return new PassengerAbsentCondition2();
			case SHIP_POSITION_ABSENT: return new PositionAbsentCondition();
			case SHIP_SHIELDS_PRESENT: return new ShieldsPresentCondition2();
			case SHIP_SHIELDS_ABSENT: return new ShieldsAbsentCondition2();
			case SHIP_NAME_PRESENT: return new ShipNamePresentCondition2();
			case SHIP_NAME_ABSENT: return new ShipNameAbsentCondition2();
			case SHIP_RACE_PRESENT: return new RacePresentCondition();
			case SHIP_RACE_ABSENT: return new RaceAbsentCondition();
			case SHIP_AI_PRESENT: return new ShipAiPresent();
			case SHIP_AI_ABSENT: return new ShipAiAbsent();
			case MOB_HEALTH_PRESENT: return new MobHealthCondition();
			case MOB_HEALTH_ABSENT: return new MobHealthAbsentCondition();
			case MOB_NAME_PRESENT: return new MobNameCondition2();
			case MOB_NAME_ABSENT: return new MobNameAbsentCondition();
			case MOB_SCRAP_PRESENT: return new MobScrapPresentCondition();
			case MOB_SCRAP_ABSENT: return new MobScrapAbsentCondition();
			case MOB_OXYGEN_ABSENT: return new QuantityCondition();
			case MOB_RACE_PRESENT: return new RaceCondition();
			case MOB_AI_ABSENT: return new AiTypeCondition();
			case SECTOR_TYPE_PRESENT: return new SectorTypePresent();
			case SECTOR_TYPE_ABSENT: return new SectorTypeCondition();
			case SECTOR_SHIPS_PRESENT: return new ShipCondition2();
			case SECTOR_SHIPS_ABSENT: return new ShipsAbsentCondition();
			case SECTOR_NPCS_PRESENT: return new NpcMinCountCondition();
			case SECTOR_NPCS_ABSENT: return new NpcMaxCountCondition();
			case SECTOR_PLAYERS_PRESENT: return new PlayerCountCondition();
			case SECTOR_PLAYERS_ABSENT: return new NotPlayerCountCondition();
			case SECTOR_COORDS_PRESENT: return new SectorCoordsPresentCondition();
			case SECTOR_COORDS_ABSENT: return new SectorCoordsAbsentCondition();
			case SECTOR_DEBRIS_PRESENT: return new MinCountCondition();
			case SECTOR_DEBRIS_ABSENT: return new SectorDebrisAbsentCondition();
			case SECTOR_THREAT_PRESENT: return new ThreatCondition();
			case SECTOR_THREAT_ABSENT: return new ThreatAbsentCondition();
			case SECTOR_HAZARD_PRESENT: return new HazardCondition();
			case SECTOR_HAZARD_ABSENT: return new HazardAbsentCondition();
			case SERVER_VARIABLE_PRESENT: return new ServerVariablePresent();
			case SERVER_VARIABLE_ABSENT: return new ServerVariableAbsent();
			case SERVER_VARIABLE_SMALLER: return new ServerVariableSmaller();
			case SERVER_VARIABLE_BIGGER: return new ServerVariableBigger();
			// Condition types without a class here are logged and give null.
			default:
				Logger.getGlobal().info("No condition for type " + type);
				return null;
		}
	}

	public static BaseEvent createEvent(EventType2 type)
	{
		if (type == null)
			return null;
		switch (type)
		{
			case SECTOR_EVENT: return new SectorEventTrigger();
			case SECTOR_ENTER: return new SectorEnterTrigger();
			case SECTOR_SCAN: return new SectorScanTrigger();
			case SPAWN_SHIP: return new SpawnShipEvent();
			case REMOVE_SHIP: return new RemoveShipAction2();
			case SPAWN_NPC: return new SpawnNpcEvent();
			case SPAWN_DEBRIS: return new SpawnDebrisAction();
			case MODIFY_MOB: return new ModifyMobEvent();
			case MODIFY_SHIP: return new ShipModifier2();
			case MODIFY_SECTOR: return new ModifySectorEvent();
			case WORLD_GEN: return new WorldGenEvent();
			case SERVER_VARIABLE: return new ServerVariableAction();
			case THREAT_SPIKE: return new ThreatSpikeEvent();
			case START_LOCATION: return new StartLocationEvent();
			case PLAY_AUDIO: return new PlayAudioAction2();
			case GROUP: return new GroupEvent();
			// Event types without a class here give null.
			default: return null;
		}
	}

	public static TimedEvent createEvent(HazardType2 type)
	{
		if (type == null)
			return null;
		switch (type)
		{
			case FIRE: return new FireEvent();
			case EMP: return new EmpEvent();
			case STORM: return new StormEvent();
			case HULL_DAMAGE: return new HullDamageEvent();
			// Each hazard type gets a new timed event of its class; others give null.
			default: return null;
		}
	}

	//---- universe map ----

	public static void hideSector(Point sector)
	{
		// Point equality is by coordinates, so any Point with the same x and y removes the entry.
		points.remove(sector);
	}

	public static void revealSector(Point sector)
	{
		// A copy is stored, so a later change to the caller's Point does not alter the set.
		points.add(new Point(sector));
	}

	// value of the map outside its bounds
	public static int getDefaultValue()
	{
		return 0;
	}

	public static boolean isOnMap(int x, int y)
	{
		// Each row is bounds-checked by its own length, so rows of different lengths in map.dat
		// are handled.
		return y >= 0 && y < grid.length && x >= 0 && x < grid[y].length;
	}

	public static int getSectorType(int x, int y)
	{
		// Off-map coordinates read as getDefaultValue, which is 0.
		return isOnMap(x, y) ? grid[y][x] : getDefaultValue();
	}

	public static void setSectorLevel(int x, int y, int type)
	{
		// Writes off the map are ignored.
		if (isOnMap(x, y))
			grid[y][x] = type;
	}

	public static List<HazardType2> getSectorHazardTypes(int sectorType)
	{
		// Null for a sector type missing from hazards.dat; findSafePath counts that as
		// hazard-free.
		return sectorHazards.get(sectorType);
	}

	//---- sectors ----

	// The sector at these universe coordinates, loaded from DataBase/Universe/X<x>Y<y> when it is not in memory.
	public static Sector3 getSectorAt(Point sector, Sector3 current, boolean onlyLoaded, HashMap<String, Object> context)
	{
		// Off-map coordinates give null, so no sector is made for them.
		if (sector == null || !isOnMap(sector.x, sector.y))
			return null;
		// The caller's current sector is returned without a search. A hyperspace level never
		// stands for a map sector.
		if (current != null && !(current instanceof HyperspaceLevel) && current.sectorX == sector.x && current.sectorY == sector.y)
			return current;
		// Synchronized on the list, so two callers of this method cannot both load the same
		// sector.
		synchronized (sectors)
		{
			for (Sector3 loaded : sectors)
			{
				if (!(loaded instanceof HyperspaceLevel) && loaded.sectorX == sector.x && loaded.sectorY == sector.y)
					return loaded;
			}
			if (onlyLoaded)
				return null;
			// A new sector is filled from its folder and registered, so the next tick updates it.
			Sector3 loaded = new Sector3(world, Sector3.DEFAULT_SIZE, Sector3.DEFAULT_SIZE, sector.x, sector.y);
			UniverseLoader2.loadSector(world, loaded, sector.x, sector.y);
			sectors.add(loaded);
			return loaded;
		}
	}

	// "x:y" (after placeholder substitution) or the id of a ship in a loaded sector
	public static Point findSector(String target, Crewman2 crew1, Crewman2 crew2, Ship2 ship, Sector3 sector)
	{
		String text = resolveText(target, crew1, crew2, ship, sector);
		if (text == null || text.isEmpty())
			return null;
		// "4:2" gives (4, 2). Text that does not parse as two integers falls through and is taken
		// as a ship id.
		String[] coords = text.split(":");
		if (coords.length == 2)
		{
			try
			{
				return new Point(Integer.parseInt(coords[0].trim()), Integer.parseInt(coords[1].trim()));
			} catch (NumberFormatException e)
			{
				// not coordinates: a ship name
			}
		}
		// Only loaded sectors are searched, so a ship in an unloaded sector is not found.
		for (Sector3 loaded : sectors)
		{
			if (!(loaded instanceof HyperspaceLevel) && loaded.getShipById(text) != null)
				return new Point(loaded.sectorX, loaded.sectorY);
		}
		return null;
	}

	public static void placeShip(Sector3 near, Ship2 ship, GridPosition sector)
	{
		if (ship == null)
			return;
		// The GridPosition's column is the sector x and its row the sector y. The sector is loaded
		// if needed.
		Sector3 target = getSectorAt(new Point(sector.column, sector.row), near, false, null);
		if (target != null)
		{
			// The ship gets a random position in the sector and is tracked in activeEvents.
			target.addShip(ship, randomPosition());
			activeEvents.add(ship);
		}
	}

	// Moves a ship and the crewmen aboard from one sector into the sector (sectorX, sectorY) at (posX, posY).
	public static void moveShip(Ship2 ship, Sector3 from, int sectorX, int sectorY, int posX, int posY)
	{
		// The target is loaded first; if it cannot be had, the ship stays where it is.
		Sector3 target = getSectorAt(new Point(sectorX, sectorY), null, false, null);
		if (target == null)
		{
			Logger.getGlobal().info("Unable to move ship " + ship.id + " to sector " + sectorX + ":" + sectorY);
			return;
		}
		List<Crewman2> aboard = new ArrayList<>();
		// The old position is kept so the crew can be shifted by exactly as much as the ship
		// moves.
		Vector2 oldPosition = ship.position.copy();
		if (from != null)
		{
			// The crew aboard are gathered and taken out of the old sector before the ship itself
			// is removed.
			aboard = from.getEntitiesIn(ship);
			for (Crewman2 crew : aboard)
			{
				if (crew instanceof PlayerShip)
					from.removePlayer((PlayerShip) crew);
				else if (crew instanceof Npc)
					from.removeMob((Npc) crew);
			}
			from.removeShip(ship, false);
		}
		target.addShipAt(ship, new Vector2(posX, posY), aboard);
		for (Crewman2 crew : aboard)
		{
			// Each crewman keeps its place relative to the ship. A ship moved from (100, 100) to
			// (400, 250) shifts a crewman at (120, 110) to (420, 260).
			crew.position.offset(ship.position.x - oldPosition.x, ship.position.y - oldPosition.y);
			crew.setMap(target);
			if (crew instanceof PlayerShip)
				target.addPlayer((PlayerShip) crew);
			else if (crew instanceof Npc)
				target.addMob((Npc) crew);
		}
		// For every move, ENTER events run before SCAN events.
		fireSectorEvents(EventType2.SECTOR_ENTER, target, ship);
		fireSectorEvents(EventType2.SECTOR_SCAN, target, ship);
	}

	// A ship entered a sector: its SECTOR_ENTER events (SECTOR_SCAN ones where its sensors reach the event's level)
	// run with the ship and the crew aboard, each at its chance; then the players aboard get the trigger messages
	// and everyone the broadcast messages.
	public static void fireSectorEvents(EventType2 type, Sector3 sector, Ship2 ship)
	{
		// Iterates a copy, since executing a trigger may register or replace events.
		for (BaseEvent event : new ArrayList<BaseEvent>(events.values()))
		{
			if (event.type != type || !(event instanceof SectorEventTrigger))
				continue;
			SectorEventTrigger trigger = (SectorEventTrigger) event;
			// Scan events need sensors at least at the trigger's level; level 3 needs
			// maxSensorLevel of 3 or more.
			if (type == EventType2.SECTOR_SCAN && ship.maxSensorLevel() < trigger.level)
				continue;
			List<Ship2> ships = listOf(ship);
			List<Crewman2> aboard = sector.getEntitiesIn(ship);
			// chance is a percent, because a roll from 1 to 100 above it skips. Chance 100 always
			// passes and chance 0 never does, and the conditions are checked only after the roll.
			if (randomInt(1, 100) > trigger.chance || !trigger.matchesAll(sector, ships, aboard))
				continue;
			trigger.execute(sector, ships, aboard, new HashMap<String, Object>());
			for (String message : trigger.triggerMessages)
			{
				for (Crewman2 crew : aboard)
				{
					// Each player aboard gets the message with its own name filling both the MOB
					// and PLAYER placeholders.
					if (crew instanceof PlayerShip)
						network.sendStringPair((PlayerShip) crew, "SERVER", resolveText(message, crew, crew, ship, sector));
				}
			}
			// Broadcast messages go through sendMessage, so they reach every online player and
			// only get logged while broadcasting is off.
			for (String message : trigger.broadcastMessages)
				sendMessage("SERVER", resolveText(message, null, null, ship, sector));
		}
	}

	public static void performJump(Ship2 ship, int sectorX, int sectorY, int posX, int posY)
	{
		// Moves the ship, with its crew, out of its own current sector.
		moveShip(ship, ship.sector, sectorX, sectorY, posX, posY);
	}

	// a jump without a target: the ship leaves the universe
	public static void jumpSelf(Ship2 ship)
	{
		// The ship is removed from its sector and from activeEvents, and is not placed anywhere
		// else.
		if (ship.sector != null)
			ship.sector.removeShip(ship, false);
		activeEvents.remove(ship);
	}

	public static List<Ship2> findShips(Sector3 sector, String shipName, String shipId, String owner, String crewName, String areaStart, String areaEnd, Race race, ObjectType shipClass, String tag)
	{
		List<Ship2> found = new ArrayList<>();
		if (sector == null)
			return found;
		Rectangle area = null;
		// The area filter applies only when both corners are given. A corner that fails to parse
		// gives an empty rectangle, which contains no ship.
		if (areaStart != null && areaEnd != null)
			area = areaBetween(parsePoint(areaStart, null, null, null, sector), parsePoint(areaEnd, null, null, null, sector));
		for (Ship2 ship : sector.ships)
		{
			if (shipName != null && !shipName.equalsIgnoreCase(ship.shipName))
				continue;
			if (shipId != null && !shipId.equalsIgnoreCase(ship.id))
				continue;
			if (owner != null && !ship.isOwner(owner))
				continue;
			if (crewName != null && !ship.isCrewOrOwner(crewName))
				continue;
			if (area != null && !area.contains((int) ship.position.x, (int) ship.position.y))
				continue;
			// Race and ship class are compared by identity.
			if (race != null && ship.blueprint != race)
				continue;
			if (shipClass != null && ship.hullType != shipClass)
				continue;
			// tag is checked with isOwner, the same test as owner.
			if (tag != null && !ship.isOwner(tag))
				continue;
			found.add(ship);
		}
		return found;
	}

	public static List<PlayerShip> filterShips(List<PlayerShip> players, String name, String areaStart, String areaEnd, Race race, ObjectType shipClass, String shipName)
	{
		List<PlayerShip> found = new ArrayList<>();
		for (PlayerShip player : players)
		{
			// The ship-based filters use the ship of the player's current room.
			Ship2 ship = player.getCurrentRoom();
			if (name != null && !name.equalsIgnoreCase(player.crewName))
				continue;
			// Corners are resolved per player, so placeholders like [PLAYER_POS] refer to that
			// player.
			if (areaStart != null && areaEnd != null && !areaBetween(parsePoint(areaStart, player, player, ship, player.map),
					parsePoint(areaEnd, player, player, ship, player.map)).contains((int) player.position.x, (int) player.position.y))
				continue;
			// A player with no ship is left out whenever any ship-based filter is set.
			if ((race != null || shipClass != null || shipName != null) && ship == null)
				continue;
			if (race != null && ship.blueprint != race)
				continue;
			if (shipClass != null && ship.hullType != shipClass)
				continue;
			if (shipName != null && !shipName.equalsIgnoreCase(ship.shipName))
				continue;
			found.add(player);
		}
		return found;
	}

	// a ship removed by a script or destroyed: forget it and delete DataBase/Ships/<id>
	public static void removeShipById(String shipId)
	{
		// Removing while iterating is allowed on a CopyOnWriteArrayList; every entry with that id
		// goes.
		for (Ship2 ship : activeEvents)
		{
			if (ship.id.equals(shipId))
				activeEvents.remove(ship);
		}
		// The ship's folder is deleted even when no tracked ship matched.
		deleteFolder(new File("DataBase/Ships/" + shipId));
	}

	// a dead NPC: delete DataBase/NPCs/<id>
	public static void unregisterMob(String npcId)
	{
		deleteFolder(new File("DataBase/NPCs/" + npcId));
	}

	private static void deleteFolder(File folder)
	{
		// Depth first: contents go before the folder, because File.delete fails on a folder that
		// is not empty. A plain file has no listing and is deleted directly.
		File[] files = folder.listFiles();
		if (files != null)
		{
			for (File file : files)
				deleteFolder(file);
		}
		if (folder.exists() && !folder.delete())
			Logger.getGlobal().info("Unable to delete " + folder.getPath());
	}

	//---- scripted events ----

	private static List<Ship2> listOf(Ship2 ship)
	{
		// A null ship gives an empty list, so events get no ship instead of a null entry.
		List<Ship2> list = new ArrayList<>();
		if (ship != null)
			list.add(ship);
		return list;
	}

	private static List<Crewman2> listOf(Crewman2 crew)
	{
		List<Crewman2> list = new ArrayList<>();
		if (crew != null)
			list.add(crew);
		return list;
	}

	public static void executeEvent(BaseEvent event, Sector3 sector, Ship2 ship, Crewman2 crew)
	{
		// The event's own matches decides; nothing runs otherwise.
		if (event.matches(sector, ship, crew))
			event.execute(sector, listOf(ship), listOf(crew), new HashMap<>());
	}

	// dialogue events: [INPUT] is the text the player typed
	public static HashMap<String, Object> applyEvent(BaseEvent event, Sector3 sector, Ship2 ship, Crewman2 crew, String input)
	{
		HashMap<String, Object> context = new HashMap<>();
		// The typed text goes in under the key "[INPUT]".
		context.put("[INPUT]", input);
		// Returns the event's result map, or this context when the event returns null.
		HashMap<String, Object> result = event.execute(sector, listOf(ship), listOf(crew), context);
		return result != null ? result : context;
	}

	// the named events (or one of them at random) on the ship's sector with that ship
	public static void runEvents(Ship2 ship, List<String> eventNames, boolean random)
	{
		if (ship == null || eventNames == null || eventNames.isEmpty())
			return;
		List<String> names = eventNames;
		// In random mode, exactly one of the names runs, each equally likely.
		if (random)
			names = Collections.singletonList(eventNames.get(new Random().nextInt(eventNames.size())));
		for (String name : names)
		{
			BaseEvent event = events.get(name);
			if (event == null)
			{
				Logger.getGlobal().info("Error event not found " + name);
				continue;
			}
			// Runs in the ship's current sector with that ship and no crew. matches is not checked
			// first, unlike in executeEvent.
			event.execute(ship.sector, listOf(ship), new ArrayList<>(), new HashMap<>());
		}
	}

	// projectile hit events: run on the target's sector with the target
	public static void fireHitEvents(Ship2 target, Ship2 victim, Ship2 owner, List<String> eventNames, boolean random, Vector2 position)
	{
		// The named events run with the target ship, through runEvents.
		runEvents(target, eventNames, random);
	}

	//---- server variables ----

	public static String getVariable(String name)
	{
		// Null for a variable never set.
		synchronized (variables)
		{
			return variables.get(name);
		}
	}

	public static void setVariable(String name, String value)
	{
		synchronized (variables)
		{
			variables.put(name, value);
		}
	}

	//---- start locations ----

	public static void setStartLocation(String name, Race race, Point sector, Vector2 position)
	{
		StartLocation location = new StartLocation();
		location.name = name;
		location.race = race;
		location.sector = sector;
		location.position = position;
		// Locations are added, not replaced, so the same name twice gives two entries.
		startLocations.add(location);
	}

	public static void setStartLocation(String name, Race race)
	{
		setStartLocation(name, race, null, null);
	}

	public static void refreshStartLocations()
	{
		List<String> lines = new ArrayList<>();
		for (StartLocation location : startLocations)
		{
			// Written as "name;race", plus ";sx:sy;px:py" when a sector is set, with pixel
			// positions truncated. A location without a race gives, for example,
			// "base;;2:3;120:400".
			String line = location.name + ";" + (location.race != null ? location.race.name : "");
			if (location.sector != null)
				line += ";" + location.sector.x + ":" + location.sector.y + ";" + (int) location.position.x + ":" + (int) location.position.y;
			lines.add(line);
		}
		// Rewrites the whole file from the list.
		writeUniverseFile("start_locations.dat", lines);
	}

	//---- loading and saving the universe ----

	private static List<String> readUniverseFile(String name)
	{
		File file = new File(UNIVERSE_DIR, name);
		List<String> lines = new ArrayList<>();
		// A missing file gives an empty list.
		if (!file.exists())
			return lines;
		try
		{
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			{
				if (!line.trim().isEmpty())
					lines.add(line.trim());
			}
		} catch (IOException e)
		{
			Logger.getGlobal().info("Unable to read " + file.getPath() + ": " + e.getMessage());
		}
		return lines;
	}

	private static void writeUniverseFile(String name, List<String> lines)
	{
		File file = new File(UNIVERSE_DIR, name);
		try
		{
			// Creates DataBase/Universe if needed before writing.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e)
		{
			Logger.getGlobal().info("Unable to write " + file.getPath() + ": " + e.getMessage());
		}
	}

	private static Point parseSectorPoint(String text)
	{
		String[] coords = text.split(":");
		if (coords.length != 2)
			return null;
		try
		{
			return new Point(Integer.parseInt(coords[0].trim()), Integer.parseInt(coords[1].trim()));
		} catch (NumberFormatException e)
		{
			return null;
		}
	}

	// the map, revealed sectors, server variables, start locations and the hazard table; an empty map when there is no map.dat
	public static void loadUniverse()
	{
		List<String> rows = readUniverseFile("map.dat");
		if (rows.isEmpty())
		{
			// Without map.dat, the map is MAP_HEIGHT x MAP_WIDTH of zeros (20 x 20 by default).
			grid = new int[getMapHeight()][getMapWidth()];
		} else
		{
			int[][] map = new int[rows.size()][];
			for (int y = 0; y < rows.size(); y++)
			{
				// Each line is one row y, split on ';', so "0;2;1" gives the row [0, 2, 1]. A
				// value that is not an integer is not caught here.
				String[] values = rows.get(y).split(";");
				map[y] = new int[values.length];
				for (int x = 0; x < values.length; x++)
					map[y][x] = Integer.parseInt(values[x].trim());
			}
			grid = map;
		}
		// Revealed sectors are added to whatever the set already holds.
		for (String line : readUniverseFile("revealed.dat"))
		{
			Point point = parseSectorPoint(line);
			if (point != null)
				points.add(point);
		}
		for (String line : readUniverseFile("variables.dat"))
		{
			// Split at the first '=', so a value may itself contain '='.
			int index = line.indexOf('=');
			if (index > 0)
				setVariable(line.substring(0, index), line.substring(index + 1));
		}
		for (String line : readUniverseFile("start_locations.dat"))
		{
			String[] fields = line.split(";");
			// An empty race field means the location suits any race.
			Race race = fields.length > 1 && !fields[1].isEmpty() ? parseRace(fields[1]) : null;
			// Sector and position are read only when four or more fields exist; with fewer, the
			// location gets a random place when chosen.
			Point sector = fields.length > 3 ? parseSectorPoint(fields[2]) : null;
			Point position = fields.length > 3 ? parseSectorPoint(fields[3]) : null;
			if (sector != null && position != null)
				setStartLocation(fields[0], race, sector, new Vector2(position.x, position.y));
			else
				setStartLocation(fields[0], race);
		}
		for (String line : readUniverseFile("hazards.dat"))
		{
			int index = line.indexOf('=');
			if (index <= 0)
				continue;
			List<HazardType2> hazards = new ArrayList<>();
			for (String hazard : line.substring(index + 1).split(";"))
			{
				// Unknown hazard names are skipped.
				HazardType2 type = parseHazard(hazard.trim());
				if (type != null)
					hazards.add(type);
			}
			// The key must be an integer sector type. A later line for the same type replaces the
			// earlier list.
			sectorHazards.put(Integer.parseInt(line.substring(0, index).trim()), hazards);
		}
	}

	// the map, revealed sectors, server variables and start locations (the sectors save themselves: Sector3.save)
	public static void saveUniverse()
	{
		List<String> rows = new ArrayList<>();
		for (int[] row : grid)
		{
			StringBuilder line = new StringBuilder();
			// Written back in the form loadUniverse reads: one row per line, values joined with
			// ';'.
			for (int x = 0; x < row.length; x++)
				line.append(x > 0 ? ";" : "").append(row[x]);
			rows.add(line.toString());
		}
		writeUniverseFile("map.dat", rows);
		List<String> revealed = new ArrayList<>();
		for (Point point : points)
			revealed.add(point.x + ":" + point.y);
		writeUniverseFile("revealed.dat", revealed);
		List<String> values = new ArrayList<>();
		// Variables are copied under the map's lock.
		synchronized (variables)
		{
			for (String name : variables.keySet())
				values.add(name + "=" + variables.get(name));
		}
		writeUniverseFile("variables.dat", values);
		// hazards.dat is never written.
		refreshStartLocations();
	}

	/*------ Network: the Kryonet server (groups I, J, K) ------*/

	//The one NetworkServer2; every client notification goes through it
	public static NetworkServer2 network;

	//Logged-in players by their connection (filled by login, emptied by removeConnection)
	public static final Map<Connection, PlayerShip> connections = new ConcurrentHashMap<>();

	//Player accounts: name -> password hash (hashPassword), kept in ACCOUNTS_FILE as name=hash lines (read when the class loads)
	public static final String ACCOUNTS_FILE = "accounts.txt";
	/**
	 * Filled while the class loads, before the constructor runs.
	 */
	public static final HashMap<String, String> accounts = loadAccounts();

	private static final String PLAYERS_DIR = "DataBase/Players";

	private static HashMap<String, String> loadAccounts()
	{
		HashMap<String, String> map = new HashMap<>();
		List<String> lines = new ArrayList<>();
		try
		{
			// A missing file leaves no accounts; Files.readAllLines reads UTF-8 by default.
			if (new File(ACCOUNTS_FILE).exists())
				lines = Files.readAllLines(new File(ACCOUNTS_FILE).toPath());
		}
		catch (IOException e)
		{
			Logger.getGlobal().info("Unable to read " + ACCOUNTS_FILE + ": " + e.getMessage());
		}
		for (String line : lines)
		{
			// Split at the last '='. Lines without a key before it are skipped.
			int split = line.lastIndexOf('=');
			if (split > 0)
				map.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
		}
		return map;
	}

	private static void saveAccounts()
	{
		ArrayList<String> lines = new ArrayList<>();
		for (Map.Entry<String, String> entry : accounts.entrySet())
			lines.add(entry.getKey() + "=" + entry.getValue());
		writeLines(ACCOUNTS_FILE, lines);
	}

	/*------ I. Login, registration and connections ------*/

	public static boolean isBanned(Connection connection, String login)
	{
		synchronized (bannedNames)
		{
			// The login is lower-cased to match the stored lower-case bans.
			if (bannedNames.contains(login.toLowerCase()))
				return true;
		}
		// Without a TCP address, only the name ban applies.
		if (connection.getRemoteAddressTCP() == null)
			return false;
		synchronized (bannedIps)
		{
			return bannedIps.contains(connection.getRemoteAddressTCP().getAddress().getHostAddress());
		}
	}

	public static boolean checkPassword(String login, String passwordHash)
	{
		// The login is looked up case-sensitively and the hashes are compared as exact text. An
		// unknown login fails.
		String stored = accounts.get(login);
		return stored != null && stored.equals(passwordHash);
	}

	//The player's PlayerShip: the one already in a loaded sector, or loaded from DataBase/Players/<login>
	public static PlayerShip login(String login, Connection connection)
	{
		// A player already in a loaded sector is reused, so its live state carries over to the new
		// connection.
		PlayerShip player = findOnlinePlayer(login);
		if (player == null)
		{
			Point location = null;
			for (String line : readLines(PLAYERS_DIR + "/" + login + "/data.dat"))
			{
				// Only a LOC=x:y line matters here; a later LOC line replaces an earlier one.
				String[] keyVal = line.split("=");
				if (keyVal.length == 2 && "LOC".equalsIgnoreCase(keyVal[0].trim()))
				{
					String[] xy = keyVal[1].trim().split(":");
					location = new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
				}
			}
			// With no saved sector, a start location for any race is used.
			if (location == null)
				location = chooseStart(null).sector;

			// Loads the sector if needed; an off-map location gives null and the login fails.
			Sector3 sector = getSectorAt(location, null, false, new HashMap<String, Object>());
			if (sector == null)
				return null;

			//Loading the sector may have brought the player back already (its players.dat)
			player = sector.getPlayer(login);
			if (player == null)
			{
				player = new PlayerShip(world, sector, login, null);
				// A player whose data gives no stats is refused: null goes back and the player is
				// not added.
				DataLoader2.loadPlayerData(player);
				if (player.getStats() == null)
					return null;
				sector.addPlayer(player);
			}
		}
		else if (player.connection != null && player.connection != connection)
		{
			//The same account logged in again: the new connection takes the player over
			connections.remove(player.connection);
			player.connection.close();
		}
		// The connection is mapped in every successful case, including a player already online on
		// this same connection.
		connections.put(connection, player);
		return player;
	}

	private static PlayerShip findOnlinePlayer(String name)
	{
		// The first loaded sector holding that name wins; hyperspace levels are searched too.
		for (int i = 0; i < sectors.size(); i++)
		{
			PlayerShip player = sectors.get(i).getPlayer(name);
			if (player != null)
				return player;
		}
		return null;
	}

	public static boolean isNameTaken(String login)
	{
		// Case-insensitive over the accounts, then a folder check whose case rules depend on the
		// file system.
		for (String name : accounts.keySet())
		{
			if (name.equalsIgnoreCase(login))
				return true;
		}
		return new File(PLAYERS_DIR, login).exists();
	}

	//Creates the account and the player's first data file; settings is the race the client chose
	public static boolean registerPlayer(String login, String passwordHash, String settings)
	{
		// '=' is refused because accounts.txt stores name=hash lines. isPlayerFolder refuses names
		// that lead outside the player folder, such as "../x".
		if (login.contains("=") || !isPlayerFolder(login))
			return false;
		// The race name is upper-cased. An unknown or missing race gets a random one, and with no
		// races at all the registration is refused.
		Race race = parseRace(settings == null ? "" : settings.trim().toUpperCase());
		if (race == null)
			race = randomRace();
		if (race == null)
			return false;

		StartLocation start = chooseStart(race);
		ArrayList<String> lines = new ArrayList<>();
		lines.add("NAME=" + login);
		lines.add("RACE=" + race.name);
		lines.add("LOC=" + start.sector.x + ":" + start.sector.y);
		lines.add("POS=" + start.position.x + ":" + start.position.y);
		writeLines(PLAYERS_DIR + "/" + login + "/data.dat", lines);

		// The account is added after the data file is written; writeLines only logs a failure.
		accounts.put(login, passwordHash);
		saveAccounts();
		return true;
	}

	//A start location for the race (startLocations), with a random sector/position where it names none
	private static StartLocation chooseStart(Race race)
	{
		ArrayList<StartLocation> fits = new ArrayList<>();
		for (StartLocation location : startLocations)
		{
			// A location with no race suits anyone.
			if (location.race == null || location.race == race)
				fits.add(location);
		}
		Random random = new Random();
		StartLocation start = new StartLocation();
		if (!fits.isEmpty())
		{
			StartLocation picked = fits.get(random.nextInt(fits.size()));
			start.sector = picked.sector;
			start.position = picked.position;
		}
		// A picked location with no sector, or no fitting location at all, gets a random map
		// sector and position.
		if (start.sector == null)
		{
			// x comes from the first row's width and y from the row count; an empty map gives
			// sector (0, 0).
			start.sector = new Point(grid.length == 0 ? 0 : random.nextInt(grid[0].length), grid.length == 0 ? 0 : random.nextInt(grid.length));
			start.position = randomPosition();
		}
		return start;
	}

	//Whether DataBase/Players/<name> stays inside the player folder
	private static boolean isPlayerFolder(String name)
	{
		if (name.isEmpty())
			return false;
		try
		{
			// Canonical paths resolve ".." and links before the comparison.
			File base = new File(PLAYERS_DIR).getCanonicalFile();
			File dir = new File(base, name).getCanonicalFile();
			// The player folder itself, as for the name ".", is refused, as is anything outside
			// it.
			return !dir.equals(base) && dir.toPath().startsWith(base.toPath());
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static void renamePlayer(Connection connection, String oldName, String newName)
	{
		PlayerShip player = connections.get(connection);
		// Only the player of this connection, only from its current name, and only to a non-empty
		// name without '='.
		if (player == null || !player.crewName.equals(oldName) || newName.isEmpty() || newName.contains("="))
			return;
		if (isNameTaken(newName) || !isPlayerFolder(newName))
			return;

		File oldDir = new File(PLAYERS_DIR, oldName);
		// The data folder is renamed first; if that fails, nothing else changes.
		if (oldDir.exists() && !oldDir.renameTo(new File(PLAYERS_DIR, newName)))
			return;
		String hash = accounts.remove(oldName);
		if (hash != null)
			accounts.put(newName, hash);
		saveAccounts();

		player.crewName = newName;
		player.id = newName;
		player.onFrame();
	}

	public static void removeConnection(Connection connection)
	{
		// Only forgets the mapping; the player stays in its sector.
		connections.remove(connection);
	}

	public static void dropConnection(Connection connection)
	{
		// Closes first, then forgets the connection.
		connection.close();
		removeConnection(connection);
	}

	//PlayerShip.update saw its connection closed: forget it and save the player
	public static void onPlayerDisconnected(String playerName)
	{
		// Removing entries while iterating is allowed on a ConcurrentHashMap; every connection of
		// that player goes.
		for (Map.Entry<Connection, PlayerShip> entry : connections.entrySet())
		{
			if (entry.getValue().crewName.equals(playerName))
				connections.remove(entry.getKey());
		}
		//removeConnection (Kryonet's disconnected) has mostly forgotten the connection already: save the player of the world
		PlayerShip player = findOnlinePlayer(playerName);
		if (player != null)
			player.onFrame();
	}

	//The cells of the requested ship of the player's sector
	public static String buildSnapshot(SnapshotA request, Connection connection)
	{
		PlayerShip player = connections.get(connection);
		// No logged-in player, no sector, or an unknown ship id gives empty text.
		if (player == null || player.map == null)
			return "";
		Ship2 ship = player.map.getShipById(request.id);
		// serializeCells(true), the same form as TileRecord.
		return ship == null ? "" : ship.serializeCells(true);
	}

	public static void sendEmptyReply(Connection connection)
	{
		network.sendConnectionEmpty(connection);
	}

	//Enables or disables the player's AI task at index
	public static void setEnabled(Connection connection, int index, boolean enabled)
	{
		PlayerShip player = connections.get(connection);
		// Indexes outside the task list are ignored.
		if (player != null && index >= 0 && index < player.tasks.size())
			player.tasks.get(index).disabled = !enabled;
	}

	//Lets the AI run the player's character
	public static void enableAi(Connection connection)
	{
		PlayerShip player = connections.get(connection);
		// toggleAi is called only when the state differs, so a repeated request does not flip it
		// back.
		if (player != null && !player.aiEnabled)
			player.toggleAi();
	}

	public static void disableAi(Connection connection)
	{
		PlayerShip player = connections.get(connection);
		if (player != null && player.aiEnabled)
			player.toggleAi();
	}

	/*------ J. Chat ------*/

	//An NPC's line to the player it talks to
	public static void sendChat(Sector3 sector, String playerId, String sender, String text)
	{
		if (sector == null || playerId == null)
			return;
		// The player is looked up in that sector only.
		PlayerShip player = sector.getPlayer(playerId);
		if (player != null)
			network.sendStringPair(player, sender, text);
	}

	//To the players aboard the ship
	public static void sendChat(Sector3 sector, Ship2 ship, String sender, String text)
	{
		if (sector == null)
			return;
		// Only players standing on that ship receive the line.
		for (PlayerShip player : sector.getPlayersOn(ship))
			network.sendStringPair(player, sender, text);
	}

	//To every player in the sector
	public static void sendChat(Sector3 sector, String sender, String text)
	{
		if (sector == null)
			return;
		for (PlayerShip player : sector.getPlayers())
			network.sendStringPair(player, sender, text);
	}

	/*------ K. Message handlers ------*/

	//The living player behind the connection, or null
	private static PlayerShip activePlayer(Connection connection)
	{
		PlayerShip player = connections.get(connection);
		// Null for an unknown connection, a player without a sector, or an inactive player.
		// Handlers that use this then ignore the message.
		if (player == null || player.map == null || player.isInactive())
			return null;
		return player;
	}

	//The ship whose cell the player stands on
	private static Ship2 currentShip(PlayerShip player)
	{
		// Null when the player stands on no cell.
		return player.currentTile == null ? null : player.currentTile.getOwner();
	}

	//A ship of the player's sector that lets the player crew it (Ship2.isCrewAllowed: crew, owner, or no owner with crew).
	//The client names it by Ship2.shipName (ShipCountRecord, SystemDamageRecord ... set shipName = ship.shipName)
	private static Ship2 ownShip(PlayerShip player, String shipName)
	{
		// The first ship of that name in the player's sector that lets the player crew it; others
		// of the same name are passed over.
		for (Ship2 ship : player.map.getShipsByName(shipName))
		{
			if (ship.isCrewAllowed(player.crewName))
				return ship;
		}
		return null;
	}

	private static Direction2 directionOf(int index)
	{
		// Null for an unknown index, which the handlers treat as no direction.
		for (Direction2 direction : Direction2.values())
		{
			if (direction.index == index)
				return direction;
		}
		return null;
	}

	//A generic data request: resend the player's own data
	public static void handleDataMessage(Connection connection, DataMessage message)
	{
		PlayerShip player = activePlayer(connection);
		// The player is passed as both arguments.
		if (player != null)
			network.sendPlayerSwap(player, player);
	}

	//Swaps two weapons in the firing order of the ship the player stands on
	public static void handlePairMessage(Connection connection, PairMessage message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : currentShip(player);
		// Only a player allowed to crew the ship underfoot may reorder its weapons.
		if (ship != null && ship.isCrewAllowed(player.crewName))
			ship.swapWeaponPositions(message.first, message.second);
	}

	//Renames the ship first to second
	public static void handleTwoTextRecord(Connection connection, TwoTextRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.first);
		// The ship is found by its current name among those the player may crew; only its owner
		// may rename it.
		if (ship != null && ship.isOwner(player.crewName))
			ship.setName(message.second);
	}

	//Beam aim: ship, beam weapon, point, beam angle (Ship2.setDroneTarget -> BeamWeapon2.aimAt)
	public static void handlePlacedIndexed(Connection connection, PlacedIndexed message)
	{
		PlayerShip player = activePlayer(connection);
		if (player == null)
			return;
		Ship2 ship = ownShip(player, message.first);
		if (ship != null)
			ship.setDroneTarget(message.second, message.x, message.y, message.index);
	}

	//Weapon aim: ship, weapon system, point
	public static void handleScaleRecord(Connection connection, ScaleRecord message)
	{
		PlayerShip player = activePlayer(connection);
		if (player == null)
			return;
		Ship2 ship = ownShip(player, message.first);
		if (ship != null)
			ship.aimWeapon(message.second, message.x, message.y);
	}

	//Opens every closed door of the ship (Sector3.disconnectShip)
	public static void handleLinkRecord(Connection connection, LinkRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.source);
		if (ship != null)
			player.map.disconnectShip(ship);
	}

	public static void handleEmptyRecord1(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : currentShip(player);
		// Only a player allowed to crew the ship underfoot may toggle its doors.
		if (ship != null && ship.isCrewAllowed(player.crewName))
			ship.toggleDoorsAutoClose();
	}

	//Power to a system: ship, system, power
	public static void handleTimedRecord(Connection connection, String name, String target, int index)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, name);
		// The amount is passed on as sent.
		if (ship != null)
			ship.addPowerToSystem(target, index);
	}

	public static void handleLinkRecord2(Connection connection, LinkRecord2 message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.source);
		if (ship != null)
			player.map.resetShipPosition(ship);
	}

	public static void handlePayloadRecord(Connection connection, PayloadRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.payload);
		if (ship != null)
			player.map.pushDebris(ship);
	}

	public static void handleEmptyRecord5(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : currentShip(player);
		if (ship != null && ship.isCrewAllowed(player.crewName))
			ship.toggleSelfDefense();
	}

	//Starts hacking the system the player stands on
	public static void handleMarkerRecord(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.consumeOxygen();
	}

	//Talks to the NPC of that id
	public static void handleHandleValue(HandleValue message, Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		Npc npc = player == null ? null : player.map.findEntity(message.text);
		if (npc != null)
			npc.advanceNext(player);
	}

	//Remote dialogue with the NPC of that id
	public static void handleIconValue(IconValue message, Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		Npc npc = player == null ? null : player.map.findEntity(message.text);
		if (npc != null)
			npc.advanceBranch(player);
	}

	//Joins the crew of the named ship the player stands on, when it has no owner
	public static void handleJoinValue(JoinValue message, Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : currentShip(player);
		if (ship != null && ship.id.equalsIgnoreCase(message.text) && ship.ownerName.isEmpty())
			ship.addCrew(player.crewName);
	}

	//Swaps two cargo slots of the ship the player stands on
	public static void handleIntPair(Connection connection, IntPair message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : currentShip(player);
		if (ship != null && ship.isCrewAllowed(player.crewName))
			ship.swapItems(message.first, message.second);
	}

	public static void handleSourceValue(Connection connection, SourceValue message)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.removeTarget(message.text);
	}

	public static void handleMarkerRecord2(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.stopActions();
	}

	//Local jump of the ship the player stands on
	public static void handleMoveRecord(Connection connection, MoveRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : currentShip(player);
		// Also needs engine energy of at least the ship's powerCapacity; otherwise the request is
		// dropped.
		if (ship != null && ship.isCrewAllowed(player.crewName) && ship.engineEnergy >= ship.powerCapacity)
			ship.requestJump(message.x, message.y);
	}

	public static void handleTargetRecord(Connection connection, TargetRecord message)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.addTarget(message.name);
	}

	//Drops the cargo item of a slot: ship, slot, direction
	public static void handleSlotRecord(Connection connection, SlotRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.name);
		// An unknown direction index passes null on to dropItem.
		if (ship != null)
			player.map.dropItem(ship, message.slot, directionOf(message.direction));
	}

	//Jump of the ship the player stands on to the sector x:y
	public static void handleOffsetRecord(Connection connection, OffsetRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : currentShip(player);
		// Sector x:y must be within jump range. The jump is only requested here, not made.
		if (ship != null && ship.isCrewAllowed(player.crewName) && ship.isInJumpRange(message.x, message.y))
			ship.requestTeleport(message.x, message.y);
	}

	//Drops scrap: ship, amount, direction
	public static void handleSlotRecord2(Connection connection, SlotRecord2 message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.name);
		if (ship != null)
			player.map.launchDrones(ship, message.slot, directionOf(message.direction));
	}

	public static void handleCounterRecord(Connection connection, CounterRecord message)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.startUsingSystem();
	}

	public static void handlePairRecord(Connection connection, PairRecord message)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.releaseTool();
	}

	//Power to the engines
	public static void handleShipCountRecord(Connection connection, ShipCountRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.shipName);
		if (ship != null)
			ship.addEngineCharge(message.count);
	}

	//Power to the hyperdrive
	public static void handleShipAmountRecord(Connection connection, ShipAmountRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.shipName);
		if (ship != null)
			ship.addHdCharge(message.amount);
	}

	//Power to a system
	public static void handleSystemDamageRecord(Connection connection, SystemDamageRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.shipName);
		if (ship != null)
			ship.addPowerToSystem(message.systemName, message.amount);
	}

	//Power from a system
	public static void handleSystemRepairRecord(Connection connection, SystemRepairRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.shipName);
		if (ship != null)
			ship.addPowerToSystem(message.systemName, -message.amount);
	}

	//Fires a weapon
	public static void handleSystemHitRecord(Connection connection, SystemHitRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.shipName);
		if (ship != null)
			player.map.activateWeapon(ship.id, message.systemName);
	}

	//Releases a weapon
	public static void handleSystemBreakRecord(Connection connection, SystemBreakRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.shipName);
		if (ship != null)
			player.map.releaseWeapon(ship.id, message.systemName);
	}

	//Targets a system (of a ship the player does not crew)
	public static void handleSystemRecord(Connection connection, SystemRecord message)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.selectTargetByName(message.systemName);
	}

	//Stows a system into the ship's cargo
	public static void handleSystemNameRecord(Connection connection, SystemNameRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.shipName);
		if (ship != null)
			ship.stowSystem(message.systemName);
	}

	//A jump trail reported by the client
	public static void handleShipRecord(Connection connection, UnitSnapshot message)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null && message.location != null && message.target != null)
			player.map.addTrail(message);
	}

	//Launches missiles or drones: ship, type, count, direction
	public static void handleItemRecord(Connection connection, ItemRecord message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : ownShip(player, message.shipName);
		// typeName must be an exact DeployableType name, since valueOf throws for anything else.
		if (ship != null)
			player.map.launchItems(ship, DeployableType.valueOf(message.typeName), message.slot, directionOf(message.value));
	}

	public static void handleEmptyEventRecordA(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.startRepairing();
	}

	public static void handleEmptyEventRecordB(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.startFightingFire();
	}

	public static void handleEmptyEventRecordC(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.stopWork();
	}

	//A dialogue reply to the NPC the player talks to: the reply's id, the typed text (NamedRecord2(SourceInfo, String))
	public static void handleNamedRecord2(Connection connection, NamedRecord2 message)
	{
		PlayerShip player = activePlayer(connection);
		if (player == null || player.pendingDialogue == null)
			return;
		// Only the NPC with a pending dialogue with this player gets the reply.
		Npc npc = player.map.findEntity(player.pendingDialogue);
		if (npc != null)
			npc.choose(player, message.sourceName, message.label);
	}

	public static void handleFlaggedRecord(Connection connection, FlaggedRecord message)
	{
		PlayerShip player = activePlayer(connection);
		if (player == null)
			return;
		// A set flag adds the name and a cleared flag removes it.
		if (message.enabled)
			player.addFlag(message.name);
		else
			player.removeFlag(message.name);
	}

	public static void handleEmptyEventRecordD(Connection connection, EmptyEventRecordD message)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.clearDialogue();
	}

	public static void handleEmptyMessageD(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			network.sendPlayerJoin(player);
	}

	public static void handlePlanetFlag(Connection connection, PlanetFlag message)
	{
		PlayerShip player = activePlayer(connection);
		// Only visited flags are added; visited false changes nothing.
		if (player != null && message.visited)
			player.addFlag(message.name);
	}

	//Click to move
	public static void handleVector2f(Connection connection, Vector2f message)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.moveToPoint(message.x, message.y);
	}

	//Opens or closes the door at cell x:y on the side maxLevel (a Direction2 index)
	public static void handlePositionAndLevel(Connection connection, PositionAndLevel message)
	{
		PlayerShip player = activePlayer(connection);
		Direction2 direction = directionOf(message.maxLevel);
		Cell cell = player == null || direction == null ? null : player.map.getTile(message.x, message.y);
		// The door is toggled only on a cell of a ship where the player may use systems. An
		// unknown side index or cell does nothing.
		if (cell != null && cell.getOwner() != null && cell.getOwner().isCrewAllowedInSystem(player))
			player.map.placeBlock(message.x, message.y, direction);
	}

	public static void handleEmptyRecord2(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.stopRepairing();
	}

	public static void handleEmptyRecord3(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.stopFightingFire();
	}

	public static void handleCodeRecord(Connection connection, CodeRecord message)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			network.sendPlayerLeave(player);
	}

	//Respawn once the cooldown is over
	public static void handleEmptyMessageE(Connection connection)
	{
		// Does not go through activePlayer: the player only needs to be dead, with a cooldown of 0
		// or below.
		PlayerShip player = connections.get(connection);
		if (player != null && player.isDead() && player.cooldown <= 0)
			player.reset2();
	}

	//A hacking guess
	public static void handleLabelMessage(Connection connection, LabelMessage message)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.onTransfer(message);
	}

	public static void handleEmptyMessageG(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.playDialogue();
	}

	public static void handleValueMessage(Connection connection, ValueMessage message)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			network.sendWrapped(player, player.map);
	}

	public static void handleEmptyMessageH(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			network.sendPlayerInfo(player);
	}

	//Gives money to another player of the sector: source (the giver), target, amount
	public static void handleTransferRecord(Connection connection, TransferRecord message)
	{
		PlayerShip player = activePlayer(connection);
		// The sender field must be this player's own name, and the amount must be from 1 to the
		// player's money. With 50 money, 50 passes while 51 or 0 is dropped.
		if (player == null || !player.crewName.equals(message.source) || message.amount <= 0 || message.amount > player.money)
			return;
		PlayerShip other = player.map.getPlayer(message.target);
		// Giving to oneself, or to a player outside this sector, does nothing.
		if (other != null && other != player)
		{
			player.spendMoney(message.amount);
			other.earnMoney(message.amount);
		}
	}

	public static void handleTextValue(Connection connection, TextValue message)
	{
		PlayerShip player = activePlayer(connection);
		Ship2 ship = player == null ? null : currentShip(player);
		if (ship != null && ship.isCrewAllowed(player.crewName))
			player.setSpawnStation(ship);
	}

	//The sector's jump trails up to that level, as a notice
	public static void handleIntMessage(Connection connection, int value)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			network.sendNotice(player, player.map.getTrailSummary(value));
	}

	public static void handleEmptyMessageA(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.consumeOxygen();
	}

	//Key pressed (enabled) or released: count is a Direction2 index
	public static void handleIntFlag(Connection connection, int count, boolean enabled)
	{
		PlayerShip player = activePlayer(connection);
		Direction2 direction = directionOf(count);
		if (player == null || direction == null)
			return;
		// Any index other than LEFT, RIGHT and UP moves down.
		if (direction == Direction2.LEFT)
		{
			if (enabled) player.startMovingLeft();
			else player.stopMovingLeft();
		}
		else if (direction == Direction2.RIGHT)
		{
			if (enabled) player.startMovingRight();
			else player.stopMovingRight();
		}
		else if (direction == Direction2.UP)
		{
			if (enabled) player.startMovingUp();
			else player.stopMovingUp();
		}
		else
		{
			if (enabled) player.startMovingDown();
			else player.stopMovingDown();
		}
	}

	//A chat line from the player to every player (the console's chat, sendMessage); a muted player's reaches nobody
	public static void handleStringMessage(Connection connection, String content)
	{
		PlayerShip player = connections.get(connection);
		// Muted names are compared lower-case. Chat needs only a logged-in player, not an active
		// one.
		if (player != null && !mutedPlayers.contains(player.crewName.toLowerCase()))
			sendMessage(player.crewName, content);
	}

	public static void handleNameMessage(Connection connection, String name)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.handleNameInput(name);
	}

	public static void handleEmptyMessageB(Connection connection)
	{
		PlayerShip player = activePlayer(connection);
		if (player != null)
			player.stopMoving();
	}

	//An NPC died: the debris it carried falls where it stands (its money is lost, Crewman2.takeDamage; GameWorld then removes it)
	public static void handleNpcDeath(Sector3 sector, Npc npc)
	{
		// Only the held item is released here.
		npc.releaseTool();
	}

	//A player died: the debris it carried falls; its money is lost (Crewman2.takeDamage, reset2) and PlayerShip.die set the respawn cooldown
	public static void handlePlayerShipDeath(Sector3 sector, PlayerShip player)
	{
		player.releaseTool();
	}
}
