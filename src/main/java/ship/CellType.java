/*
 * Kinds of grid cell; each code equals its declaration position, from 0 to 8.
 */
package ship;

public enum CellType {
    SPACE(0),
    BLOCKED(1),
    SHIP_CELL(2),
    SHIP_BRIDGE_CELL(3),
    SHIP_ENERGY_CELL(4),
    SHIP_ENGINES_CELL(5),
    SHIP_HYPERDRIVE_CELL(6),
    SHIP_PILOTING_CELL(7),
    SHIP_WEAPONS_CELL(8);
    public int code;
    CellType(int code){
        this.code = code;
    }
}
