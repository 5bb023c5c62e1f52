/*
 * Fits random systems onto a ship within a level budget. spawn places the guaranteed entries
 * first, then evaluates the minimum and maximum level expressions. It draws a budget from them,
 * minus the ship's shield power, and splits the budget between a shield and weapons, then places
 * the optional entries. Placement goes through tryPlace. tryPlace consumes free slots from a map
 * keyed by "width:height", so later picks see only the sizes still free. placeFirstSuccessful
 * tries a few random models and then each model in order.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;

public class RandomShipSpawner {
    private static final int MAX_PICK_TRIES = 3;

    private String minLevel;
    private String maxLevel;
    private int maxOptionals;
    private ArrayList<String> randomWeapons = new ArrayList<String>();
    private ArrayList<String> randomShields = new ArrayList<String>();

    private ArrayList<RandomSystems> optionalEntries = new ArrayList<RandomSystems>();
    private ArrayList<RandomSystems> guaranteedEntries = new ArrayList<RandomSystems>();

    public void spawn(Ship2 ship, Sector3 sector, HashMap<String,Object> context) {
	placeEntries(ship, this.guaranteedEntries);

	// The level text is resolved and wrapped in toFixed(0) so the evaluator yields an integer
	// string; if parsing fails, the level stays 0.
	String levelMin = GameConfig.evaluate("("+BaseEvent.resolveText(this.minLevel, null, null, ship, sector, context)+").toFixed(0)");
	int minLevelNum = 0;
	int maxLevelNum = 0;
	try {
	    minLevelNum = Integer.parseInt(levelMin);
	} catch (Exception ex) {
	    Logger.getGlobal().info("Unable to express "+levelMin);
	}

	String levelMax = GameConfig.evaluate("("+BaseEvent.resolveText(this.maxLevel, null, null, ship, sector, context)+").toFixed(0)");
	try {
	    maxLevelNum = Integer.parseInt(levelMax);
	} catch (Exception ex) {
	    Logger.getGlobal().info("Unable to express "+levelMax);
	}

	// Shield power is subtracted from both bounds and clamped at 0; for example min 5, max 8 and
	// shieldPower 2 draw from randomInt(3, 6).
	int levelSum = GameConfig.randomInt(Math.max(0, minLevelNum-ship.shieldPower), Math.max(0, maxLevelNum-ship.shieldPower));

	if (levelSum > 0) {
	    // a ship without shields spends half of the levels on a shield, the rest goes to weapons
	    int shieldLevel = 0;
	    if (ship.maxShields == 0 && levelSum > 1)
		shieldLevel = levelSum / 2;
	    int weaponLevelSum = levelSum - shieldLevel;
	    // Tries shields of exactly s, stepping down to 0; each failed level above 0 moves one
	    // point to weapons. For example, levelSum 5 gives shieldLevel 2 and weapons 3; if no
	    // level-2 shield fits but a level-1 one does, weapons get 4.
	    for (int s=shieldLevel; s>=0; s--) {
		List<ShipSystem2> shields = findShields(s);
		boolean allocated = placeFirstSuccessful(shields, ship);
		if (allocated)
		    break;
		else if (s > 0)
		    weaponLevelSum++;
	    }
	    // Free slots are read only after the shield step, and one map is shared by the whole
	    // weapon recursion.
	    HashMap<String,List<Point>> groupedPoints = ship.getGroupedPoints();
	    spawnUnits(ship, weaponLevelSum, groupedPoints);
	}

	placeEntries(ship, this.optionalEntries);

    }

    /**
     * Recursively places one random affordable weapon and spends its powerCost; for example, a
     * budget of 3 and a weapon costing 2 recurse with 1. It stops when the budget reaches 0, no
     * candidate fits, or placement fails. Because powerCost must be positive, the budget strictly
     * shrinks.
     */
    private void spawnUnits(Ship2 ship, int currentSum, HashMap<String,List<Point>> groupedPoints) {
	if (currentSum <= 0)
	    return;
	List<ShipSystem2> weapons = findWeapons(currentSum, groupedPoints.keySet());
	ShipSystem2 currentWeapon = null;
	if (!weapons.isEmpty()) {
	    if (weapons.size() > 1) {
		int randomIndex = new Random().nextInt(weapons.size());
		currentWeapon = weapons.get(randomIndex);
	    } else
		currentWeapon = weapons.get(0);
	}

	if (currentWeapon instanceof Context) {
	    if (tryPlace(currentWeapon, ship, groupedPoints))
		spawnUnits(ship, currentSum-((Context)currentWeapon).powerCost, groupedPoints);
	}
    }

    /**
     * Builds a new instance for each configured shield name and keeps only ShieldBlocks whose
     * shields value equals value exactly.
     */
    private List<ShipSystem2> findShields(int value) {
	List<ShipSystem2> list = new ArrayList<ShipSystem2>();
	for (String itemName : this.randomShields) {
	    ShipSystem2 shield = GameConfig.createSystem(itemName);
	    if (shield != null && shield instanceof ShieldBlock && ((ShieldBlock)shield).shields == value)
		list.add(shield);
	}

	return list;
    }

    /**
     * Only weapons whose exact width:height is still a free size are candidates, since tryPlace
     * removes exhausted sizes from the map whose key set is passed here.
     */
    private List<ShipSystem2> findWeapons(int powerMax, Set<String> freeSizes) {
	List<ShipSystem2> list = new ArrayList<ShipSystem2>();
	for (String itemName : this.randomWeapons) {
	    ShipSystem2 weapon = GameConfig.createSystem(itemName);
	    if (weapon != null && weapon instanceof Context) {
		if (freeSizes.contains(weapon.width+":"+weapon.height)) {
		    Context w = (Context)weapon;
		    if (w.powerCost <= powerMax && w.powerCost > 0)
			list.add(weapon);
		}
	    }
	}
	return list;
    }

    public static boolean placeFirstSuccessful(List<ShipSystem2> models, Ship2 ship) {
	boolean allocated = false;
	if (!models.isEmpty()) {
	    HashMap<String, List<Point>> pointsBySize = ship.getGroupedPoints();

	    ShipSystem2 system = null;
	    int tries = 0;
	    // Random picks may repeat the same model; after MAX_PICK_TRIES failures, every model is
	    // tried in list order.
	    while (tries < MAX_PICK_TRIES) {

		if (models.size() > 1) {
		    int rnd = new Random().nextInt(models.size());
		    system = models.get(rnd);
		} else
		    system = models.get(0);

		if (system != null)
		    allocated = tryPlace(system, ship, pointsBySize);
		if (allocated) break;
		tries ++;
	    }

	    if (!allocated) {
		for (int i=0; i<models.size(); i++) {
		    system = models.get(i);
		    if (system != null)
			allocated = tryPlace(system, ship, pointsBySize);
		    if (allocated)
			break;
		}
	    }
	}

	return allocated;
    }

    /**
     * Entries placed while the ship already has a system of that type are skipped. Successful
     * placements are counted, and the first entry met once the count reaches maxOptionals (default
     * 0) ends the loop unless it is mandatory. Guaranteed entries are all mandatory, so the cap
     * applies only to optional entries.
     */
    private void placeEntries(Ship2 mainShip, ArrayList<RandomSystems> rentries) {
	int entryOptionalsCreated = 0;
	for (RandomSystems opt : rentries) {
	    if (opt.mandatory || entryOptionalsCreated < this.maxOptionals) {
		boolean optionalCreated = false;
		if (!opt.models.isEmpty() && mainShip.findSystemOfTypeAny(opt.type) == null) {
		    List<ShipSystem2> dummy = GameConfig.createItems(opt.models);
		    optionalCreated = placeFirstSuccessful(dummy, mainShip);
		}
		if (optionalCreated) {
		    entryOptionalsCreated ++;
		}
	    } else break;
	}
    }

    public static boolean tryPlace(ShipSystem2 system, Ship2 mainShip, HashMap<String,List<Point>> pointsBySize) {
	boolean allocated = false;
	String sysSize = system.width+":"+system.height;
	List<Point> freePoints = pointsBySize.get(sysSize);
	// a 1x2 or 2x1 system may be turned to fit a free slot
	if ((freePoints == null || freePoints.isEmpty()) && system.width+system.height == 3) {
	    sysSize = system.height+":"+system.width;
	    freePoints = pointsBySize.get(sysSize);
	    system.rotate();
	}
	if (freePoints != null && !freePoints.isEmpty()) {
	    Point locPoint;
	    if (freePoints.size() > 1) {
		int placeIndex = new Random().nextInt(freePoints.size());
		locPoint = freePoints.get(placeIndex);
	    } else locPoint = freePoints.get(0);

	    if (mainShip.addSystem(system, locPoint.x, locPoint.y)) {
		allocated = true;

		// The used point is removed, and a size whose last point is used is dropped from the map,
		// so its key set lists only sizes with free points.
		if (freePoints.size() > 1) {
		    freePoints.remove(locPoint);
		    pointsBySize.put(sysSize, freePoints);
		} else
		    pointsBySize.remove(sysSize);
	    }
	}
	return allocated;
    }

    /**
     * Entries are split by their mandatory flag into the list used before or after random
     * spending.
     */
    public void addEntry(RandomSystems entry) {
	if (entry.mandatory)
	    this.guaranteedEntries.add(entry);
	else this.optionalEntries.add(entry);
    }

    /**
     * max_optionals is parsed with Integer.parseInt, which throws on non-numeric text; unknown
     * keys are ignored.
     */
    public void setProperty(String name, String value) {
	if (name.equalsIgnoreCase("ship_level_min"))
	    this.minLevel = value;
	else if (name.equalsIgnoreCase("ship_level_max"))
	    this.maxLevel = value;
	else if (name.equalsIgnoreCase("max_optionals"))
	    this.maxOptionals = Integer.parseInt(value);
	else if (name.equalsIgnoreCase("random_weapon"))
	    this.randomWeapons.add(value);
	else if (name.equalsIgnoreCase("random_sheld"))
	    this.randomShields.add(value);
    }
}
