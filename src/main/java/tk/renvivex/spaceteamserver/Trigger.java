/*
 * Links a tile to a direction and reports, through check, whether the tile is activated by that
 * direction.
 */
package tk.renvivex.spaceteamserver;

import ship.Direction;
import ship.Tile;

public class Trigger {
    public Tile entity;
    public Direction target;

    public Trigger(Tile entity, Direction whenTrue) {
        this.entity = entity;
        this.target = whenTrue;
    }

    public boolean check() {
        return entity.isActivatedBy(target);
    }
}
