/*
 * Powered system that cloaks its ship. It holds a cloak duration that grows with each upgrade,
 * reads it from config keys, and passes every other key, copy step and serialised field through to
 * the base.
 */
package ship;

public class CloakingSystem
extends PoweredSystem {
    public double cloakTime;
    public int cloakTimeIncrease;

    public CloakingSystem() {
        this.type = ModuleKind.CLOAKING;
        // Marks this system so that its owner is notified.
        this.notifyOwner = true;
    }

    @Override
    public ShipSystem copy() {
        CloakingSystem p = new CloakingSystem();
        this.copyTo(p);
        return p;
    }

    @Override
    protected void destroy() {
        // Drains the owner's cloak energy and drops the cloak before the base teardown runs, so a
        // destroyed cloaking system never leaves the ship cloaked.
        this.owner.drainCloakEnergy(100.0);
        this.owner.disengageCloak();
        super.destroy();
    }

    @Override
    public void receive(String key, String param) {
        // Keys match case-insensitively; a bad number throws NumberFormatException, and unknown
        // keys fall through to the base.
        if (key.equalsIgnoreCase("CLOAK_TIME")) {
            this.cloakTime = Double.parseDouble(param);
        } else if (key.equalsIgnoreCase("CLOAK_TIME_INCREASE")) {
            this.cloakTimeIncrease = Integer.parseInt(param);
        } else {
            super.receive(key, param);
        }
    }

    @Override
    protected void copyTo(ShipSystem a) {
        super.copyTo(a);
        ((CloakingSystem)a).cloakTime = this.cloakTime;
        ((CloakingSystem)a).cloakTimeIncrease = this.cloakTimeIncrease;
    }

    @Override
    public void update() {
        super.update();
        // Each upgrade adds the integer step to the duration, e.g. 5.0 with a step of 2 becomes
        // 7.0; stats are recalculated afterwards so the owner sees the new value.
        this.cloakTime += (double)this.cloakTimeIncrease;
        this.owner.recalcStats();
    }

    @Override
    public String toConfigString() {
        return super.toConfigString() + this.cloakTime + ";";
    }

    @Override
    public String toSaveString() {
        return super.toSaveString() + this.cloakTime + ";";
    }
}
