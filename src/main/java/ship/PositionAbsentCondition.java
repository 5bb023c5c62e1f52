/*
 * Holds when the ship's position, truncated to integer coordinates, lies outside the area spanned
 * by the area_start and area_end point expressions.
 */
package ship;

import java.awt.Point;

import tk.renvivex.spaceteamserver.GameConfig;

public class PositionAbsentCondition extends MissionCondition {
    
    public String areaStart;
    public String areaEnd;
    
    public PositionAbsentCondition() {
        super();
        type = EventCondition.SHIP_POSITION_ABSENT;
    }
    
    @Override
    public boolean matches(Ship2 ship) {
        // Both corner strings are parsed again through GameConfig.parsePoint on every call, with
        // the ship and its sector as context. Example: a ship at 3.9, 2.1 is tested as point 3, 2.
        return !GameConfig.areaBetween(GameConfig.parsePoint(areaStart, null, null, ship, ship.sector),
                GameConfig.parsePoint(areaEnd, null, null, ship, ship.sector)).contains(new Point((int)ship.position.x, (int)ship.position.y));
    }
    
    @Override
    public void setProperty(String key, String value) {
        if (key.equalsIgnoreCase("area_start")) {
            areaStart = value;
        }
        else if (key.equalsIgnoreCase("area_end")) {
            areaEnd = value;
        }
        else {
            super.setProperty(key, value);
        }
    }
    
    @Override
    public boolean isValid() {
        // Both corners must be non-empty for the condition to be valid.
        return (areaStart != null && !areaStart.isEmpty() && areaEnd != null && !areaEnd.isEmpty());
    }
    
    @Override
    public String serialize() {
        String s = super.serialize();
        s = s + "area_start="+areaStart+";area_end="+areaEnd+";";
        return s;
    }
}
