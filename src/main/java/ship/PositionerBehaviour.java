/*
 * Keeps a ship near a named target position. Each run, unless the ship is jumping or already
 * within leeway, it charges the engines. After moveInterval ticks at full charge it jumps to the
 * position GameConfig.resolveTargetPosition gives for targetName. The position is resolved afresh
 * for each check and for the jump. TARGET and LEEWAY come in through setParameter and go out
 * through serialize.
 */
package ship;

import java.awt.Point;

import tk.renvivex.spaceteamserver.GameConfig;

public class PositionerBehaviour extends ConditionalOrder {

    // positioner
    protected String targetName;
    public int moveInterval = GameConfig.ticksPerSecond * 3;
    public int moveCounter;
    /**
     * Distance is Manhattan, in ship.position units: a ship at (10,20) with its target at (40,30)
     * is 40 away, inside the default 50.
     */
    public int leeway = 50;

    public PositionerBehaviour() {
        aiType = AiType2.POSITIONER;
    }

    @Override
    public boolean canRun() {
        if (ship == null || ship.isDestroyed()) {
            return false;
        }
        if (!isDone()) {
            return false;
        }
        if (!ship.jumping && !isWithinLeeway()) {
            moveToTarget();
        }
        return false;
    }

    private boolean isWithinLeeway() {
        // With no target name or no sector the ship counts as in place and never moves.
        if (targetName == null) {
            return true;
        }
        if (ship == null || ship.sector == null) {
            return true;
        }
        Point position = GameConfig.resolveTargetPosition(targetName, null, null, ship, ship.sector);
        return Math.abs(ship.position.x - position.x) + Math.abs(ship.position.y - position.y) < leeway;
    }

    protected void moveToTarget() {
        // moveCounter only advances once engineEnergy has reached powerCapacity, and it returns to
        // 0 after each jump.
        if (ship.powerCapacity > ship.engineEnergy) {
            if (ship.enginePower < ship.maxEnginePower) {
                ship.addEngineCharge(1);
            }
        } else {
            if (moveCounter < moveInterval) {
                moveCounter++;
            } else {
                Point position = GameConfig.resolveTargetPosition(targetName, null, null, ship, ship.sector);
                ship.prepareJump(position.x, position.y);
                moveCounter = 0;
            }
        }
    }

    @Override
    public String serialize() {
        String data = super.serialize();
        data += ("TARGET=" + targetName + ";");
        data += ("LEEWAY=" + leeway + ";");
        return data;
    }

    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("TARGET")) {
            targetName = value;
        } else if (name.equalsIgnoreCase("LEEWAY")) {
            leeway = Integer.parseInt(value);
        } else {
            super.setParameter(name, value);
        }
    }

    @Override
    public void copyFields(ConditionalOrder behaviour) {
        // moveInterval and moveCounter are not copied; the copy keeps its own values.
        super.copyFields(behaviour);
        ((PositionerBehaviour) behaviour).targetName = targetName;
        ((PositionerBehaviour) behaviour).leeway = leeway;
    }

}
