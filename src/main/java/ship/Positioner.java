/*
 * Warps the ship toward the point resolved from targetName whenever its Manhattan distance from
 * that point is leeway or more. It charges the engines until engineEnergy reaches batteryCapacity
 * and waits delay ticks before each warp. TARGET and LEEWAY come through setProperty and are
 * serialized and copied.
 */
package ship;

import java.awt.Point;
import tk.renvivex.spaceteamserver.DataFiles;

public class Positioner extends ShipAi {

    /**
     * A null name counts as already near, so no warp happens.
     */
    protected String targetName;
    public int delay = 3 * DataFiles.ticksPerSecond;
    public int waitCount;
    /**
     * Measured in the same units as ship.position.
     */
    public int leeway = 50;

    public Positioner() {
        aiType = AiType.POSITIONER;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null || ship.isFinished() || !isEnabled()) {
            return false;
        }
        if (!ship.warpPending && !isNearTarget()){
            warpToTarget();
        }
        return false;
    }

    private boolean isNearTarget() {
        if (targetName == null || ship == null || ship.controller == null){
            return true;
        }
        Point vec = DataFiles.findTargetPoint(targetName, null, null, ship, ship.controller);
        // With the ship at (100,40) and the target at (130,60), the distance is 30+20=50, which is
        // not under 50, so the ship warps.
        int dist = Math.abs(ship.position.x - vec.x) + Math.abs(ship.position.y - vec.y);
        return dist < leeway;
    }

    protected void warpToTarget(){
        if (ship.batteryCapacity > ship.engineEnergy) {
            if (ship.engineCharge < ship.maxEngineCharge) {
                ship.changeEngineCharge(1);
            }
        } else {
            // The counter runs to delay before the warp, so the warp comes delay+1 calls after
            // energy is full.
            if (waitCount < delay) {
                waitCount++;
            } else {
                // The point is resolved again at warp time, so it follows a target that moved
                // during the wait.
                Point vec = DataFiles.findTargetPoint(targetName, null, null, ship, ship.controller);
                ship.beginWarp(vec.x, vec.y);
                waitCount = 0;
            }
        }
    }

    @Override
    public String serialize() {
        // An unset name is written as TARGET=null;.
        return super.serialize() + "TARGET=" + targetName + ";" + "LEEWAY=" + leeway + ";";
    }

    @Override
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("TARGET")) {
            targetName = value;
        } else if (name.equalsIgnoreCase("LEEWAY")) {
            leeway = Integer.parseInt(value);
        } else {
            super.setProperty(name, value);
        }
    }

    @Override
    public void copyTo(ShipAi ai) {
        super.copyTo(ai);

        ((Positioner)ai).targetName = targetName;
        ((Positioner)ai).leeway = leeway;
    }
}
