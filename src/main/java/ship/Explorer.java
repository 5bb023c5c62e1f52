/*
 * Roams the sector grid with hyperdrive jumps. Each call charges the hyperdrive until its energy
 * is full, then waits delay ticks, then picks a random reachable neighbouring sector, and jumps
 * there on a later call. The target field carries the picked sector from the picking call to the
 * jumping call.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import tk.renvivex.spaceteamserver.DataFiles;

public class Explorer extends ShipAi {

    /**
     * A null target means no sector has been picked yet.
     */
    protected Point target;
    public int delay = 60 * DataFiles.ticksPerSecond;
    public int waitCount;

    public Explorer() {
        aiType = AiType.EXPLORER;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null || !isEnabled()) return false;

        if (!ship.jumpPending){
            explore();
        }
        return false;
    }

    protected void explore() {
        if (ship.maxHyperdriveEnergy > ship.hyperdriveEnergy) {
            if (ship.hyperdriveCharge < ship.maxHyperdriveCharge) {
                ship.changeHyperdriveCharge(1);
            }
        } else {
            // Returning here keeps any picked target while the wait runs.
            if (waitCount < delay) {
                waitCount++;
                return;
            }

            // The target is cleared whether or not the jump was allowed, so an unreachable target
            // is replaced on the next call. waitCount resets only after a jump, so a failed pick
            // retries without waiting again.
            if (target != null) {
                if (ship.canJumpTo(target.x, target.y)) {
                    stepTowardTarget();

                    waitCount = 0;
                }
                clearTarget();
            } else {
                // Picking uses up one call; the jump is attempted on the next one.
                target = pickRandomFreeCell(ship);
            }
        }
    }

    protected void stepTowardTarget() {
        ship.beginJump(target.x, target.y);
    }

    protected void clearTarget() {
        target = null;
    }

    /**
     * Scans the square of side 2*ratio+1 centred on the current sector, clamped to the map and
     * excluding the current sector, and returns a random jumpable cell or null if there is none.
     * With ratio 1 at sector (0,0) on a larger map, the candidates are (0,1), (1,0) and (1,1).
     */
    public static Point pickRandomFreeCell(Ship ship) {
        List<Point> options = new ArrayList<Point>();
        int ratio = ship.getHyperdriveRatio();
        int minX = Math.max(0, ship.controller.sectorX - ratio);
        int minY = Math.max(0, ship.controller.sectorY - ratio);
        int maxX = Math.min(DataFiles.getWidth() - 1, ship.controller.sectorX + ratio);
        int maxY = Math.min(DataFiles.getHeight() - 1, ship.controller.sectorY + ratio);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                if (x == ship.controller.sectorX && y == ship.controller.sectorY) continue;
                if (ship.canJumpTo(x, y)) {
                    options.add(new Point(x, y));
                }
            }
        }
        return  options.size() > 1 ? options.get(new Random().nextInt(options.size())) :
                options.size() > 0 ? options.get(0) : null;
    }

    @Override
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("DELAY")) {
            // DELAY is given in tenths of a second and stored in ticks; 30 at 20 ticks per second
            // gives 60.
            delay = (DataFiles.ticksPerSecond * Integer.parseInt(value)) / 10;
        } else {
            super.setProperty(name, value);
        }
    }

    @Override
    public void copyTo(ShipAi cond) {
        // Only delay is copied; target and waitCount start fresh on the copy.
        super.copyTo(cond);

        ((Explorer)cond).delay = delay;
    }

    @Override
    public String serialize() {
        return super.serialize() + "DELAY=" + delayValue() + ";";
    }

    //  delay in tenths of a second
    private int delayValue(){
        return (10 * delay) / DataFiles.ticksPerSecond;
    }
}
