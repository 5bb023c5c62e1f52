package ship;

import java.util.ArrayList;

import tk.renvivex.spaceteamserver.DataFiles;

public class SectorCoordsPresentCondition extends SystemCondition {

    public ArrayList<String> coordExpressions = new ArrayList<>();
    // resolved again on each evaluation
    public ArrayList<String> resolvedCoords = new ArrayList<>();

    public SectorCoordsPresentCondition() {
        conditionType = ConditionType.SECTOR_COORDS_PRESENT;
    }

    @Override
    public void setAttribute(String name, String value) {
        if (name.equalsIgnoreCase("coords")) {
            coordExpressions.add(value);
        } else {
            super.setAttribute(name, value);
        }
    }

    @Override
    public boolean isValid() {
        return !coordExpressions.isEmpty();
    }

    @Override
    public boolean matches(Sector owner, Vessel target, Mob crewman) {
        resolvedCoords.clear();
        Sector sector = null;
        if (owner != null) {
            sector = owner;
        } else if (target != null) {
            sector = target.controller;
        } else if (crewman != null) {
            sector = crewman.world;
        }
        for (String expression : coordExpressions) {
            resolvedCoords.add(DataFiles.resolveExpression(expression, crewman, crewman, target, sector));
        }
        return super.matches(sector, target, crewman);
    }
    
    @Override
    public boolean matches(Sector sector) {
        if (sector != null) {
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
        for (String coords : coordExpressions) {
            data += ("coords=" + coords + ";");
        }
        return data;
    }
}
