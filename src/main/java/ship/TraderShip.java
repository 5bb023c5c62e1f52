/*
 * Explorer variant that, on each run, turns on the host's free door, oxygen and medical flags and
 * adds one charge to each repair module. While not docked and with no threat present, it counts
 * idle runs before calling aiIdParam. Docking is set in stepTowardTarget, which also activates
 * every generator.
 */
package ship;

import java.util.List;

import tk.renvivex.spaceteamserver.DataFiles;

public class TraderShip extends Explorer {
    protected boolean docked;
    /**
     * With a timeScale of 10 the idle wait is 600 runs; idleTimer advances only while every
     * generator reports charged.
     */
    private int repairInterval = 60 * DataFiles.timeScale;
    private int idleTimer;

    public TraderShip() {
        aiType = AiType.TRADER;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null) return false;
        if (!canRun()) return false;
        enableFlags();
        repairAll();
        // Once stepTowardTarget sets docked, this branch no longer runs in this class, so the idle
        // timer stops.
        if (!docked && isSafeToTrade()) {
            if (this.allFullyRepaired()) {
                if (idleTimer >= repairInterval) {
                    idleTimer = 0;
                    this.aiIdParam();
                } else idleTimer++;
            }
        }
        return false;
    }

    private void repairAll() {
        if (ship == null) return;
        for (ShipSystem repairer : ship.getSystemsOfType(ModuleKind.REPAIR)) {
            if (repairer.charge < repairer.maxCharge)
                repairer.charge++;
        }
    }

    private boolean isSafeToTrade() {
        // Without a controller the ship counts as safe. Otherwise, any crew member or owner at
        // work, or any other player who can reach a fight target, makes it unsafe.
        if (ship.controller == null) return true;
        List<Crewman> onship = ship.controller.getEntitiesIn(ship);
        for (int i = onship.size()-1; i >= 0;i--) {
            Crewman crewMember = onship.get(i);
            if (ship.isCrewOrOwner(crewMember.name)) {
                if (crewMember.isWorking()) {
                    return false;
                }
            } else if (crewMember instanceof Player) {
                Player p = (Player) crewMember;
                if (p.canReachFightTarget()) return false;
            }
        }
        return true;
    }

    @Override
    protected void stepTowardTarget() {
        super.stepTowardTarget();
        docked = true;
        delayValue();
    }

    protected void delayValue() {
        for (ShipSystem module : ship.systems) {
            if (module instanceof Generator) {
                Generator gen = (Generator) module;
                gen.activate();
            }
        }
    }

    /**
     * Only generators are checked: the result is true when all of them report charged, including
     * when the ship has none.
     */
    protected boolean allFullyRepaired() {
        for (ShipSystem module : ship.systems) {
            if (module instanceof Generator) {
                Generator gen = (Generator) module;
                if (!gen.isCharged()) return false;
            }
        }
        return true;
    }

    protected void enableFlags() {
        if (ship == null) return;
        if (!ship.freeDoors) ship.freeDoors = true;
        if (!ship.freeO2) ship.freeO2 = true;
        if (!ship.freeMed) ship.freeMed = true;
    }
}
