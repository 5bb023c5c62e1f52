/*
 * Makes an ionized, intact ship try to escape. A ship with engines that is not jumping charges its
 * engines, waits pauseTicks at full charge, then jumps to a random position. A ship with cloaking
 * that is not cloaked charges its cloak and then activates it. canRun always returns false.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

public class EvaderBehaviour extends ConditionalOrder {

    /**
     * With ticksPerSecond at 10 this is 30, and the jump comes on the 31st fully charged call,
     * since the counter first climbs to pauseTicks.
     */
    public int pauseTicks = GameConfig.ticksPerSecond * 3;
    public int pauseCounter;

    public EvaderBehaviour() {
        aiType = AiType2.EVADER;
    }

    @Override
    public boolean canRun() {
        if (ship == null) {
            return false;
        }
        if (!ship.ionized || ship.isDestroyed()) {
            return false;
        }
        if (!isDone()) {
            return false;
        }
        if (ship.hasEngines && !ship.jumping) {
            chargeAndJump();
        }
        if (ship.hasCloaking && !ship.cloaked) {
            chargeAndCloak();
        }
        return false;
    }

    protected void chargeAndJump() {
        // Charging goes on while engineEnergy is below powerCapacity; addEngineCharge is called
        // only while enginePower is under its maximum.
        if (ship.powerCapacity > ship.engineEnergy) {
            if (ship.enginePower < ship.maxEnginePower) {
                ship.addEngineCharge(1);
            }
        } else {
            if (pauseCounter < pauseTicks) {
                pauseCounter++;
            } else {
                Vector2 target = GameConfig.randomPosition();
                ship.prepareJump((int) target.x, (int) target.y);
                pauseCounter = 0;
            }
        }
    }

    protected void chargeAndCloak() {
        if (ship.maxCloakEnergy > ship.cloakEnergy) {
            if (ship.cloakPower < ship.maxCloakPower) {
                ship.addCloakCharge(1);
            }
        } else {
            ship.activateCloak();
        }
    }

}
