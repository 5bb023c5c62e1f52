/*
 * Kinds of ship system, each with a numeric id and a SystemCategory. The ids run from 0 to 25 in
 * declaration order, so each id equals the constant's position in the list. The HIDDEN entries
 * include the shops, SHIPYARD, REPAIR and the drone, laser-defense and mind-control systems.
 * SystemCategory.random never returns HIDDEN, so a pick by random category never lands on these.
 */
package ship;

public enum SystemType {

    OTHER (0, SystemCategory.HIDDEN),
    UNKNOWN(1, SystemCategory.HIDDEN),
    CAPACITOR(2, SystemCategory.AUX),
    REACTOR(3, SystemCategory.MAIN),
    ENGINES(4, SystemCategory.MAIN),
    HYPERDRIVE(5, SystemCategory.MAIN),
    PILOTING(6, SystemCategory.MAIN),
    SHIELDS(7, SystemCategory.MAIN),
    MEDICAL(8, SystemCategory.AUX),
    DOOR_CONTROL(9, SystemCategory.AUX),
    DRONE_CONTROL(10, SystemCategory.HIDDEN),
    LASER_DEFENSE(11, SystemCategory.HIDDEN),
    LASER_WEAPONS(12, SystemCategory.WEAPONS),
    MISSILE_WEAPONS(13, SystemCategory.WEAPONS),
    SHIPYARD(14, SystemCategory.HIDDEN),
    SENSORS(15, SystemCategory.AUX),
    WEAPONS_CONTROL(16, SystemCategory.AUX),
    OXYGEN(17, SystemCategory.AUX),
    REPAIR(18, SystemCategory.HIDDEN),
    BEAM_WEAPONS(19, SystemCategory.WEAPONS),
    TELEPORT (20, SystemCategory.MAIN),
    MIND_CONTROL(21, SystemCategory.HIDDEN),
    CLOAKING(22, SystemCategory.AUX),
    CONSUMABLES_SHOP(23, SystemCategory.HIDDEN),
    SYSTEMS_SHOP(24, SystemCategory.HIDDEN),
    SHIPS_SHOP(25, SystemCategory.HIDDEN),
    ;

    public int id;
    public SystemCategory category;

    SystemType(int id, SystemCategory category){
        this.id = id;
        this.category = category;
    }
}
