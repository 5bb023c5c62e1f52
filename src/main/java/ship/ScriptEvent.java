/*
 * Base for scripted events loaded from level files: setParameter fills the shared options,
 * conditionsMet and conditionsMetFor test the event's conditions, and execute runs chained events
 * looked up by name in DataFiles.events. State passes between events through the vars map, where
 * putValue merges MODIFIED_LEVELS, CREATED_SHIPS and [SECTOR] entries instead of overwriting them,
 * and getCreatedShips and clearCreatedShips read and drop the created-ship set. The static helpers
 * spawn NPCs and debris into a Sector and resolve text placeholders.
 */
package ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

public abstract class ScriptEvent
{
    public EventType type;
    public String eventName;
    public int minEventQty = 1;
    public int maxEventQty = 1;
    public boolean nonstop;
    public boolean randomChainEvent;
    /**
     * Names of events run after this one; looked up at execution time, so a chain may name an
     * event registered after this one.
     */
    public ArrayList<String> chainEvents = new ArrayList<>();
    public HashSet<Condition> conditions = new HashSet<>();
    /**
     * Switches condition checks from all-must-hold to first-match-wins.
     */
    public boolean anyCondition;
    /**
     * When set, each chained event receives only ships created during this execute call by earlier
     * chains, instead of the caller's ship list.
     */
    private boolean chainEventsToCreatedByChildren;
    /**
     * Read by the parent event: after this event runs as a chain, the whole CREATED_SHIPS entry is
     * removed from vars.
     */
    public boolean clearCreatedByChildren;

    /**
     * Runs the chains with the same vars map and returns it; values put by one chain are visible
     * to the next.
     */
    public HashMap<String, Object> execute(Sector sector, List<Ship> ships, List<Crewman> toList, HashMap<String, Object> vars)
    {
        if (tk.renvivex.spaceteamserver.DataFiles.isDebug()) Logger.getGlobal().info("Executed event " + eventName + " starting chains [" + chainEvents.size() + "]");

        if (chainEvents != null && !chainEvents.isEmpty())
        {
            // Snapshot of ships created before any chain runs; getCreatedShips subtracts it, so
            // with {A} before and {A, B} after the first chain, the second chain receives [B].
            Set<Ship> rootCreated = getCreatedShips(vars, null);

            // Random mode runs exactly one chain, for example nextInt(3) over three names; a
            // single name falls through to the loop and always runs. A missing name is skipped
            // here without a log.
            if (randomChainEvent && chainEvents.size() > 1)
            {
                ScriptEvent chain = tk.renvivex.spaceteamserver.DataFiles.events.get(chainEvents.get(new Random().nextInt(chainEvents.size())));
                if (chain!= null)
                {
                    chain.execute(sector, chainEventsToCreatedByChildren? new ArrayList<>(getCreatedShips(vars, rootCreated)) : ships, toList, vars);

                    if (chain.clearCreatedByChildren)
                    {
                        // Dropping the entry removes every created ship, including those in
                        // rootCreated, so later siblings start from an empty set.
                        clearCreatedShips(vars);
                    }
                }
            }
            else
            {
                for (String chainEvent : chainEvents)
                {
                    ScriptEvent chain = tk.renvivex.spaceteamserver.DataFiles.events.get(chainEvent);
                    if (chain!= null) {
                        chain.execute(sector, chainEventsToCreatedByChildren? new ArrayList<>(getCreatedShips(vars, rootCreated)) : ships, toList, vars);

                        if (chain.clearCreatedByChildren)
                        {
                            clearCreatedShips(vars);
                        }
                    }
                    else
                    {
                        Logger.getGlobal().info("Chain event not found " + chainEvent);
                    }
                }
            }
        }

        return vars;
    }

