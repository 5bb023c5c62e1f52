package ship;

// Conditions on a ship: a crewman stands for the ship he is on.
public abstract class MissionCondition extends Check {

    /**
     * BaseEvent tests this condition once per ship of the event.
     */
    public MissionCondition() {
        forShips = true;
    }

    @Override
    public boolean test(Sector3 sector, Ship2 ship, Crewman2 crewman) {
        // A crewman stands for the ship from getCurrentRoom(). The sector is never used, so the
        // result is false without a ship.
        if (ship == null && crewman != null) {
            ship = crewman.getCurrentRoom();
        }
        return ship != null && matches(ship);
    }

    /**
     * Both return "key=value;" for setProperties, or nothing. For example, formatString("a","b")
     * gives "a=b;".
     */
    public String formatString(String key, String value) {
        return value != null ? key + "=" + value + ";" : "";
    }

    public String formatOptional(String key, int value, boolean present) {
        return present ? key + "=" + value + ";" : "";
    }
}
