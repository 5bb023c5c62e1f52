/*
 * Targets ships tied to one race. After the base collection, each uncloaked ship in the sector is
 * remembered if its blueprint is the target race, or if any crewman inside it has that race as its
 * stats. TARGET is parsed through GameConfig.parseRace and written back in the race's string form.
 */
package ship;

import java.util.List;

import tk.renvivex.spaceteamserver.GameConfig;

public class RaceHunterBehaviour extends TargetedOrder {

    public Race targetRace;

    public RaceHunterBehaviour() {
        super(true);
        aiType = AiType2.RACE_HUNTER;
    }

    @Override
    protected void serializeId() {
        super.serializeId();
        if (ship.sector == null) {
            return;
        }
        List<Ship2> otherShips = ship.sector.ships;
        for (int j = ship.sector.ships.size() - 1; j >= 0; j--) {
            Ship2 otherShip = otherShips.get(j);
            if (otherShip.cloaked) {
                continue;
            }
            // Blueprint and stats are compared with ==, so a match needs the very same Race
            // instance.
            if (otherShip.blueprint == targetRace || hasRaceTarget(otherShip)) {
                rememberShip(otherShip);
            }
        }
    }

    private boolean hasRaceTarget(Ship2 otherShip) {
        // Lists entities through the other ship's own sector; a ship with no sector can never
        // match through its crew.
        if (otherShip.sector != null) {
            List<Crewman2> crew = otherShip.sector.getEntitiesIn(otherShip);
            for (Crewman2 c : crew) {
                if (c.getStats() == targetRace) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String serialize() {
        String data = super.serialize();
        // String concatenation writes a null race as TARGET=null.
        data += ("TARGET=" + targetRace + ";");
        return data;
    }

    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("TARGET")) {
            targetRace = GameConfig.parseRace(value);
        } else {
            super.setParameter(name, value);
        }
    }

    @Override
    public void copyFields(ConditionalOrder behaviour) {
        super.copyFields(behaviour);
        ((RaceHunterBehaviour) behaviour).targetRace = this.targetRace;
    }

}
