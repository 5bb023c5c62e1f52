/*
 * While the ship's alarm is active, charges the engines until engineEnergy reaches
 * batteryCapacity, waits waitLimit ticks, then warps to a random position. In the same tick, if
 * the ship can cloak and is not cloaked, it charges the cloak and engages it once energy is full.
 */
package ship;

import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.Vector2D;

public class Evader extends ShipAi {

    /**
     * Three seconds expressed in ticks.
     */
    public int waitLimit = 3 * DataFiles.ticksPerSecond;
    public int waitCount;

    public Evader() {
        aiType = AiType.EVADER;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null || !ship.alarmActive || ship.isFinished() || !isEnabled()){
            return false;
        }
        if (ship.hasEngines && !ship.warpPending) {
            //  warp away!
            warpAway();
        }
        if (ship.hasCloaking && !ship.cloaking) {
            evadeVertical();
        }
        return false;
    }

    protected void warpAway(){
        // Engine charge rises by one per call up to maxEngineCharge; the wait count only advances
        // once energy has reached capacity.
        if (ship.batteryCapacity > ship.engineEnergy) {
            if (ship.engineCharge < ship.maxEngineCharge) {
                ship.changeEngineCharge(1);
            }
        } else {
            // The counter runs from 0 up to waitLimit, so the warp starts on call waitLimit+1
            // after energy is full, and then the counter restarts.
            if (waitCount < waitLimit) {
                waitCount++;
            } else {
                Vector2D vec = DataFiles.randomPosition();
                ship.beginWarp((int) vec.x, (int) vec.y);
                waitCount = 0;
            }
        }
    }

    protected void evadeVertical(){
        // The cloak engages only when cloakEnergy has reached maxCloakEnergy; until then the cloak
        // charge rises by one per call.
        if (ship.maxCloakEnergy > ship.cloakEnergy) {
            if (ship.cloakCharge < ship.maxCloakCharge) {
                ship.changeCloakCharge(1);
            }
        } else {
            ship.engageCloak();
        }
    }

}