    /**
     * Spawns template.level mobs into the sector, so level 3 gives three mobs; a level of 0 or
     * less spawns none and returns an empty list.
     */
    public static List<Crewman> spawnNpcs(MobTemplate template, Ship from, Sector level)
    {
        List<Crewman> npcs = new ArrayList<>();

        for (int i = 0; i < template.level; i++)
        {
            Mob mob = template.spawn(level);

            // Only AI or captain templates become crew of the source ship; captain templates also
            // call setOwner for every mob they spawn.
            if (from != null && (template.ai || template.captain))
            {
                from.addCrew(mob.id);

                if (template.captain)
                {
                    from.setOwner(mob.id);
                }
            }

            ShipSystem system = null;
            // Home placement needs a source ship: try the template's homeSystem through isOwner,
            // else a random system when the ship has any, then use that system's center, falling
            // back to the ship's own position.
            if (from != null && template.spawnAtHome)
            {
                if (template.homeSystem != null)
                {
                    system = from.isOwner(template.homeSystem);
                }

                if (system == null && from.systems.size() > 0)
                {
                    system = from.pickRandomSystem();
                }

                if (system != null)
                {
                    tk.renvivex.spaceteamserver.Vector2D home = from.getSystemCenter(system);
                    if (home != null)
                    {
                        mob.position = home.copy();
                    }
                    else
                    {
                        mob.position = from.position.copy();
                    }
                }
                else
                {
                    mob.position = from.position.copy();
                }
            }

            // Without spawnAtHome or a source ship the mob keeps the position set by spawn.
            level.addMob(mob);
            npcs.add(mob);
        }

        return npcs;
    }

    /**
     * Places qty pieces built from the template; created is read only for onShipPos placement,
     * where it must not be null.
     */
    public static void spawnDebris(DebrisSpawn debSpawn, Sector sector, List<Ship> created)
    {
        for (int i = 0; i < debSpawn.qty; i++)
        {
            Debris db = debSpawn.createDebris();

            if (debSpawn.randomPos)
            {
                Tile t = sector.getTileAt(db.position);
                // A retry is needed only when the first tile exists and holds an impassable
                // object; a null tile or one without an object is accepted.
                if (t != null && t.getObject() != null && !t.getObject().isPassable())
                {
                    // retry up to 100 random positions until one is not blocked
                    for (int j = 0; j < 100; j++)
                    {
                        // If all 100 tries hit blocked tiles, the last random position is kept
                        // anyway.
                        db.position = tk.renvivex.spaceteamserver.DataFiles.randomPosition();
                        Tile t2 = sector.getTileAt(db.position);

                        if (t2 == null || t2.getObject() == null || t2.getObject().isPassable())
                        {
                            break;
                        }
                    }
                }
            }
            else if (debSpawn.onShipPos)
            {
                // onShipPos applies only when randomPos is off; with no created ships the position
                // from createDebris stays.
                if (!created.isEmpty())
                {
                    if (created.size() > 1)
                    {
                        // Each piece picks its own random ship, so pieces of one template can land
                        // on different ships.
                        db.position = created.get(new Random().nextInt(created.size())).position.copy();
                    }
                    else
                    {
                        db.position = created.get(0).position.copy();
                    }
                }
            }

            sector.addDebris(db);
        }
    }

    public void addCondition(Condition condition)
    {
        conditions.add(condition);
    }

    /**
     * Tests every condition against one sector, ship and crew. In all mode the first failure
     * returns false; in any mode the first success returns true. An empty set gives true in all
     * mode and false in any mode.
     */
    public boolean conditionsMetFor(Sector sector, Ship ship, Crewman crew)
    {
        for (Condition condition : conditions)
        {
            if (!condition.isMet(sector, ship, crew))
            {
                if (!anyCondition)
                {
                    return false;
                }
            }
            else if (anyCondition)
            {
                return true;
            }
        }

        return anyCondition ? false : true;
    }

