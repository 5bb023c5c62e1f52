/*
 * EnemyShooter that always checks isEnabled. On top of the attacker allies, it marks as ally any
 * uncloaked ship whose crew or owner is the target name, or that carries a crewman with that name,
 * compared without case. The target name comes from the TARGET property and is serialized and
 * copied with the AI.
 */
package ship;

import java.util.List;

public class MobHunter extends EnemyShooter {

    /**
     * An empty name matches only what isCrewOrOwner and equalsIgnoreCase accept for the empty
     * string.
     */
    public String target = "";

    public MobHunter(){
        super(true);
        aiType = AiType.MOB_HUNTER;
    }

    @Override
    protected void updateAllies() {
        super.updateAllies();

        if (ship.controller == null) return;

        List<Ship> ships = ship.controller.ships;
        for (int i = ships.size() - 1; i >= 0; i--){
            Ship other = ships.get(i);
            if (other.cloaking) continue;
            // A ship matched here skips the crew scan.
            if (other.isCrewOrOwner(target)) {
                markAlly(other);
                continue;
            }
            List<Crewman> crew = ship.controller.getCrewOnShip(other);
            for (Crewman crewman : crew){
                if (crewman.name.equalsIgnoreCase(target)){
                    markAlly(other);
                    // One match is enough, so the scan stops for this ship.
                    break;
                }
            }
        }
    }

    @Override
    public String serialize() {
        return super.serialize() + "TARGET=" + target + ";";
    }

    @Override
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("TARGET")) {
            target = value;
        } else {
            super.setProperty(name, value);
        }
    }

    @Override
    public void copyTo(ShipAi ai) {
        super.copyTo(ai);

        ((MobHunter)ai).target = target;
    }
}
