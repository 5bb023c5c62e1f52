/*
 * Sets a server variable from a configured name and value when the inherited conditions hold. Both
 * strings first get list placeholders filled from the sector, crew and ships, then pass through
 * resolveText with a single-crewman or single-ship context. The value is optionally evaluated as
 * an expression before DataFiles.setVariable stores it, and the inherited execute runs afterwards.
 */
package ship;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.DataFiles;

public class VariableEvent extends ScriptEvent {

  public String varName;
  public String varValue;
  public boolean valueExpr;

  public VariableEvent() {
    super();
    this.type = EventType.SERVER_VARIABLE;
  }

  @Override
  public HashMap<String, Object> execute(Sector sector, List<Ship> ships, List<Crewman> crew, HashMap<String, Object> params) {

    if (conditionsMet(sector, ships, crew)) {
      // varName and varValue must both be set, since contains is called on them without a null
      // check.
      String varName = this.varName;
      String varVal = this.varValue;
      // [SECTOR] becomes the current sector's "x:y"; with no sector, the token is left for
      // resolveText.
      if (varName.contains("[SECTOR]") && sector != null) {
        varName = varName.replace("[SECTOR]", sector.sectorX+":"+sector.sectorY);
      }
      if (varVal.contains("[SECTOR]") && sector != null) {
        varVal = varVal.replace("[SECTOR]", sector.sectorX+":"+sector.sectorY);
      }
      // Crew tokens expand to every crewman, separated by spaces, so crewmen named x and y make
      // [MOB_NAME] read "x y". [PLAYER_NAME] and [NPC_NAME] expand to the same list.
      if (crew != null && !crew.isEmpty()) {
        if (varName.contains("[MOB_NAME]") || varName.contains("[PLAYER_NAME]") || varName.contains("[NPC_NAME]")) {
          String nameL = this.getMobNames(crew);
          varName = varName.replace("[MOB_NAME]", nameL).replace("[PLAYER_NAME]", nameL).replace("[NPC_NAME]", nameL);
        }
        if (varName.contains("[MOB_ID]")) {
          varName = varName.replace("[MOB_ID]", this.getMobIds(crew));
        }
        if (varName.contains("[MOB_POS]")) {
          varName = varName.replace("[MOB_POS]", this.getMobPositions(crew));
        }
        if (varVal.contains("[MOB_NAME]") || varVal.contains("[PLAYER_NAME]") || varVal.contains("[NPC_NAME]")) {
          String nameL = this.getMobNames(crew);
          varVal = varVal.replace("[MOB_NAME]", nameL).replace("[PLAYER_NAME]", nameL).replace("[NPC_NAME]", nameL);
        }
        if (varVal.contains("[MOB_ID]")) {
          varVal = varVal.replace("[MOB_ID]", this.getMobIds(crew));
        }
        if (varVal.contains("[MOB_POS]")) {
          varVal = varVal.replace("[MOB_POS]", this.getMobPositions(crew));
        }
      }
      if (ships != null && !ships.isEmpty()) {
        if (varName.contains("[SHIP_NAME]")) {
          varName = varName.replace("[SHIP_NAME]", this.getShipNames(ships));
        }
        if (varName.contains("[SHIP_POS]")) {
          varName = varName.replace("[SHIP_POS]", this.getShipPositions(ships));
        }
        if (varName.contains("[SHIP_ID]")) {
          varName = varName.replace("[SHIP_ID]", this.getShipIds(ships));
        }
        if (varVal.contains("[SHIP_NAME]")) {
          varVal = varVal.replace("[SHIP_NAME]", this.getShipNames(ships));
        }
        if (varVal.contains("[SHIP_POS]")) {
          varVal = varVal.replace("[SHIP_POS]", this.getShipPositions(ships));
        }
        if (varVal.contains("[SHIP_ID]")) {
          varVal = varVal.replace("[SHIP_ID]", this.getShipIds(ships));
        }
      }
      // resolveText gets a context object only when exactly one crewman or ship is given;
      // otherwise null is passed.
      Crewman mob = null;
      if (crew != null && crew.size() == 1) {
        mob = crew.get(0);
      }
      Ship shp = null;
      if (ships != null && ships.size() == 1) {
        shp = ships.get(0);
      }
      varName = resolveText(varName, mob, mob, shp, sector, params);
      varVal = resolveText(varVal, mob, mob, shp, sector, params);
      // With value_expr on, the resolved text is replaced by the string form of its evaluated
      // result.
      if (this.valueExpr) {
        varVal = ""+DataFiles.evaluate(varVal);
      }
      DataFiles.setVariable(varName, varVal);
      // In debug mode the stored value is read back and logged.
      if (DataFiles.isDebug()) {
        Logger.getGlobal().info("VAR("+varName+") = "+DataFiles.getVariable(varName));
      }
      super.execute(sector, ships, crew, params); 
    }
    return params;
  }

  private String getMobIds(List<Crewman> targets) {
    String ids = "";
    for (Crewman c : targets) {
      ids += c.id + " ";
    }
    return ids.trim();
  }

  /**
   * Each entry is its coordinates joined by ":", with entries separated by spaces; coordinates 3,4
   * and 5,6 give "3:4 5:6", and an empty list gives an empty string.
   */
  private String getMobPositions(List<Crewman> targets) {
    String ids = "";
    for (Crewman c : targets) {
      ids += DataFiles.join(c.pos.getCoordinates(), ":") + " ";
    }
    return ids.trim();
  }

  private String getMobNames(List<Crewman> targets) {
    String ids = "";
    for (Crewman c : targets) {
      ids += c.name + " ";
    }
    return ids.trim();
  }

  private String getShipIds(List<Ship> targets) {
    String ids = "";
    for (Ship c : targets) {
      ids += c.id + " ";
    }
    return ids.trim();
  }

  private String getShipNames(List<Ship> targets) {
    String ids = "";
    for (Ship c : targets) {
      ids += c.name + " ";
    }
    return ids.trim();
  }

  private String getShipPositions(List<Ship> targets) {
    String ids = "";
    for (Ship c : targets) {
      ids += DataFiles.join(c.pos.getCoordinates(), ":") + " ";
    }
    return ids.trim();
  }

  @Override
  public void setParameter(String k, String v) {
    // value_expr is true only for "1" or "true" in any case; other keys go to the superclass.
    if (k.equalsIgnoreCase("var_name")) {
      this.varName = v;
    } else if (k.equalsIgnoreCase("var_value")) {
      this.varValue = v;
    } else if (k.equalsIgnoreCase("value_expr")) {
      this.valueExpr = ("1".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v));
    } else {
      super.setParameter(k, v);
    }
  }
}
