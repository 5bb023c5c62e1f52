/*
 * Abstract base for configurable game events. setParameter fills the fields from key/value pairs,
 * and matches or matchesAll test the condition set against a ship, a crewman or whole lists.
 * execute runs the chained events, looked up by id in GameConfig.events, and passes them one
 * shared data map that gathers results through mergeValue. Static helpers spawn NPCs and debris
 * into a sector and read or clear the CREATED_SHIPS entry of that map.
 */
package ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

public abstract class BaseEvent {
    public EventType2 type;
    public String name;
    public int minQty = 1, maxQty = 1;

    public boolean nonstop;
    public boolean randomChain;
    public ArrayList<String> chainEvents = new ArrayList<String>();
    public HashSet<Check> conditions = new HashSet<Check>();
    public boolean anyCondition;
    /**
     * When true, each chained event gets the ships added to CREATED_SHIPS since this execute
     * began, instead of lsw.
     */
    private boolean chainsToCreatedByChildren;
    /**
     * Read from the child by the parent after the child runs. If set, the parent drops the whole
     * CREATED_SHIPS entry.
     */
    public boolean clearCreatedByChildren;

    /**
     * Here execute only runs the chain. It returns the same map it was given, after the children
     * have changed it.
     */
    public HashMap<String, Object> execute(Sector3 lvl, List<Ship2> lsw, List<Crewman2> lc, HashMap<String, Object> data){
        if(GameConfig.isDebug()) Logger.getGlobal().info("Executed event " + name + " starting chains ["+chainEvents.size()+"]");
        if(chainEvents != null && !chainEvents.isEmpty()){
            // ships that already existed before the chained events run
            Set<Ship2> exceptCreated = getCreatedShipsExcept(data, null);
            // Picks one id uniformly. With exactly one id, the loop below runs it instead, which
            // has the same effect. A missing id here runs nothing and is not logged.
            if(randomChain && chainEvents.size() > 1){
                BaseEvent be = GameConfig.events.get(chainEvents.get(new Random().nextInt(chainEvents.size())));
                if(be != null) {
                    // The list of new ships is rebuilt for each child, so a later sibling also
                    // sees ships made by earlier ones. Example: CREATED_SHIPS is {A} before the
                    // chain; child 1 adds B; child 2 receives [B].
                    be.execute(lvl, chainsToCreatedByChildren ? new ArrayList<>(getCreatedShipsExcept(data, exceptCreated)) : lsw, lc, data);
                    // Clearing removes every created ship, including those from before the chain,
                    // so later siblings receive an empty list.
                    if(be.clearCreatedByChildren) clearCreatedShips(data);
                }
            }else {
                for (String e_id : chainEvents) {
                    BaseEvent be = GameConfig.events.get(e_id);
                    if(be != null) {
                        be.execute(lvl, chainsToCreatedByChildren ? new ArrayList<>(getCreatedShipsExcept(data, exceptCreated)) : lsw, lc, data);
                        if(be.clearCreatedByChildren) clearCreatedShips(data);
                    }
                    else Logger.getGlobal().info("Chain event not found "+e_id);
                }
            }
        }
        return data;
    }

    /**
     * Creates npc.qty NPCs, adds each to the sector, and returns them in creation order. With os
     * null, no crew is assigned and each position stays as npc.create set it.
     */
    public static List<Crewman2> createShips(NpcTemplate npc, Ship2 os, Sector3 sec){
        List<Crewman2> lr = new ArrayList<>();
        for(int i=0; i<npc.qty; ++i){// assign to ship and create
            Npc n = npc.create(sec);
            // Every captain overwrites the owner, so when qty is greater than 1 the last one
            // created is the owner.
            if(os != null && (npc.crew || npc.captain)){
                os.addCrew(n.crewName);
                if(npc.captain){
                    os.setOwner(n.crewName); // set pilot
                }
            }
            // pick a spawn position on the ship
            ShipSystem2 ss = null;
            if(os != null && npc.spawnAtHome) {
                // Tries the home system first, then a random system if the ship has any. If
                // neither gives a system, or the system has no center, the NPC takes the ship's
                // outer position.
                if (npc.homeSystem != null)
                    ss = os.findSystemOfTypeAny(npc.homeSystem);
                if(ss == null && os.systems.size() > 0)
                    ss = os.getRandomSystem();
                if(ss != null) {
                    Vector2 rroom = os.getSystemCenter(ss);
                    if(rroom != null)
                        n.position = rroom.copy(); //ship inner pos
                    else n.position = os.position.copy(); //ship outer pos
                }else n.position = os.position.copy(); //ship outer pos
            }
            // Added to the sector whether or not its position was changed.
            sec.addMob(n);
            lr.add(n);
        }
        return lr;
    }

