/*
 * Event condition that matches a sector when its type, looked up by sector coordinates, is one of
 * the configured types.
 */
package ship;

import java.util.ArrayList;
import tk.renvivex.spaceteamserver.GameConfig;

public class SectorTypePresent extends Condition4 {

    /**
     * Each sector_type property adds an entry, so several types can be listed.
     */
    public ArrayList<Integer> sectorTypes = new ArrayList<Integer>();

    public SectorTypePresent(){
        type = EventCondition.SECTOR_TYPE_PRESENT;
    }

    @Override
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("sector_type")){
            sectorTypes.add(Integer.parseInt(value));
        } else {
            super.setProperty(name, value);
        }
    }

    @Override
    public boolean isValid(){
        // A condition with no types is invalid.
        return !sectorTypes.isEmpty();
    }

    @Override
    public boolean matches(Sector3 sector){
        if (sector == null) return false;

        // The type comes from the coordinates through GameConfig, not from the sector object.
        int type = GameConfig.getSectorType(sector.sectorX, sector.sectorY);
        return sectorTypes.contains(type);
    }

    @Override
    public String serialize() {
        String turn = super. serialize();
        for (Integer rank : sectorTypes) {
            turn += "sector_type=" + rank + ";";
        }
        return turn;
    }
}
