/*
 * Matches when the current sector's coordinates equal any of several configured expressions. test
 * resolves each expression into resolvedCoords and takes the sector from the owner, else the
 * target's sector, else the crewman's map. It then passes that sector to the base test. matches
 * reads the list that test just filled, so test has to run first.
 */
package ship;

import java.util.ArrayList;

import tk.renvivex.spaceteamserver.GameConfig;

public class SectorCoordsPresentCondition extends Condition4 {

    public ArrayList<String> coordExpressions = new ArrayList<>();
    // resolved again on each evaluation
    public ArrayList<String> resolvedCoords = new ArrayList<>();

    public SectorCoordsPresentCondition() {
        type = EventCondition.SECTOR_COORDS_PRESENT;
    }

    @Override
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("coords")) {
            coordExpressions.add(value);
        } else {
            super.setProperty(name, value);
        }
    }

    @Override
    public boolean isValid() {
        return !coordExpressions.isEmpty();
    }

    @Override
    public boolean test(Sector3 owner, Ship2 target, Crewman2 crewman) {
        // Cleared on every call so that coordinates resolved for an earlier sector do not linger.
        resolvedCoords.clear();
        Sector3 sector = null;
        if (owner != null) {
            sector = owner;
        } else if (target != null) {
            sector = target.sector;
        } else if (crewman != null) {
            sector = crewman.map;
        }
        for (String expression : coordExpressions) {
            resolvedCoords.add(GameConfig.resolveText(expression, crewman, crewman, target, sector));
        }
        return super.test(sector, target, crewman);
    }
    
    @Override
    public boolean matches(Sector3 sector) {
        if (sector != null) {
            // Coordinates are compared as X:Y text, ignoring case: sector (3,7) matches a resolved
            // 3:7 but not 3, 7.
            String currentSectorCoords = sector.sectorX + ":" + sector.sectorY;
            for (String coords : resolvedCoords) {
                if (currentSectorCoords.equalsIgnoreCase(coords)) {
                   return true; 
                }
            }
        }
        return false;
    }

    @Override
    public String serialize() {
        String data = super.serialize();
        // Writes the unresolved expressions, one coords entry each, so setProperty can rebuild the
        // list on reload.
        for (String coords : coordExpressions) {
            data += ("coords=" + coords + ";");
        }
        return data;
    }
}
