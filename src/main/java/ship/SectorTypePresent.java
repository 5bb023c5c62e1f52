package ship;

import java.util.ArrayList;
import tk.renvivex.spaceteamserver.GameConfig;

public class SectorTypePresent extends SectorCheck {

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
    public boolean isConfigured(){
        return !sectorTypes.isEmpty();
    }

    @Override
    public boolean checkSector(Sector sector){
        if (sector == null) return false;

        int type = GameConfig.getSectorType(sector.sectorX, sector.sectorY);
        return sectorTypes.contains(type);
    }

    @Override
    public String toSpec() {
        String turn = super. toSpec();
        for (Integer rank : sectorTypes) {
            turn += "sector_type=" + rank + ";";
        }
        return turn;
    }
}
