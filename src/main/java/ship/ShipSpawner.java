/*
 * Spawns ships into its host ship's sector from configured lists of ship model names. On each poll
 * while done, foreign ships in the sector run down a defence countdown that spawns a defender.
 * Otherwise, while GameConfig.activeEvents holds fewer than MAX_FLEET entries, an explorer
 * countdown runs down and then spawns an explorer or, rarely, an expedition toward attackTarget.
 * createShipFrom gives every spawn the host's owner and crew plus autorepair and sentry orders.
 * The lists, the target and both intervals pass through serialize/setParameter and copyFields.
 */
package ship;

import java.util.ArrayList;
import java.util.Random;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.GridPosition;

public class ShipSpawner extends ConditionalOrder {
	/**
	 * Compared against the size of GameConfig.activeEvents, not against a ship count.
	 */
	private static final int MAX_FLEET = 30;
	/**
	 * Fixed message bodies sent with spawn messages; CODE_A and CODE_D get a suffix appended when
	 * sent.
	 */
	private static final String CODE_A = "01000101 01011000 01010000";
	private static final String CODE_B = "01001100 01001111 01001100";
	private static final String CODE_C = "01000100 01001001 01000101";
	private static final String CODE_D = "01000001 01010100 01010100";
	/**
	 * Intervals are stored in ticks as seconds times ticksPerSecond divided by 10; with
	 * ticksPerSecond 20 this gives 90*20/10 = 180 ticks here and 21600*20/10 = 43200 ticks for
	 * explorers.
	 */
	private int defenceTimeTicks = 90 * GameConfig.ticksPerSecond/10;
	private int explorerTimeTicks = 6*60 *60 * GameConfig.ticksPerSecond/10;
	/**
	 * Countdowns start full, so the first spawn of either kind waits a whole interval.
	 */
	private int defenceCountdown = defenceTimeTicks;
	private int explorerCountdown = explorerTimeTicks;
	/**
	 * Defenders stop spawning once more than 8 owner-tagged ships are in the sector: 9 blocks, 8
	 * still allows one more.
	 */
	private int maxQueued = 8;
	public ArrayList<String> explorerList = new ArrayList<String>();
	public ArrayList<String> defenceList = new ArrayList<String>();
	public String attackTarget;

	public ShipSpawner() {
		aiType = AiType2.SHIP_SPAWNER;
	}

	@Override
	public boolean canRun() {
		if (ship != null && isDone()) {
			// Defence takes priority, and the explorer countdown pauses while foreign ships are
			// present.
			if (hasForeignShips()) {
				if (defenceCountdown > 0) {
					defenceCountdown--;
				} else {
					defenceCountdown = defenceTimeTicks;
					deployDefender();
				}
			} else {
				if (GameConfig.activeEvents.size() < MAX_FLEET) {
					if (explorerCountdown > 0) {
						explorerCountdown--;
					} else {
						explorerCountdown = explorerTimeTicks;
						// nextInt(100) > 90 holds for 91 to 99, 9 of 100 values, so about 9% of
						// explorer slots become expeditions when a target is set.
						if (attackTarget != null && !attackTarget.isEmpty() && new Random().nextInt(100) > 90) {
							deployExpedition();
						} else {
							deployExplorer();
						}
					}
				}
			}
		}
		return false;
	}

	// true when the sector holds ships that do not belong to this ship's owner
	private boolean hasForeignShips() {
		if (ship != null && ship.sector != null) {
			// For example, 3 owner-tagged ships out of 4 in the sector gives true.
			return ship.sector.getShipsByTag(ship.ownerName).size() < ship.sector.ships.size();
		}
		return false;
	}

	private void deployDefender() {
		// The queue check runs before any ship is built, so a full queue creates nothing.
		if (isQueueFull()) {
			return;
		}
		Ship2 defender = createShipFrom(defenceList);
		if (defender != null) {
			// Spawns are placed at the host sector's own grid coordinates.
			GameConfig.placeShip(ship.sector, defender, new GridPosition(ship.sector.sectorX, ship.sector.sectorY));
			if (ship.isOwner("R#GUE_@I_#WNER&%")) {
				// Ships with this owner string also send one of two fixed messages, chosen at
				// random.
				if (new Random().nextBoolean()) {
					GameConfig.sendMessage("ROGUE AI CORE", CODE_B);
				} else {
					GameConfig.sendMessage("ROGUE AI CORE", CODE_C);
				}
			}
		}
	}

	private void deployExplorer() {
		Ship2 explorer = createShipFrom(explorerList);
		if (explorer != null) {
			// Explorers get a generated name, a crewless explorer order and a level loader on top
			// of the orders from createShipFrom.
			explorer.shipName = GameConfig.generateName();
			ConditionalOrder task = GameConfig.createAi(AiType2.EXPLORER);
			task.crewless = true;
			explorer.addAi(task);
			explorer.addAi(GameConfig.createAi(AiType2.LEVEL_LOADER));
			GameConfig.placeShip(ship.sector, explorer, new GridPosition(ship.sector.sectorX, ship.sector.sectorY));
			if (ship.isOwner("R#GUE_@I_#WNER&%")) {
				// Appends the first letter of the hull type name in upper case.
				GameConfig.sendMessage("ROGUE AI CORE", CODE_A + " " + explorer.hullType.name().toUpperCase().substring(0, 1));
			}
		}
	}
	
