/*
 * Behavior that makes its ship roam. It charges the engines step by step and, once stored engine
 * energy reaches the battery capacity, warps to a randomly chosen sector of the galaxy; it never
 * reports itself satisfied.
 */
package ship;

import java.util.Random;
import tk.renvivex.spaceteamserver.Vector2D;

public class Scavenger
extends ShipBehavior {
    public Scavenger() {
        this.aiType = AiType.SCAVENGER;
    }

    @Override
    public boolean isSatisfied() {
        // Roaming happens only for a ship with engines that is not alarmed, not finished and
        // passes its conditions, and only while no warp is already pending, so one warp is started
        // at a time.
        if (this.ship != null && !this.ship.alarmActive && !this.ship.isFinished() && this.ship.hasEngines && this.canRun()) {
            if (!this.ship.warpPending) {
                this.roam();
            }
            return false;
        }
        return false;
    }

    // charge the engines first, then warp to a random sector
    protected void roam() {
        // While battery capacity still exceeds stored engine energy, each call raises engine
        // charge by one step up to its maximum; the warp branch is taken only once that no longer
        // holds.
        if (this.ship.batteryCapacity > this.ship.engineEnergy) {
            if (this.ship.engineCharge < this.ship.maxEngineCharge) {
                this.ship.changeEngineCharge(1);
            }
        } else {
            Vector2D k = this.pickRandomSector();
            // No warp starts when no sector could be picked.
            if (k != null) {
                this.ship.beginWarp((int)k.x, (int)k.y);
            }
        }
    }

    private Vector2D pickRandomSector() {
        Vector2D k = null;
        // Returns null when the ship, controller or sector list is missing or empty; a single
        // sector is used directly, otherwise one index in [0, size) is drawn from a new Random.
        if (this.ship != null && this.ship.controller != null && this.ship.controller.galaxy.sectors.size() > 0) {
            k = this.ship.controller.galaxy.sectors.size() > 1 ? this.ship.controller.galaxy.sectors.get(new Random().nextInt(this.ship.controller.galaxy.sectors.size())).location.toVector() : this.ship.controller.galaxy.sectors.get(0).location.toVector();
        }
        return k;
    }
}
