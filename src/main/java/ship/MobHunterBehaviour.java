/*
 * Marks as targets the ships in the sector that carry a named mob. After the base collection, each
 * uncloaked ship is remembered if the name is its owner or crew, or if a crewman with that name
 * stands inside it. The TARGET parameter sets the name, and serialize and copyFields carry it
 * along.
 */
package ship;

import java.util.List;

public class MobHunterBehaviour extends TargetedOrder {
    
    /**
     * Empty by default; matching against crewmen inside a ship ignores case.
     */
    public String targetName = "";
    
    public MobHunterBehaviour() {
        super(true);
        aiType = AiType2.MOB_HUNTER;
    }

    @Override
    protected void serializeId() {
        super.serializeId();
        if (ship.sector == null) {
            return;
        }
        List<Ship2> otherShips = ship.sector.ships;
        // Walks the sector's ship list from the end; otherShips and ship.sector.ships refer to the
        // same list.
        for (int j = ship.sector.ships.size() - 1; j >= 0; j--) {
            Ship2 otherShip = otherShips.get(j);
            if (otherShip.cloaked) {
                continue;
            }
            if (!otherShip.isCrewOrOwner(targetName)) {
                // now we need to verify the mob on the other ship
                List<Crewman2> crew = ship.sector.getEntitiesIn(otherShip);
                for (Crewman2 c : crew) {
                    if (c.crewName.equalsIgnoreCase(targetName)) {
                        rememberShip(otherShip);
                        break;
                    }
                }
            } else {
                rememberShip(otherShip);
            }
        }
    }
    
    @Override
    public String serialize() {
        String data = super.serialize();
        data += ("TARGET=" + targetName + ";");
        return data;
    }
    
    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("TARGET")) {
            targetName = value;
        } else {
            super.setParameter(name, value);
        }
    }
    
    @Override
    public void copyFields(ConditionalOrder behaviour) {
        super.copyFields(behaviour);
        ((MobHunterBehaviour) behaviour).targetName = this.targetName;
    }
}
