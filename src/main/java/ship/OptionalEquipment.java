/*
 * Fits systems onto a ship in three phases of apply: mandatory rules, then a level budget split
 * between one shield and a chain of random fighters, then optional rules up to a cap. Placement
 * works on the map from ship.getCellGroups, keyed by footprint "width:height" and listing free
 * anchor points; tryPlace removes a point whenever addSystem succeeds. Names, level expressions
 * and the cap come from setAttribute before apply.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.DataFiles;

public class OptionalEquipment {

  private ArrayList<String> randomWeapons = new ArrayList<String>();
  private ArrayList<String> randomShields = new ArrayList<String>();

  private ArrayList<CrewSpawnRule> optionals = new ArrayList<CrewSpawnRule>();
  private ArrayList<CrewSpawnRule> optionalsList = new ArrayList<CrewSpawnRule>();
  /**
   * Caps placements in a group; it stays 0 when never set, which stops optional rules entirely.
   */
  private int maxOptionals;

  private String shipLevelMin;
  private String shipLevelMax;

  private static final int MAX_ATTEMPTS = 3;

  public void apply(Ship ship, Sector sector, HashMap<String, Object> params) {
    // mandatory modules
    this.placeGroup(ship, this.optionals);
    // config shields and weapons
    int levelMin = 0;
    int levelMax = 0;
    // Each bound is evaluated as "(expr).toFixed(0)". If the result does not parse as an int, it
    // is logged and the bound stays 0. A missing maximum reuses the minimum expression.
    String valm = "("+ScriptEvent.resolveText(this.shipLevelMin, null, null, ship, sector, params) +").toFixed(0)";
    valm = DataFiles.evaluate(valm);
    try {
      levelMin = Integer.parseInt(valm);
    } catch (Exception exc) {
      Logger.getGlobal().info("Unable to express "+valm);
    }
    String levelMaxExpr = this.shipLevelMax != null ? this.shipLevelMax : this.shipLevelMin;
    valm = "("+ScriptEvent.resolveText(levelMaxExpr, null, null, ship, sector, params) +").toFixed(0)";
    valm = DataFiles.evaluate(valm);
    try {
      levelMax = Integer.parseInt(valm);
    } catch (Exception exc) {
      Logger.getGlobal().info("Unable to express "+valm);
    }
    // The budget is reduced by the shield strength already fitted and floored at 0, so a ship
    // already at the maximum gets no shield or fighters here.
    int shipLevel = DataFiles.randomRange(Math.max(0, levelMin - ship.totalShieldStrength),
        Math.max(0, levelMax - ship.totalShieldStrength));
    if (shipLevel > 0) {
      int shieldLevelGoal = 0;
      // Only a ship with no shield capacity and a budget above 1 reserves half for a shield.
      // Example: budget 5 gives goal 2 and 3 credits; shield levels 2, 1 and 0 are tried in turn,
      // and each failure above 0 returns a credit, so total failure leaves 5 for fighters. With
      // goal 0, a level-0 shield is still tried once.
      if (ship.maxShields == 0 && shipLevel > 1) {
        shieldLevelGoal = shipLevel / 2;
      }
      int newLevel = shipLevel - shieldLevelGoal;
      for (int i = shieldLevelGoal; i >= 0; i--) {
        List<ShipSystem> list = this.findWeapons(i);
        if (tryPlaceAny(list, ship)) {
          break;
        }
        if (i > 0) newLevel++;
      }
      this.placeOptional(ship, newLevel, ship.getCellGroups());
    }
    // optional modules
    this.placeGroup(ship, this.optionalsList); 
  }

  /**
   * Places one random affordable fighter that fits a free footprint and recurses with the
   * remaining credits. Because costs must be positive, credits strictly fall and the chain ends
   * when nothing fits or a placement fails.
   */
  private void placeOptional(Ship ship, int credits, HashMap<String, List<Point>> cellGroups) {
    if (credits <= 0) {
      return;
    }     
    List<ShipSystem> list = this.findAffordableWeapons(credits, cellGroups.keySet());
    ShipSystem weapon = null;
    if (!list.isEmpty()) {
      if (list.size() > 1) {
        Random rand = new Random();
        weapon = list.get(rand.nextInt(list.size()));
      } else {
        weapon = list.get(0);
      }
    } 
    boolean placed = false;
    if (weapon instanceof Fighter) {
      placed = this.tryPlace(weapon, ship, cellGroups);
      if (placed) {
        Fighter fig = (Fighter) weapon;
        // recalculate
        this.placeOptional(ship, credits - fig.cost, cellGroups);
      }
    }
  }

  /**
   * Collects Shield systems named in randomShields whose level equals the argument exactly.
   */
  private List<ShipSystem> findWeapons(int level) {
    List<ShipSystem> list = new ArrayList<ShipSystem>();
    // search for shields
    for (String s : randomShields) {
      ShipSystem sys = DataFiles.getSystem(s);
      if (sys != null && sys instanceof Shield) {
        Shield shield = (Shield) sys;
        if (shield.level == level) {
          list.add(sys);
        }
      }
    }
    return list;
  }

  private List<ShipSystem> findAffordableWeapons(int credits, Set<String> cellSlots) {
    List<ShipSystem> list = new ArrayList<ShipSystem>();
    // search for weapons
    for (String s : randomWeapons) {
      ShipSystem sys = DataFiles.getSystem(s);
      if (sys != null && sys instanceof Fighter) {
        // Only the unrotated footprint is matched against the free slot keys here.
        if (cellSlots.contains(sys.width+":"+sys.height)) {
          Fighter shield = (Fighter) sys;
          if (shield.cost <= credits && shield.cost > 0) {
            list.add(sys);
          }
        }
      }
    }
    return list;
  }

  /**
   * Up to MAX_ATTEMPTS random picks, possibly of the same system, then an in-order pass; all of
   * them share one cell map, so used slots stay used.
   */
  public static boolean tryPlaceAny(List<ShipSystem> sl, Ship ship) {
    boolean placed = false;
    if (sl.isEmpty()) {
      return placed;
    }
    HashMap<String, List<Point>> cellGroups = ship.getCellGroups();
    for (int i = 0; i < MAX_ATTEMPTS; i++) {
      ShipSystem sysTmp = null;
      if (sl.size() > 1) {
        Random rand = new Random();
        sysTmp = sl.get(rand.nextInt(sl.size()));
      } else {
        sysTmp = sl.get(0);
      }
      if (sysTmp != null) {
        placed = tryPlace(sysTmp, ship, cellGroups);
      }
      if (placed) {
        break;
      }
    }
    if (!placed) {
      for (int i = 0; i < sl.size(); i++) {
        ShipSystem sys = sl.get(i);
        if (sys != null) {
          placed = tryPlace(sys, ship, cellGroups);
        }
        if (placed) {
          break;
        }
      }
    }
    return placed;
  }

  private void placeGroup(Ship ship, ArrayList<CrewSpawnRule> group) {
    int modulesPlaces = 0;
    for (CrewSpawnRule rule : group) {
      // Mandatory rules are always tried. A non-mandatory rule is tried only while fewer than
      // maxOptionals were placed, and the first rule past the cap ends the loop. Rules whose type
      // is already fitted place nothing.
      if (rule.mandatory || modulesPlaces < this.maxOptionals) {
        boolean placed = false;
        if (!rule.models.isEmpty()) {
          ShipSystem s = ship.getSystemByCode(rule.type);
          if (s == null) {
            // find free destination
            placed = OptionalEquipment.tryPlaceAny(DataFiles.getSystems(rule.models), ship);
          }
        }
        if (placed) {
          modulesPlaces++;
        }
      } else {
        break;
      }
    }
  }

  public static boolean tryPlace(ShipSystem sysTmp, Ship ship, HashMap<String, List<Point>> cellGroups) {
    boolean placed = false;
    String key = sysTmp.width + ":" + sysTmp.height;
    List<Point> cells = cellGroups.get( key );
    // no free slot in this orientation: try the rotated one
    if ((cells == null || cells.isEmpty()) && (sysTmp.width + sysTmp.height == 3)) {
      key = sysTmp.height + ":" + sysTmp.width;
      cells = cellGroups.get( key );
      sysTmp.rotate();
    }
    if (cells == null || cells.isEmpty()) {
      return placed;
    }
    Point pt = null;
    if (cells.size() > 1) {
      Random rand = new Random();
      pt = cells.get(rand.nextInt(cells.size()));
    } else {
      pt = cells.get(0);
    }
    boolean added = ship.addSystem(sysTmp, pt.x, pt.y);
    if (added) {
      placed = true;
      // Removes the used anchor, or the whole key when it was the last, so later calls sharing
      // this map will not reuse it.
      if (cells.size() > 1) {
        cells.remove(pt);
        cellGroups.put(key, cells);
      } else {
        cellGroups.remove(key);
      }
    }
    return placed;
  }

  public void addOptional(CrewSpawnRule rule) {
    if (rule.mandatory) {
      this.optionals.add(rule);
    } else {
      this.optionalsList.add(rule);
    }
  }

  /**
   * Unrecognised keys are ignored; weapon and shield keys append, so each may be given repeatedly.
   */
  public void setAttribute(String k, String v) {
    if (k.equalsIgnoreCase("ship_level_min")) {
      this.shipLevelMin = v;
    } else if (k.equalsIgnoreCase("ship_level_max")) {
      this.shipLevelMax = v;
    } else if (k.equalsIgnoreCase("max_optionals")) {
      this.maxOptionals = Integer.parseInt(v);
    } else if (k.equalsIgnoreCase("random_weapon")) {
      this.randomWeapons.add(v);
    } else if (k.equalsIgnoreCase("random_sheld")) {
      this.randomShields.add(v);
    }
  }
}