    /**
     * Evaluates each condition over lists: perCrew conditions against every member, perShip ones
     * against every ship, SystemCondition against every ship and then every member, and the rest
     * once with no ship or crew. perCrew is tested first, so a condition with both flags runs per
     * crew only.
     */
    public boolean conditionsMet(Sector sector, List<Ship> ships, List<Crewman> members)
    {
        for (Condition condition : conditions)
        {
            if (condition.perCrew)
            {
                // An empty member list yields neither failure nor success, so in all mode the
                // condition passes and in any mode it does not count; the perShip loop behaves the
                // same way.
                for (Crewman member : members)
                {
                    if (!condition.isMet(sector, null, member))
                    {
                        if (!anyCondition)
                        {
                            return false;
                        }

                        continue;
                    }
                    else if (anyCondition)
                    {
                        return true;
                    }
                }
            }
            else if (condition.perShip)
            {
                for (Ship ship : ships)
                {
                    if (!condition.isMet(sector, ship, null))
                    {
                        if (!anyCondition)
                        {
                            return false;
                        }

                        continue;
                    }
                    else if (anyCondition)
                    {
                        return true;
                    }
                }
            }
            else
            {
                // Each list is skipped when null; in all mode one failing ship returns false
                // before any member is tried.
                if (condition instanceof SystemCondition)
                {
                    SystemCondition sc = (SystemCondition) condition;

                    if (ships != null)
                    {
                        for (Ship ship : ships)
                        {
                            if (!sc.isMet(sector, ship, null))
                            {
                                if (!anyCondition)
                                {
                                    return false;
                                }
                                continue;
                            }
                            else if (anyCondition)
                            {
                                return true;
                            }
                        }
                    }

                    if (members != null)
                    {
                        for (Crewman member : members)
                        {
                            if (!sc.isMet(sector, null, member))
                            {
                                if (!anyCondition)
                                {
                                    return false;
                                }
                                continue;
                            }
                            else if (anyCondition)
                            {
                                return true;
                            }
                        }
                    }

                    continue;
                }
                else if (!condition.isMet(sector, null, null))
                {
                    if (!anyCondition)
                    {
                        return false;
                    }

                    continue;
                }
                else if (anyCondition)
                {
                    return true;
                }
            }
        }

        // Reached only when no condition decided early: all mode returns true, any mode false.
        return anyCondition ? false : true;
    }

    /**
     * Boolean options are true only for "1" or "true" in any case; TYPE is accepted silently and
     * other unknown keys are logged.
     */
    public void setParameter(String parameter, String value)
    {
        if (parameter.equalsIgnoreCase("name"))
        {
            eventName = value;
        }
        else if (parameter.equalsIgnoreCase("nonstop"))
        {
            nonstop = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        }
        else if (parameter.equalsIgnoreCase("random_chain_event"))
        {
            randomChainEvent = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        }
        else if (parameter.equalsIgnoreCase("chain_event"))
        {
            // Repeated chain_event values append in order; empty values are ignored.
            if (!value.isEmpty())
            {
                chainEvents.add(value);
            }
        }
        else if (parameter.equalsIgnoreCase("min_event_qty"))
        {
            // min_event_qty and max_event_qty throw NumberFormatException on non-numeric text.
            minEventQty = Integer.parseInt(value);
        }
        else if (parameter.equalsIgnoreCase("max_event_qty"))
        {
            maxEventQty = Integer.parseInt(value);
        }
        else if (parameter.equalsIgnoreCase("any_condition"))
        {
            anyCondition = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        }
        else if (parameter.equalsIgnoreCase("chain_events_to_created_by_children"))
        {
            chainEventsToCreatedByChildren = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        }
        else if (parameter.equalsIgnoreCase("clear_created_by_children"))
        {
            clearCreatedByChildren = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        }
        else if (!parameter.equalsIgnoreCase("TYPE"))
        {
            Logger.getGlobal().info("Unknown event parameter " + parameter + " in " + eventName);
        }
    }

