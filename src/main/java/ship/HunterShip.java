/*
 * EnemyShooter condition that also holds a target name. When it sets up its id parameters, it
 * marks as allies every uncloaked ship in the sector whose name matches that resolved name. The
 * name is saved as TARGET and carried over by copyTo.
 */
package ship;

import java.util.List;

import tk.renvivex.spaceteamserver.DataFiles;

public class HunterShip extends EnemyShooter {
    public String targetName = "";

    @SuppressWarnings("this-escape")
    public HunterShip() {
        super(true);
        aiType = AiType.SHIP_HUNTER;
    }

    @Override
    protected void aiIdParam() {
        super.aiIdParam();
        if (ship.controller == null) return;
        // The name match ignores case, and markAlly adds each matching ship's id to the ally set.
        String toFind = DataFiles.resolveName(targetName, null, null, ship, ship.controller);
        List<Ship> shipList = ship.controller.ships;
        for (int i = shipList.size() - 1; i >= 0; i--) {
            Ship candidate = shipList.get(i);
            if (candidate.cloaking) continue;
            if (!candidate.name.equalsIgnoreCase(toFind)) continue;
            markAlly(candidate);
        }
    }

    @Override
    public String serialize() {
        String out = super.serialize();
        out += "TARGET="+targetName+";";
        return out;
    }

    @Override
    public void setParameter(String key, String value) {
        if (key.equalsIgnoreCase("TARGET")) {
            targetName = value;
        } else {
            super.setParameter(key,value);
        }
    }

    @Override
    public void copyTo(Condition3 newStats) {
        super.copyTo(newStats);
        ((HunterShip) newStats).targetName = targetName;
    }
    
}
