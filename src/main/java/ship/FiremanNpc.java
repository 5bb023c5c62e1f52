package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the crewman to the nearest burning tile that no other fireman holds, and fights the fire
 * once it stands on one.
 */
public class FiremanNpc extends NavigatingNpc {
    public FiremanNpc() {
        super();
        aiType = AiType.NPC_FIREMAN;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null || ship.dying) {
            return false; // do nothing when dying
        }
        if (needsInit) {
            clearTarget();
            clearPath();
            needsInit = false;
        }
        Sector s = ship.world;
        Tile t = ship.tile;
        if (s == null || t == null) {
            return false; // nowhere to run
        }
        // On a ship that does not allow this crewman, the behaviour yields and other AIs get the
        // tick.
        if (t.getShip() != null && !t.getShip().isCrewAllowed(ship.name)) {
            return false; // billet!
        }
        Tile m;
        if (getTarget() != null) {
            m = ship.world.getTileAt(getTarget());
            // The target's tile must still be on a ship that allows this crewman. Otherwise the
            // path is dropped, and with it the path end that other firemen read as this one's
            // claim.
            if (m == null || m.getShip() == null || !m.getShip().isCrewAllowed(ship.name)) {
                abortPath();
            }
        }
        // Fire under the crewman's own tile takes priority over walking. stopAi comes first so
        // that fighting becomes the current AI.
        if (ship.tile.isOnFire()) {
            ship.stopAi();
            ship.startFighting();
            return true; // in combat; finish other ai
        }
        // An existing path is walked before any new search, so the search only runs once the path
        // is used up.
        if (super.isSatisfied()) {
            return true; // pathing to position; task in progress
        }
        return sendPathToShip();
    }

    /**
     * Clears the current path, then finds the shortest path to a burning
     * tile on the current ship if the crew is allowed there, or else on the
     * nearest alternative ship.
     */
    private boolean sendPathToShip() {
        clearPath();
        if (ship == null) {
            return false; // no ship; skip processing
        }
        Sector s = ship.world;
        Tile t = ship.tile;
        if (s == null || t == null) {
            return false; // nowhere to run
        }
        Ship u;
        if (ship.tile.getShip() != null && ship.tile.getShip().isCrewAllowed(ship.name)) {
            // my ship or one I can rest on
            u = ship.tile.getShip();
        } else {
            // nearest alternative
            u = findNearestPlanet();
            if (u == null) {
                return false;
            }
        }
        List fires = new ArrayList();
        if (u != null) {
            fires = s.getEntitiesIn(u);
        }
        // The grid is read as rectangular: every row is taken to be as long as the first.
        for (int i = 0; i < u.cells.length; i++) {
            for (int j = 0; j < u.cells[0].length; j++) {
                Tile n = u.cells[i][j];
                // isTileClaimed returns true when the tile is burning and free to take.
                if (!isTileClaimed(n, fires)) {
                    continue;
                }
                // claimed tile is free to target; move there
                ArrayList path = new PathRequest(s, ship, t, n,
                        n.getCenter(), false).computePath();
                // Only a strictly shorter path replaces the current one, so on equal lengths the
                // first tile found is kept.
                if (path != null &&
                        (getPath().isEmpty() || getPath().size() > path.size())) {
                    followPath(path);
                }
            }
        }
        // we're working away on the path; check if it is empty
        return !getPath().isEmpty();
    }

    /**
     * Returns true if the given tile is on fire, and not already claimed
     * by another fireman as a target, or currently occupied. Also returns
     * false if the tile is not on fire.
     */
    private boolean isTileClaimed(Tile t, List<Crewman> fires) {
        if (!t.isOnFire()) {
            return false; // can't take a non-burning tile
        }
        for (Crewman cr : fires) {
            if (cr == this.ship || cr.isInactive() || !(cr instanceof Mob)) {
                continue;
            }
            // check for occupied tiles or path goals
            for (NpcBehavior ai : cr.findAisByType(AiType.NPC_FIREMAN)) {
                if (!(ai instanceof FiremanNpc)) {
                    continue;
                }
                FiremanNpc ff = ((FiremanNpc) ai);
                // This check sits inside the fireman-AI loop, so a crewman standing on the tile
                // only blocks it if that crewman has a fireman AI.
                if (cr.tile == t) {
                    return false; // tile has someone on it
                }
                if (ff.ship != null && ff.getPath() != null &&
                        !ff.getPath().isEmpty()) {
                    // The last point of another fireman's path is its claim on that tile.
                    Point p = ff.getPath().get(ff.getPath().size() - 1);
                    if (p.x == t.x && p.y == t.y) {
                        return false; // tile is already claimed
                    }
                }
            }
        }
        // no one is there; claim the tile
        return true;
    }
}
