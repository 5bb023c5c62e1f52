/*
 * Behavior that moves its ship toward a named target sector. Each run it raises hyperdrive charge
 * and, with no jump pending and the ship not yet at the target, sets an intermediate point and
 * jumps to it when reachable. A stored assessment value is set once per leg and cleared after each
 * jump; it decides whether the ship heads for a random free cell instead. It never reports itself
 * satisfied.
 */
package ship;

import java.awt.Point;

public class SectorFinder
extends EnemyShooter {
    public String targetName;
    private Point targetPoint;
    /**
     * Holds -1 until assessThreat has been called for the current leg; clearTarget resets it after
     * each jump.
     */
    private int isAtTarget = -1;
    /**
     * Not read from config, copied or serialised here; it only affects initEnemies.
     */
    public boolean waitForTarget;

    public SectorFinder() {
        this.aiType = AiType.SECTOR_FINDER;
    }

    @Override
    public boolean isSatisfied() {
        if (this.ship == null || this.ship.controller == null) {
            return false;
        }
        if (!this.canRun()) {
            return false;
        }
        if (this.isAtTarget < 0) {
            // Assessed once and kept until the next jump, so repeated runs do not call
            // assessThreat again.
            this.isAtTarget = this.assessThreat(this.ship.controller);
        }
        if (!this.ship.jumpPending && !this.isAtTargetPosition()) {
            this.adjustSpeed();
            this.navigateToTarget();
        }
        return false;
    }

    private boolean isAtTargetPosition() {
        // With no target name, or a name that resolves to no sector, the ship counts as arrived
        // and does not move.
        if (this.ship == null || this.ship.controller == null || this.targetName == null || this.targetName.isEmpty()) {
            return true;
        }
        Point point = tk.renvivex.spaceteamserver.DataFiles.resolveSector(this.targetName, null, null, this.ship, this.ship.controller);
        if (point == null) {
            return true;
        }
        return this.ship.controller.sectorX == point.x && this.ship.controller.sectorY == point.y;
    }

    private void adjustSpeed() {
        if (this.ship.hyperdriveCharge < this.ship.maxHyperdriveCharge) {
            this.ship.changeHyperdriveCharge(1);
        }
    }

    private void navigateToTarget() {
        if (this.ship == null) {
            return;
        }
        if (this.targetPoint != null) {
            if (this.targetPoint.x != this.ship.controller.sectorX || this.targetPoint.y != this.ship.controller.sectorY) {
                // When the stored point equals the current sector, nothing happens here and the
                // point stays set; after a jump starts, the point and assessment are cleared so
                // the next leg is planned afresh.
                if (this.ship.canJumpTo(this.targetPoint.x, this.targetPoint.y)) {
                    this.ship.beginJump(this.targetPoint.x, this.targetPoint.y);
                    this.clearTarget();
                }
            }
        } else if (this.initEnemies()) {
            // When the wait flag is set and the assessment exceeds the ship's total shield
            // strength, a free cell is picked instead of a step toward the target.
            this.targetPoint = Explorer.pickRandomFreeCell(this.ship);
        } else if (this.ship.maxHyperdriveEnergy <= this.ship.hyperdriveEnergy) {
            // A step toward the target is chosen only once hyperdrive energy has reached its
            // maximum.
            this.targetPoint = tk.renvivex.spaceteamserver.DataFiles.nextJumpPoint(this.ship, tk.renvivex.spaceteamserver.DataFiles.resolveSector(this.targetName, null, null, this.ship, this.ship.controller));
        }
    }

    protected boolean initEnemies() {
        return this.waitForTarget && this.isAtTarget > this.ship.totalShieldStrength;
    }

    private void clearTarget() {
        this.targetPoint = null;
        this.isAtTarget = -1;
    }

    @Override
    public String serialize() {
        String serialized = super.serialize();
        // An empty target is filled in with the current sector as "x:y" and stored on this object,
        // e.g. sector 3,4 gives TARGET=3:4;.
        if (this.targetName == null || this.targetName.isEmpty()) {
            this.targetName = "";
            if (this.ship != null && this.ship.controller != null) {
                this.targetName = this.ship.controller.sectorX + ":" + this.ship.controller.sectorY;
            }
        }
        return serialized + "TARGET=" + this.targetName + ";";
    }

    @Override
    public void setParameter(String key, String value) {
        if (key.equalsIgnoreCase("TARGET")) {
            this.targetName = value;
        } else {
            super.setParameter(key, value);
        }
    }

    @Override
    public void copyTo(ShipBehavior f) {
        // Only the target name is copied; a copy starts with no point and an unassessed value.
        super.copyTo(f);
        ((SectorFinder)f).targetName = this.targetName;
    }
}