    /**
     * Creates de.qty debris entities. create() already gives a random position when randomPos is
     * set.
     */
    public static void spawnDebris(DebrisEvent de, Sector3 sec, List<Ship2> lships){
        for(int i=0; i<de.qty; ++i) {
            Player2 pl = de.create();
            if (de.randomPos) {
                Cell cell = sec.getTileAt(pl.position);
                // Rerolls at most 100 times while the cell holds a ship that is not destroyed. If
                // every try fails, the last rolled position is kept.
                if (cell != null && (cell.ship != null && !cell.ship.destroyed)) { //already occupied by debris
                    for (int j = 0; j < 100; ++j) {
                        pl.position = GameConfig.randomPosition();
                        cell = sec.getTileAt(pl.position);
                        if (cell == null || cell.ship == null || cell.ship.destroyed)
                            break;
                    }
                }
            }else if(de.onShipPos && !lships.isEmpty()){
                if(lships.size() > 1) {
                    pl.position = lships.get(new Random().nextInt(lships.size())).position.copy();
                }else pl.position = lships.get(0).position.copy();
            }
            sec.addDebris(pl);
        }
    }

    public void addCondition(Check c){
        conditions.add(c);
    }

    /**
     * In all-mode, the first failing check returns false and an empty set returns true. In
     * any-mode, the first passing check returns true and an empty set returns false. Example:
     * checks {pass, fail} give false in all-mode and true in any-mode.
     */
    public boolean matches(Sector3 s, Ship2 os, Crewman2 c){
        for(Check co : conditions) {
            if(!co.test(s, os, c)) {
                if (!anyCondition)
                    return false;
            }else if(anyCondition) return true;
        }
        return !anyCondition;
    }

    /**
     * Each check is tested against every target it applies to. forCrew checks run per crewman,
     * forShips checks per ship, Condition4 checks per ship and then per crewman, and any other
     * check runs once with no target. The all/any return rule is the same as in matches, applied
     * to each single test.
     */
    public boolean matchesAll(Sector3 s, List<Ship2> ships, List<Crewman2> crewmen){
        for(Check co : conditions) {
            // An empty crewmen list makes this check add no tests, so in all-mode it passes.
            if(co.forCrew){
                for(Crewman2 cm : crewmen){
                    if(!co.test(s, null, cm)) {
                        if (!anyCondition)
                            return false;
                    }else if(anyCondition) return true;
                }
            }else if(co.forShips){
                for(Ship2 os : ships){
                    if(!co.test(s, os, null)) {
                        if (!anyCondition)
                            return false;
                    }else if(anyCondition) return true;
                }
            }else if(co instanceof Condition4){
                Condition4 sub = (Condition4) co;
                // Condition4 skips a null list rather than iterating it.
                if(ships != null) {
                    for (Ship2 os : ships) {
                        if (!sub.test(s, os, null)) {
                            if (!anyCondition)
                                return false;
                        } else if (anyCondition) return true;
                    }
                }
                if(crewmen != null){
                    for(Crewman2 cm : crewmen){
                        if(!sub.test(s, null, cm)) {
                            if (!anyCondition)
                                return false;
                        }else if(anyCondition) return true;
                    }
                }
            }else if(!co.test(s, null, null)) {
                if (!anyCondition)
                    return false;
            }else if(anyCondition) return true;
        }
        return !anyCondition;
    }

    /**
     * Boolean keys are true only for "1" or "true", in any case, and false for anything else.
     * Integer keys throw NumberFormatException on text that is not a number. TYPE is skipped
     * without logging.
     */
    public void setParameter(String key, String val){
        if(key.equalsIgnoreCase("name"))
            name = val;
        else if(key.equalsIgnoreCase("nonstop"))
            nonstop = "1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val);
        else if(key.equalsIgnoreCase("random_chain_event"))
            randomChain = "1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val);
        else if(key.equalsIgnoreCase("chain_event")){
            // Each chain_event appends an id, so repeated keys build the chain in the order given;
            // an empty value is dropped.
            if(!val.isEmpty())
                chainEvents.add(val);
        }else if(key.equalsIgnoreCase("min_event_qty"))
            minQty = Integer.parseInt(val);
        else if(key.equalsIgnoreCase("max_event_qty"))
            maxQty = Integer.parseInt(val);
        else if(key.equalsIgnoreCase("any_condition"))
            anyCondition = "1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val);
        else if(key.equalsIgnoreCase("chain_events_to_created_by_children"))
            chainsToCreatedByChildren = "1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val);
        else if(key.equalsIgnoreCase("clear_created_by_children"))
            clearCreatedByChildren = "1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val);
        else if(!key.equalsIgnoreCase("TYPE"))
            Logger.getGlobal().info("Unknown event parameter " + key + " in " + name);
    }

