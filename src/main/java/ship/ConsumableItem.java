package ship;

/**
 * A system that holds stock to sell (consumables shop, ships shop).
 */
public abstract class ConsumableItem extends ShipSystem2 {

    public int minItems;            // least stock a new shop gets
    public int maxItems;            // most stock a new shop gets

    public abstract boolean isEmpty();

    /**
     * Refilling rerolls the stock; randomize does nothing unless a subclass overrides it.
     */
    public void refill() {
        randomize();
    }

    /* New random stock; stock that is not random keeps what it has */
    public void randomize() {
    }

    /**
     * Full means only "not empty"; subclasses decide what empty is.
     */
    public boolean isFull() {
        return !isEmpty();
    }

    /**
     * Capacity is maxItems, the value getStateString appends after the base state.
     */
    public int getCapacity() {
        return maxItems;
    }

    public int totalValue() {
        return price;
    }

    @Override
    public String getStateString() {
        return super.getStateString() + getCapacity() + ";";
    }

    /**
     * MIN_ITEMS and MAX_ITEMS must be integers, or parseInt throws NumberFormatException.
     */
    @Override
    public void setParameter(String param, String value) {
        if (param.equalsIgnoreCase("MIN_ITEMS")) {
            minItems = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("MAX_ITEMS")) {
            maxItems = Integer.parseInt(value);
        } else {
            super.setParameter(param, value);
        }
    }

    @Override
    protected void copyTo(ShipSystem2 target) {
        super.copyTo(target);
        ((ConsumableItem) target).minItems = minItems;
        ((ConsumableItem) target).maxItems = maxItems;
    }
}