    /**
     * Stores a value in vars, merging three special keys, matched case-insensitively but stored
     * upper-case, into accumulated entries; any other key, or a MODIFIED_LEVELS or CREATED_SHIPS
     * value of the wrong type, is put as is.
     */
    public void putValue(HashMap<String, Object> levels, String key, Object value)
    {
        if ("MODIFIED_LEVELS".equalsIgnoreCase(key) && value instanceof Sector)
        {
            // A new set replaces the entry each time, keeping only the Sector members of the old
            // one.
            Set<Sector> modified = new HashSet<>();

            if (levels.get("MODIFIED_LEVELS") instanceof Set)
            {
                Set<Object> objects = (Set) levels.get("MODIFIED_LEVELS");

                for (Object object : objects)
                {
                    if (object instanceof Sector)
                    {
                        modified.add((Sector) object);
                    }
                }
            }

            modified.add((Sector) value);
            levels.put("MODIFIED_LEVELS", modified);
        }
        else if ("CREATED_SHIPS".equalsIgnoreCase(key) && value instanceof List)
        {
            // Ships from the list join the earlier created ships; non-Ship items and non-Ship
            // entries of the old set are dropped.
            Set<Ship> ships = new HashSet<>();

            if (levels.get("CREATED_SHIPS") instanceof Set)
            {
                Set<Object> objects = (Set) levels.get("CREATED_SHIPS");

                for (Object object : objects)
                {
                    if (object instanceof Ship)
                    {
                        ships.add((Ship) object);
                    }
                }
            }

            List<Object> objects = (List<Object>) value;

            for (Object object : objects)
            {
                if (object instanceof Ship)
                {
                    ships.add((Ship) object);
                }
            }

            levels.put("CREATED_SHIPS", ships);
        }
        else if ("[SECTOR]".equalsIgnoreCase(key))
        {
            // Builds a comma-separated list of x:y coordinates: with "1:2" stored, adding sector
            // 3:4 gives "1:2, 3:4", and adding 1:2 again leaves it unchanged.
            String sector = "";

            if (value instanceof Sector)
            {
                Object li = levels.get("[SECTOR]");

                if (li instanceof String)
                {
                    sector += (String) li;
                }

                Sector v = (Sector) value;

                String newLevelCoords = v.sectorX + ":" + v.sectorY;

                if (!sector.contains(newLevelCoords))
                {
                    if (!sector.isEmpty())
                    {
                        sector += ", ";
                    }
                    sector += newLevelCoords;
                }
            }
            else
            {
                // A non-Sector value is only logged; sector stays empty, so the stored entry is
                // left as it was.
                Logger.getGlobal().info("e " + eventName + " 315");
            }

            if (!sector.isEmpty()) levels.put("[SECTOR]", sector);
        }
        else
        {
            levels.put(key, value);
        }
    }

    /**
     * Returns a new set of created ships minus withoutChildren, where null excludes nothing, or an
     * empty set when CREATED_SHIPS is absent or not a Set.
     */
    public static Set<Ship> getCreatedShips(HashMap<String, Object> vars, Set<Ship> withoutChildren)
    {
        Set<Ship> ships = new HashSet<>();
        if (vars.get("CREATED_SHIPS") instanceof Set)
        {
            Set<Object> objects = (Set) vars.get("CREATED_SHIPS");

            for (Object object : objects)
            {
                if (object instanceof Ship && (withoutChildren == null || !withoutChildren.contains(object)))
                {
                    ships.add((Ship) object);
                }
            }
        }

        return ships;
    }

    /**
     * Removes the whole entry, so the next CREATED_SHIPS putValue starts a new set.
     */
    public static void clearCreatedShips(HashMap<String, Object> vars)
    {
        if (vars.get("CREATED_SHIPS") != null)
        {
            vars.remove("CREATED_SHIPS");
        }
    }

    /**
     * Substitutes [INPUT] from vars before DataFiles.formatText; when vars has no [INPUT] the
     * placeholder becomes the text "null", and vars itself must not be null.
     */
    public static String resolveText(String text, Crewman caster, Crewman member, Ship ship, Sector sector, HashMap<String, Object> vars)
    {
        if (text == null)
        {
            return null;
        }

        text = text.replace("[INPUT]", vars.get("[INPUT]") + "");

        return tk.renvivex.spaceteamserver.DataFiles.formatText(text, caster, member, ship, sector);
    }

    /**
     * Null yields 0; otherwise member serves as both caster and member, and the resolved text must
     * be a plain integer or parseInt throws NumberFormatException.
     */
    protected int resolveInt(String param, Crewman member, Ship ship, Sector sector, HashMap<String, Object> vars)
    {
        return param == null ? 0 : Integer.parseInt(resolveText(param, member, member, ship, sector, vars));
    }
}
