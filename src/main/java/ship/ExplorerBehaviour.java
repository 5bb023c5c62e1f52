/*
 * Moves a ship across the sector map one hyperdrive hop at a time. Each run charges the
 * hyperdrive, waits delayTicks, and then either picks a random reachable sector or jumps to the
 * one picked earlier. Picking and jumping happen on separate calls, and targetPoint carries the
 * choice between them. DELAY is parsed and serialized in tenths of a second.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Random;

import tk.renvivex.spaceteamserver.GameConfig;

public class ExplorerBehaviour extends ConditionalOrder {

    /**
     * Grid coordinates of the next sector; null until findRandomAdjacentCell picks one and again
     * after each jump attempt.
     */
    protected Point targetPoint;
    public int delayTicks = GameConfig.ticksPerSecond * 60;
    public int delayCounter;

    public ExplorerBehaviour() {
        aiType = AiType2.EXPLORER;
    }

    @Override
    public boolean canRun() {
        if (ship == null) {
            return false;
        }
        if (!isDone()) {
            return false;
        }
        // No new move starts while a teleport is still in progress.
        if (!ship.teleporting) {
            moveToTarget();
        }
        return false;
    }

    protected void moveToTarget() {
        // The delay only starts counting once hdEnergy has reached maxHdEnergy.
        if (ship.maxHdEnergy > ship.hdEnergy) {
            if (ship.hdPower < ship. maxHdPower) {
                ship.addHdCharge(1);
            }
        } else {
            if (delayCounter < delayTicks) {
                delayCounter++;
                return;
            }
            if (targetPoint != null) {
                // The target is cleared whether or not it is still in range, so an unreachable
                // point is dropped and a new one is picked on the next call. delayCounter is reset
                // only after an actual jump.
                if (ship.isInJumpRange(targetPoint.x, targetPoint.y)) {
                    moveToTargetPoint();
                    delayCounter = 0;
                }
                clearTarget();
            } else {
                // May stay null when no sector is reachable, and then the search runs again on
                // every later call.
                targetPoint = findRandomAdjacentCell(ship);
            }
        }
    }

    protected void moveToTargetPoint() {
        ship.startTeleport(targetPoint.x, targetPoint.y);
    }

    protected void clearTarget() {
        targetPoint = null;
    }

    /**
     * Scans the square of sectors within getHyperdriveChargeTime of the current one, clipped to
     * the map edges and excluding the current sector. It keeps those isInJumpRange accepts and
     * returns one at random, or null if none. At (0,0) with charge time 2, x and y run over 0..2,
     * giving eight candidates.
     */
    public static Point findRandomAdjacentCell(Ship2 ship) {
        ArrayList<Point> neighbors = new ArrayList<>();
        int chargeTime = ship.getHyperdriveChargeTime();
        int minX = Math.max(0, ship.sector.sectorX - chargeTime);
        int minY = Math.max(0, ship.sector.sectorY - chargeTime);
        int maxX = Math.min(GameConfig.getMapWidth() - 1, ship.sector.sectorX + chargeTime);
        int maxY = Math.min(GameConfig.getMapHeight() - 1, ship.sector.sectorY + chargeTime);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                if (x == ship.sector.sectorX && y == ship.sector.sectorY) {
                    continue;
                }
                if (ship.isInJumpRange(x, y)) {
                    neighbors.add(new Point(x, y));
                }
            }
        }
        // A single candidate is returned directly, without drawing a random number.
        if (neighbors.size() > 1) {
            Random random = new Random();
            return neighbors.get(random.nextInt(neighbors.size()));
        }
        if (neighbors.size() > 0) {
            return neighbors.get(0);
        }
        return null;
    }

    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("DELAY")) {
            // DELAY is in tenths of a second: DELAY=50 gives 5 seconds of ticks.
            delayTicks = GameConfig.ticksPerSecond * Integer.parseInt(value) / 10;
        } else {
            super.setParameter(name, value);
        }
    }

    @Override
    public void copyFields(ConditionalOrder behaviour) {
        // Only delayTicks is copied; targetPoint and delayCounter keep the copy target's own
        // values.
        super.copyFields(behaviour);
        ((ExplorerBehaviour) behaviour).delayTicks = delayTicks;
    }

    @Override
    public String serialize() {
        String data = super.serialize();
        data += ("DELAY=" + delaySeconds() + ";");
        return data;
    }

    private int delaySeconds() {
        // The inverse of the DELAY parse, so the default 60 seconds serializes as DELAY=600.
        return delayTicks * 10 / GameConfig.ticksPerSecond;
    }

}