    /**
     * Stores value under key in data. Three keys merge with the value already there instead of
     * replacing it; any other key is overwritten.
     */
    public void mergeValue(HashMap<String, Object> data, String key, Object value){
        // Builds a new set from the existing Sector3 entries plus value, so the same level is
        // stored once.
        if("MODIFIED_LEVELS".equalsIgnoreCase(key) && value instanceof Sector3){
            Set<Sector3> mds = new HashSet<>();
            Object o0 = data.get("MODIFIED_LEVELS");
            if(o0 instanceof Set){
                for(Object o : (Set)o0){
                    if(o instanceof Sector3)
                        mds.add((Sector3) o);
                }
            }
            mds.add((Sector3) value);
            data.put("MODIFIED_LEVELS", mds);
        }else if("CREATED_SHIPS".equalsIgnoreCase(key) && value instanceof List){
            Set<Ship2> mds = new HashSet<>();
            Object o0 = data.get("CREATED_SHIPS");
            if(o0 instanceof Set){
                for(Object o : (Set)o0){
                    if(o instanceof Ship2)
                        mds.add((Ship2) o);
                }
            }
            for(Object o : (List)value){
                if(o instanceof Ship2)
                    mds.add((Ship2) o);
            }
            data.put("CREATED_SHIPS", mds);
        }else if("[SECTOR]".equalsIgnoreCase(key)){
            // Keeps a comma-separated list of "x:y" sector keys. Example: the map holds "1:2" and
            // a sector at 3:4 arrives, giving "1:2, 3:4"; adding 1:2 again leaves it unchanged.
            String dss = "";
            if(value instanceof Sector3){
                Sector3 ds = (Sector3) value;
                Object o0 = data.get("[SECTOR]");
                if(o0 instanceof String) dss += (String)o0;
                if(!dss.contains(ds.sectorX+":"+ds.sectorY)){
                    if(!dss.isEmpty()){
                        dss += ", ";
                    }
                    dss += ds.sectorX+":"+ds.sectorY;
                }
            }else Logger.getGlobal().info("e " + name + " 315");
            // A value that is not a Sector3 leaves dss empty, so the entry is left as it was.
            if(!dss.isEmpty())
                data.put("[SECTOR]", dss);
        }else data.put(key, value);
    }

    /**
     * Returns a new set of the CREATED_SHIPS entries not in ships, or all of them when ships is
     * null. A missing entry, or one that is not a Set, gives an empty set.
     */
    public static Set<Ship2> getCreatedShipsExcept(HashMap<String, Object> data, Set<Ship2> ships){
        Set<Ship2> mds = new HashSet<>();
        Object o0 = data.get("CREATED_SHIPS");
        if(o0 instanceof Set){
            for(Object o : (Set)o0){
                if(o instanceof Ship2 && (ships == null || !ships.contains(o)) )
                    mds.add((Ship2) o);
            }
        }
        return mds;
    }

    public static void clearCreatedShips(HashMap<String, Object> data){
        if(data.get("CREATED_SHIPS") != null)
            data.remove("CREATED_SHIPS");
    }

    public static String resolveText(String txt, Crewman2 c1, Crewman2 c2, Ship2 ss, Sector3 ds, HashMap<String, Object> data){
        if(txt == null) return null;
        // If data has no [INPUT] entry, the string concatenation inserts the text "null" in its
        // place.
        return GameConfig.resolveText(txt.replace("[INPUT]", ""+data.get("[INPUT]")), c1, c2, ss, ds);
    }

    /**
     * Passes c as both crewmen. A result that is not an integer makes parseInt throw.
     */
    protected int resolveInt(String txt, Crewman2 c, Ship2 os, Sector3 ds, HashMap<String, Object> data){
        if(txt == null) return 0;
        return Integer.parseInt(resolveText(txt, c, c, os, ds, data));
    }
}
