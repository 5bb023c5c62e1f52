/*
 * Picks random ship systems and ship names weighted by rarity. Models with rarity 0 to 99 go into
 * ten level buckets of ten rarity points each; a roll of two ten-sided dice picks a level, with
 * level 0 the most likely, and the pick steps down to lower levels until one has entries.
 * buildSystemIndex must run before any pick, because it also fills the dice table that rollLevel
 * reads.
 */
package tk.renvivex.spaceteamserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ship.ObjectType;
import ship.Ship2;
import ship.ShipSystem2;
import ship.SystemCategory;

public class RandomModelPicker {
    /**
     * Systems by category, then by level bucket; hidden systems and those with rarity 100 or more
     * are left out.
     */
    private final static Map<SystemCategory, Map<Integer,List<ShipSystem2>>> systemIndex;
    private final static Map<Integer,List<String>> shipIndex;
    private final static Map<Integer, Integer> rollToLevel;

    static {
        systemIndex = new HashMap<SystemCategory, Map<Integer,List<ShipSystem2>>>();
        shipIndex = new HashMap<Integer,List<String>>();
        rollToLevel = new HashMap<Integer, Integer>();
    }
       
    public static void buildSystemIndex(Collection<ShipSystem2> allSystems) {
        systemIndex.clear();
        for (ShipSystem2 system: allSystems)
            indexSystem(system);
        // sum of two d10 rolls; the further from 11, the higher the level
        rollToLevel.clear();
        rollToLevel.put(11, 0);
        rollToLevel.put(12, 1);
        rollToLevel.put(13, 2);
        rollToLevel.put(14, 3);
        rollToLevel.put(15, 4);
        rollToLevel.put(16, 5);
        rollToLevel.put(17, 6);
        rollToLevel.put(18, 7);
        rollToLevel.put(19, 8);
        rollToLevel.put(20, 9);
        rollToLevel.put(10, 1);
        rollToLevel.put(9, 2);
        rollToLevel.put(8, 3);
        rollToLevel.put(7, 4);
        rollToLevel.put(6, 5);
        rollToLevel.put(5, 6);
        rollToLevel.put(4, 7);
        rollToLevel.put(3, 8);
        rollToLevel.put(2, 9);
    }
    
    /**
     * Doesn't clear shipIndex, so each call adds to the existing lists and a name indexed twice
     * becomes twice as likely.
     */
    public static void buildShipIndex(Map<String, Ship2> allShips) {
        for (Map.Entry<String, Ship2> entry: allShips.entrySet())
            indexShip(entry.getKey(), entry.getValue());
    }
    
    public static ShipSystem2 pickSystem(SystemCategory type) {
        int roll = rollLevel();
        Map<Integer,List<ShipSystem2>> levels = systemIndex.get(type);
        if (levels == null) return null;
        List<ShipSystem2> systems = levels.get(roll);
        // Example: a roll of 5 with level 5 empty and level 4 filled picks from level 4; levels
        // above the roll are never tried, and null comes back once level 0 has been passed.
        while ((systems == null) || systems.isEmpty()) {
            roll--;
            if (roll < 0) return null;
            systems = levels.get(roll);
        }
        return systems.get(new Random().nextInt(systems.size()));
    }
    
    public static String pickShip() {
        int roll = rollLevel();
        List<String> ships = shipIndex.get(roll);
        while ((ships == null) || ships.isEmpty()) {
            roll--;
            if (roll < 0) return null;
            ships = shipIndex.get(roll);
        }
        return ships.get(new Random().nextInt(ships.size()));
    }
    
    private static void indexSystem(ShipSystem2 system) {
        if ((system.category.category == SystemCategory.HIDDEN) || (system.rarity >= 100)) return;
        Map<Integer,List<ShipSystem2>> levels = systemIndex.get(system.category.category);
        if (levels == null)
            levels = new HashMap<Integer, List<ShipSystem2>>();
        // Example: rarity 47 goes into bucket 4; rarity 100 or more has already returned above.
        int level = toLevelBucket(system.rarity);
        List<ShipSystem2> systems = levels.get(level);
        if (systems == null)
            systems = new ArrayList<ShipSystem2>();
        systems.add(system);
        levels.put(level, systems);
        // Put back every time so a newly created levels map or list gets stored.
        systemIndex.put(system.category.category, levels);
    }
    
    private static void indexShip(String name, Ship2 ship) {
        if ((ship.rarity >= 100)
                || (ship.hullType == ObjectType.STATION) || (ship.hullType == ObjectType.ASTEROID)
                || (ship.hullType == ObjectType.CREATURE) || (ship.hullType == ObjectType.PLATFORM)
                || (ship.hullType == ObjectType.TRADER) || (ship.hullType == ObjectType.UNKNOWN)) return;
        int level = toLevelBucket(ship.rarity);
        List<String> ships = shipIndex.get(level);
        if (ships == null)
            ships = new ArrayList<String>();
        ships.add(name);
        shipIndex.put(level, ships);
    }
    
    private static int rollLevel() {
        // The sum ranges from 2 to 20, and every value in that range is a key of rollToLevel.
        int roll = rollDie() + rollDie();
        return rollToLevel.get(roll);
    }
    
    private static int toLevelBucket(int rarity) {
        return rarity/10;
    }
    
    private static int rollDie() {
        return (new Random()).nextInt(10) + 1;
    }
}
