/*
 * Piloting system with a single flag that forbids takeover. The flag is read from config, copied
 * with the system and written to the config string.
 */
package ship;

public class PilotingSystem
extends ShipSystem {
    public boolean noTakeover;

    public PilotingSystem() {
        this.type = ModuleKind.PILOTING;
    }

    @Override
    public ShipSystem copy() {
        PilotingSystem piloting = new PilotingSystem();
        this.copyTo(piloting);
        return piloting;
    }

    @Override
    protected void copyTo(ShipSystem a) {
        super.copyTo(a);
        ((PilotingSystem)a).noTakeover = this.noTakeover;
    }

    @Override
    public String toConfigString() {
        // Writes 1 or 0, which receive reads back as true or false.
        return super.toConfigString() + (this.noTakeover ? "1;" : "0;");
    }

    @Override
    public void receive(String key, String param) {
        if (key.equalsIgnoreCase("NO_TAKEOVER")) {
            // Only "1" or "true", in any case, set the flag; any other value clears it.
            this.noTakeover = "1".equalsIgnoreCase(param) || "true".equalsIgnoreCase(param);
        } else {
            super.receive(key, param);
        }
    }
}
