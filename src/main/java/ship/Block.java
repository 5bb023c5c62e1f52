package ship;

import tk.renvivex.spaceteamserver.GameConfig;

/**
 * A system that runs on power and can be stacked: each copy added to it adds one model's worth
 * of charge and energy, and the subclasses add what a copy gives (door level, shields ...).
 */
public abstract class Block extends ShipSystem2 {

    public int count = 1;           // copies stacked in this block

    /**
     * Each extra copy raises count and adds one more model's maxCharge and maxEnergy.
     */
    public void addCopy() {
        count++;
        activate();
    }

    /**
     * Adds nothing when the world has no model for key. With a model maxCharge of 3, two calls
     * raise maxCharge by 6.
     */
    public void activate() {
        ShipSystem2 model = GameConfig.world.getShipSystemModel(key);
        if (model != null) {
            maxCharge += model.maxCharge;
            maxEnergy += model.maxEnergy;
        }
    }

    @Override
    public String getStateString() {
        return super.getStateString() + count + ";";
    }

    /**
     * The count is the field at index 12, right after the base state. Strings without that field
     * keep the current count.
     */
    @Override
    public void loadState(String stateString) {
        super.loadState(stateString);
        String[] parts = stateString.split(";");
        if (parts.length > 12) {
            count = Integer.parseInt(parts[12]);
        }
    }

    @Override
    protected void copyTo(ShipSystem2 target) {
        super.copyTo(target);
        ((Block) target).count = count;
    }
}
