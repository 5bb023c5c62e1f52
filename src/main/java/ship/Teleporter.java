package ship;

/**
 * The crew teleporter: sends the crew standing on it to another cell, or brings them back.
 */
public class Teleporter extends ShipSystem2 {

    public int capacity;            // crew carried per use
    public int piercing;            // highest shield level it passes

    public Teleporter() {
        category = SystemType.TELEPORT;
    }

    /* Spends the charge of one use; it cools down for the given ticks */
    public void consume(double cooldownTicks) {
        // One use drains all energy and starts the cooldown. The cast drops fractions, so 2.7
        // ticks gives 2.
        energy = 0;
        clearFull();
        setCooldown((int) cooldownTicks);
    }

    public boolean isSpent() {
        // Spent while any cooldown remains; 0 or below means ready.
        return cooldown > 0;
    }

    @Override
    public void setParameter(String param, String value) {
        if (param.equalsIgnoreCase("CAPACITY")) {
            capacity = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("PIERCING")) {
            piercing = Integer.parseInt(value);
        } else {
            super.setParameter(param, value);
        }
    }

    @Override
    public ShipSystem2 createBlank() {
        Teleporter system = new Teleporter();
        // copyTo covers the base fields; capacity and piercing belong to this class and would be 0
        // in the copy without these lines.
        copyTo(system);
        system.capacity = capacity;
        system.piercing = piercing;
        return system;
    }
}
