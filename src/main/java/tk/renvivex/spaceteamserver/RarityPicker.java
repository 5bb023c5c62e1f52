/*
 * Picks ship systems and ship names at random, with rarer entries drawn less often. Each entry's
 * rarity divided by ten gives its tier from 0 to 9. A tier is rolled from the sum of two ten-sided
 * dice, and then an entry is picked uniformly within that tier, stepping down to lower tiers when
 * the rolled one is empty. indexSystems must run first, because it also builds the roll-to-tier
 * table that both pickers rely on.
 */
package tk.renvivex.spaceteamserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ship.SectorType;
import ship.Ship;
import ship.ShipClass;
import ship.ShipSystem;

public class RarityPicker 
{
    /**
     * Sector type, then tier, then the systems in that tier; rebuilt from scratch by each
     * indexSystems call.
     */
    private static final Map<SectorType, Map<Integer, List<ShipSystem>>> systemsByType;
    private static final Map<Integer, List<String>> shipNamesByTier;
    /**
     * Filled only by indexSystems; before that, rollTier fails on a missing entry.
     */
    private static final Map<Integer, Integer> tierByRoll;
        
    static 
    {
        systemsByType = new HashMap<>();
        shipNamesByTier = new HashMap<>();
        tierByRoll = new HashMap<>();
    }

    /**
     * Index systems by type into a tiered picker
     * @param systems list of systems to index
     */
    public static void indexSystems(Collection<ShipSystem> systems)
    {
        systemsByType.clear();
        
        for (ShipSystem system : systems)
            indexSystem(system);
        
        // Pre-build roll mapping logic
        tierByRoll.clear();
        // Each tier equals |sum − 11|, so tier 0 comes from 10 of the 100 dice outcomes and tier k
        // from 2×(10−k). Tier 1 has 18%, and tier 9 has 2% (sums 2 and 20).
        tierByRoll.put(11, 0);
        tierByRoll.put(12, 1);
        tierByRoll.put(13, 2);
        tierByRoll.put(14, 3);
        tierByRoll.put(15, 4);
        tierByRoll.put(16, 5);
        tierByRoll.put(17, 6);
        tierByRoll.put(18, 7);
        tierByRoll.put(19, 8);
        tierByRoll.put(20, 9);
        tierByRoll.put(10, 1);
        tierByRoll.put(9, 2);
        tierByRoll.put(8, 3);
        tierByRoll.put(7, 4);
        tierByRoll.put(6, 5);
        tierByRoll.put(5, 6);
        tierByRoll.put(4, 7);
        tierByRoll.put(3, 8);
        tierByRoll.put(2, 9);
    }
    
    /**
     * Index ships by tier
     * @param shipModels 
     */
    public static void indexShips(Map<String, Ship> shipModels)
    {
        for (Map.Entry<String, Ship> entry : shipModels.entrySet())
            indexShip(entry.getKey(), entry.getValue());
    }
    
    public static ShipSystem pickSystem(SectorType type)
    {
        int roll = rollTier();
        // The type must have at least one indexed system; otherwise systems is null and the lookup
        // throws.
        Map<Integer, List<ShipSystem>> systems = systemsByType.get(type);
        List<ShipSystem> typeSystems = systems.get(roll);
        // Steps down one tier at a time: a roll of tier 4 with tiers 4 and 3 empty returns a
        // tier-2 system. The result is null when tiers 0 through the roll are all empty.
        while (typeSystems == null || typeSystems.isEmpty())
        {
            roll--;
            if (roll < 0)
                return null;
            
            typeSystems = systems.get(roll);
        }
        
        return typeSystems.get(new Random().nextInt(typeSystems.size()));
    }
    
    public static String pickShipName()
    {
        int roll = rollTier();
        List<String> typeShips = shipNamesByTier.get(roll);
        while (typeShips == null || typeShips.isEmpty())
        {
            roll--;
            if (roll < 0)
                return null;
            
            typeShips = shipNamesByTier.get(roll);
        }
        
        return typeShips.get(new Random().nextInt(typeShips.size()));
    }

    private static void indexSystem(ShipSystem system)
    {
        // HIDDEN systems and rarity 100 or more are never indexed, so they are never picked.
        if (system.type.sectorType == SectorType.HIDDEN || system.rarity >= 100)
            return;
        
        Map<Integer, List<ShipSystem>> systems = systemsByType.get(system.type.sectorType);
        if (systems == null)
            systems = new HashMap<>();
        
        int roll = tierFromLevel(system.rarity);
        List<ShipSystem> typeSystems = systems.get(roll);
        if (typeSystems == null)
            typeSystems = new ArrayList<>();
        
        typeSystems.add(system);
        systems.put(roll, typeSystems);
        systemsByType.put(system.type.sectorType, systems);
    }

    private static void indexShip(String key, Ship ship)
    {
        // Ships with rarity 100 or more, and the listed non-combat hull classes, never get a name
        // in the index.
        if (ship.rarity >= 100 || ship.hullClass == ShipClass.STATION || 
                ship.hullClass == ShipClass.ASTEROID || 
                ship.hullClass == ShipClass.CREATURE || 
                ship.hullClass == ShipClass.PLATFORM || 
                ship.hullClass == ShipClass.TRADER || 
                ship.hullClass == ShipClass.UNKNOWN)
            return;
        
        int roll = tierFromLevel(ship.rarity);
        List<String> typeShips = shipNamesByTier.get(roll);
        if (typeShips == null)
            typeShips = new ArrayList<>();
        
        typeShips.add(key);
        shipNamesByTier.put(roll, typeShips);
    }

    private static int rollTier()
    {
        int roll1 = rollDie();
        int roll2 = rollDie();
        int roll = roll1 + roll2;
        return tierByRoll.get(roll);
    }
    
    /**
     * Integer division: rarity 0–9 gives tier 0, 37 gives 3, 99 gives 9.
     */
    private static int tierFromLevel(int level)
    {
        return level / 10;
    }
    
    private static int rollDie()
    {
        return new Random().nextInt(10) + 1;
    }
}
