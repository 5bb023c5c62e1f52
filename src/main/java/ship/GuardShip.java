/*
 * AI condition that fights like EnemyShooter while escorting one ship, which it first finds by
 * resolved name and then remembers by id. On each run it picks the guarded ship if none is set;
 * otherwise it follows that ship across sectors. It copies a jump the guarded ship has just begun,
 * and when the ship is missing it jumps toward the last known sector, reading jump trails when
 * needed. The last known sector is kept as "x:y" text in the SectorFinder's targetName, which is
 * serialized as LKL and carried over by copyTo.
 */
package ship;

import java.awt.Point;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.DataFiles;

public class GuardShip extends EnemyShooter {
    public String guardName = "";
    /**
     * Empty until updateGuard picks a ship. Once it is set, lookups use this id, and guardName is
     * used again only for matching jump trails.
     */
    public String guardId = "";
    /**
     * Used here only to hold the last known sector text; its host is kept in step with this
     * condition's host in setHost.
     */
    private SectorFinder finder = new SectorFinder();

    public GuardShip() {
        aiType = AiType.SHIP_GUARD;
    }

    @Override
    public void setHost(FrameContext host) {
        super.setHost(host);
        finder.setHost(host);
    }

    @Override
    public String serialize() {
        String out = super.serialize();
        out += "GNAME="+guardName+";GID="+guardId+";";
        // LKL is written only when a last known sector exists, so a null value is never saved as
        // text.
        if (finder.targetName != null){
            out += "LKL="+finder.targetName+";";
        }
        return out;
    }

    @Override
    public void setParameter(String key, String value) {
        if (key.equalsIgnoreCase("GNAME")) {
            guardName = value;
        } else if (key.equalsIgnoreCase("GID")){
            guardId = value;
        } else if (key.equalsIgnoreCase("LKL")) {
            finder.targetName = value;//sectorCoords in text form (x:y)
        } else {
            super.setParameter(key,value);
        }
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null) return false;
        if (ship.controller == null) return false;
        if (!canRun()) return false;
        // The inherited shooter logic runs first and the guard movement after it; the result is
        // always false.
        super.isSatisfied();
        updateGuard();
        return false; 
    }

    private void updateGuard() {
        // When several ships match the resolved name, one is picked at random and its id is kept
        // for later runs; when none match, the next run tries again.
        if (guardId.isEmpty()) {
            String toFind = DataFiles.resolveName(guardName, null, null, ship, ship.controller);
            List<Ship> foundShips = findShipsByName(toFind);
            if (foundShips == null) return;
            if (foundShips.isEmpty()) return;
            int index = 0;
            if (foundShips.size() > 1) {
                Random rand = new Random();
                index = rand.nextInt(foundShips.size());
            }
            guardId = foundShips.get(index).id;
        } else {
            Ship found = this.findShip(this.guardId);
            if (found == null) {
                //work towards where we last saw the thing
                moveToLastKnown();
                return;
            } else {
                updateGroupOf(found);
            }
            
            // Following starts only while the guarded ship's jump timer is below half the prep
            // time, for example under 50 with a prep time of 100, and only if this ship is not
            // already jumping to the same sector. If it cannot jump there, that destination
            // becomes the last known sector.
            if (found.jumpPending) {
                int prepTime = DataFiles.getJumpPrepTime();
                if (found.jumpPrepTimer < prepTime / 2) {
                    if (!ship.jumpPending || ship.jumpX != found.jumpX || ship.jumpY != found.jumpY ) {
                        if (ship.canJumpTo(found.jumpX, found.jumpY)) {
                            ship.beginJump(found.jumpX, found.jumpY);
                        } else {
                            this.finder.targetName = found.jumpX + ":" + found.jumpY;
                        }
                    }
                }
            }
        }
    }

    private void moveToLastKnown() {
        //repeatedly jump to find ship
        if (ship.jumpPending) return;
        // Nothing happens while a jump is under way or when the ship has no hyperdrive.
        if (!ship.hasHyperdrive) return;
        Point lastKnown = DataFiles.resolvePoint(finder.targetName, null, null, ship, ship.controller);
        // With no readable last known sector, or one equal to the current sector, the sector's
        // jump trails are searched instead and any jump waits for a later run.
        if (lastKnown == null || (lastKnown.x == ship.controller.sectorX && lastKnown.y == ship.controller.sectorY)) {
            //look up the guarded ship in the sector's jump trails
            findLastKnown();
            return;
        }
        if (ship.canJumpTo(lastKnown.x, lastKnown.y)) {
            ship.beginJump(lastKnown.x, lastKnown.y);
        } else {
            //prep for jump
            if (ship.hyperdriveEnergy < ship.maxHyperdriveEnergy) {
                // While hyperdrive energy is below its maximum, each run adds one hyperdrive
                // charge (capped at the maximum charge) and waits. Only with full energy does it
                // move on to a jump toward a nearby point.
                if (ship.hyperdriveCharge < ship.maxHyperdriveCharge) {
                    ship.changeHyperdriveCharge(1);
                }
                return;
            }
            //place on a border until we can jump
            moveTowardsTarget();
            onArrive(lastKnown);
        }
    }

    private void findLastKnown() {
        if (ship.controller == null) return;
        // Takes the first trail record whose id matches the resolved guard name, ignoring case,
        // and stores its position as x:y.
        for (int i = 0; i < ship.controller.jumpTrails.size(); i++) {
            ShipRecord record = ship.controller.jumpTrails.get(i);
            boolean isMatch = record.id.equalsIgnoreCase(DataFiles.resolveName(guardName, null, null, ship, ship.controller));
            if (!isMatch) continue;
            finder.targetName = record.position.x + ":" + record.position.y;
            return;
        }
    }

    private void moveTowardsTarget() {
        Point lastKnown = DataFiles.resolvePoint(finder.targetName, null, null, ship, ship.controller);
        // Jumps to the point near the last known sector that findNearbyPoint returns, unless no
        // point is found or it is the current sector.
        Point toJump = DataFiles.findNearbyPoint(ship,lastKnown);
        if (toJump == null) return;
        if (toJump.x == ship.controller.sectorX && toJump.y == ship.controller.sectorY) return;
        if (ship.canJumpTo(toJump.x, toJump.y)) {
            ship.beginJump(toJump.x, toJump.y);
        }
    }

    private void onArrive(Point lastKnown) {
        //placeholder
    }

    @Override
    public void copyTo(Condition3 newStats) {
        // The casts assume newStats is a GuardShip; the guarded id and last known sector carry
        // over, so the copy keeps following the same ship.
        super.copyTo(newStats);
        ((GuardShip) newStats).guardName = guardName;
        ((GuardShip) newStats).guardId = guardId;
        ((GuardShip) newStats).finder.targetName = finder.targetName;
    }
}
