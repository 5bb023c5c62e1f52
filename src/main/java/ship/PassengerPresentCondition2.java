/*
 * Checks whether a passenger entity is in the ship's sector, found by id or else by name, and can
 * also require it to be or not be crew or owner. test resolves the id and name texts against the
 * sector, ship and crewman, stores them in resolvedId and resolvedName, then defers to the
 * inherited test. matches reads only those resolved values, so while neither has been resolved it
 * returns false.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class PassengerPresentCondition2 extends MissionCondition {
    
    public String passengerId;
    
    public String passengerName;
    
    /**
     * -1 means no crew requirement; 1 requires the passenger to be crew, and any other
     * non-negative value requires that it not be crew. ownerState works the same way for
     * ownership.
     */
    public int crewState = -1;
    
    public int ownerState = -1;
    
    public String resolvedId;
    
    public String resolvedName;
    
    public PassengerPresentCondition2() {
        super();
        type = EventCondition.SHIP_PASSENGER_PRESENT;
    }
    
    @Override
    public boolean test(Sector3 sector, Ship2 ship, Crewman2 crewman) {
        resolvedId = GameConfig.resolveText(passengerId, crewman, crewman, ship, sector);
        resolvedName = GameConfig.resolveText(passengerName, crewman, crewman, ship, sector);
        return super.test(sector, ship, crewman);
    }
    
    
    @Override
    public boolean matches(Ship2 ship) {
        if (ship.sector == null) {
            return false;
        }
        Crewman2 m = null;
        // The id takes priority over the name; when neither resolves to a non-empty string the
        // condition fails.
        if (resolvedId != null && !resolvedId.isEmpty()) {
            m = (Crewman2)ship.sector.getEntitiesById(ship).get(resolvedId);
        }
        else if (resolvedName != null && !resolvedName.isEmpty()) {
            m = (Crewman2)ship.sector.getEntitiesByName(ship).get(resolvedName);
        }
        else {
            return false;
        }
        if (m == null) {
            return false;
        }
        if (crewState >= 0) {
            boolean isCrew = ship.hasCrewMember(m.crewName);
            // Parsed as (crewState == 1) != isCrew. Example: crewState 0 with a passenger who is
            // crew gives false != true, so the match fails.
            if (crewState == 1 != isCrew) {
                return false;
            }
        }
        if (ownerState >= 0) {
            boolean isOwner = ship.isOwner(m.crewName);
            if (ownerState == 1 != isOwner) {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public void setProperty(String key, String value) {
        if (key.equalsIgnoreCase("id")) {
            passengerId = value;
        }
        else if (key.equalsIgnoreCase("name")) {
            passengerName = value;
        }
        else if (key.equalsIgnoreCase("is_crew")) {
            crewState = Integer.parseInt(value);
        }
        else if (key.equalsIgnoreCase("is_owner")) {
            ownerState = Integer.parseInt(value);
        }
        else {
            super.setProperty(key, value);
        }
    }
    
    @Override
    public boolean isValid() {
        // Valid when either an id or a name is set; the state filters are optional.
        return ((passengerId != null && !passengerId.isEmpty() )|| (passengerName != null && !passengerName.isEmpty()) );
        
    }
    
    @Override
    public String serialize() {
        String s = super.serialize();
        s = s + formatString("id", passengerId);
        s = s + formatString("name", passengerName);
        s = s + formatOptional("is_crew", crewState, crewState >= 0);
        s = s + formatOptional("is_owner", ownerState, ownerState >= 0);
        return s;
    }
    
}