	private void deployExpedition() {
		// Needs at least one explorer type and a non-empty attack target.
		if (explorerList.isEmpty() || attackTarget == null || attackTarget.isEmpty()) {
			return;
		}
		Ship2 expedition;
		String shipType;
		if (explorerList.size() > 1) {
			shipType = explorerList.get(new Random().nextInt(explorerList.size()));
		} else {
			shipType = explorerList.get(0);
		}
		ArrayList<String> spawnList = new ArrayList<String>();
		spawnList.add(shipType);
		// nextInt(2)+1 yields 1 or 2 ships, all of the same chosen type.
		int shipNumber = new Random().nextInt(2) + 1;
		String shipSymbol = "";
		for (int i = 0; i < shipNumber; i++) {
			expedition = createShipFrom(spawnList);
			if (expedition != null) {
				shipSymbol = expedition.hullType.name().toUpperCase().substring(0,1);
				expedition.shipName = GameConfig.generateName();
				ConditionalOrder task = GameConfig.createAi(AiType2.SECTOR_FINDER);
				// If the created order is not a TargetSectorTask, this ship is skipped before it
				// is given orders or placed.
				if (!(task instanceof TargetSectorTask)) {
					continue;
				}
				task.crewless = true;
				TargetSectorTask routeTask = (TargetSectorTask) task;
				// The expedition's route order is aimed at attackTarget by name.
				routeTask.targetName = attackTarget;
				expedition.addAi(routeTask);
				expedition.addAi(GameConfig.createAi(AiType2.LEVEL_LOADER));
			}
			GameConfig.placeShip(ship.sector, expedition, new GridPosition(ship.sector.sectorX, ship.sector.sectorY));
		}
		if (ship.isOwner("R#GUE_@I_#WNER&%")) {
			// The suffix is the last hull letter plus the count; for example, two ships whose hull
			// name starts with F give F2, and the letter is empty if no ship was built.
			GameConfig.sendMessage("ROGUE AI CORE", CODE_D + " " + shipSymbol + shipNumber);
		}
	}

	private boolean isQueueFull() {
		return ship.sector.getShipsByTag(ship.ownerName).size() > maxQueued;
	}

	private Ship2 createShipFrom(ArrayList<String> list) {
		if (list.isEmpty()) {
			return null;
		}
		// Picks a random model name from the list; an empty list or an unknown model gives null.
		Ship2 template = GameConfig.world.getShipModel(list.get(new Random().nextInt(list.size())));
		if (template != null) {
			template.reset();
			template.position = GameConfig.randomPosition();
			// The spawn inherits the host's crew names and owner, so it is tagged with the same
			// owner.
			template.crewNames.addAll(ship.crewNames);
			template.setOwner(ship.ownerName);
			ConditionalOrder task = GameConfig.createAi(AiType2.AUTOREPAIR);
			task.crewless = true;
			template.addAi(task);
			template.addAi(GameConfig.createAi(AiType2.SENTRY));
		}
		return template;
	}

	public void addDefenceType(String name) {
		// Blank names are rejected, but accepted names are stored untrimmed.
		if (name.trim().isEmpty()) {
			return;
		}
		defenceList.add(name);
	}

	public void addExplorerType(String name) {
		if (name.trim().isEmpty()) {
			return;
		}
		explorerList.add(name);
	}
	
	@Override
	public void copyFields(ConditionalOrder template) {
		super.copyFields(template);
		((ShipSpawner) template).defenceList.addAll(defenceList);
		((ShipSpawner) template).explorerList.addAll(explorerList);
		((ShipSpawner) template).attackTarget = attackTarget;
		((ShipSpawner) template).defenceTimeTicks = defenceTimeTicks;
		((ShipSpawner) template).explorerTimeTicks = explorerTimeTicks;
	}

	@Override
	public String serialize() {
		// Lists are written with a trailing colon, so [a, b] becomes DEF=a:b:; the empty pieces
		// are dropped again by setParameter.
		return super.serialize() + "DEF=" + joinDefence() + ";EXP=" + joinExplorer() + ";ATT=" + (attackTarget == null ? "" : attackTarget) + ";DEF_TIME=" + getDefenceTimeSeconds() + ";EXP_TIME=" + getExplorerTimeSeconds() + ";";
	}

	private int getDefenceTimeSeconds() {
		// Inverts the tick conversion with integer division: 180 ticks at ticksPerSecond 20 gives
		// 180/20*10 = 90.
		return defenceTimeTicks / GameConfig.ticksPerSecond * 10;
	}

	private int getExplorerTimeSeconds() {
		return explorerTimeTicks / GameConfig.ticksPerSecond * 10;
	}

	private String joinDefence() {
		String output = "";
		for (String t : defenceList) {
			output += t + ":";
		}
		return output;
	}

	private String joinExplorer() {
		String output = "";
		for (String t : explorerList) {
			output += t + ":";
		}
		return output;
	}

	@Override
	public void setParameter(String parameterName, String value) {
		// Keys match case-insensitively; DEF and EXP append to the existing lists, and unknown
		// keys go to the superclass.
		if (parameterName.equalsIgnoreCase("DEF")) {
			String[] splits = value.split(":");
			for (String type : splits) {
				if (!type.trim().isEmpty()) {
					this.addDefenceType(type);
				}
			}
		} else if (parameterName.equalsIgnoreCase("EXP")) {
			String[] splits = value.split(":");
			for (String type : splits) {
				if (!type.trim().isEmpty()) {
					this.addExplorerType(type);
				}
			}
		} else if (parameterName.equalsIgnoreCase("ATT")) {
			attackTarget = value;
		} else if (parameterName.equalsIgnoreCase("DEF_TIME")) {
			// Integer.parseInt throws NumberFormatException on a non-numeric value.
			defenceTimeTicks = Integer.parseInt(value)*GameConfig.ticksPerSecond/10;
		} else if (parameterName.equalsIgnoreCase("EXP_TIME")) {
			explorerTimeTicks = Integer.parseInt(value)*GameConfig.ticksPerSecond/10;
		} else {
			super.setParameter(parameterName, value);
		}
	}

}
