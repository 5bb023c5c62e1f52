/*
 * Shop module that sells one kind of consumable and tracks its stock. The stock is refilled from
 * shop data by grid position, reduced or added to as trades happen, and saved after the base
 * fields; its value is the stock times the unit price.
 */
package ship;

public class ConsumablesShop
extends Generator {
    public AmmoType consumableType;
    public int count;

    public ConsumablesShop() {
        this.type = ModuleKind.CONSUMABLES_SHOP;
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public String toConfigString() {
        return super.toConfigString() + this.consumableType + ";";
    }

    @Override
    public String saveState() {
        return super.saveState() + this.count + ";";
    }

    @Override
    public String toSaveString() {
        return super.toSaveString() + this.count + ";";
    }

    @Override
    public void loadState(String inst) {
        // The saved state must hold at least 14 ';'-separated fields; with fewer, nothing is
        // loaded, not even the base fields, and the current count is kept.
        String[] params = inst.split(";");
        if (params.length < 14) {
            return;
        }
        super.loadState(inst);
        // Index 13 is the count that saveState appends after the base fields.
        this.count = Integer.parseInt(params[13]);
    }

    @Override
    protected void copyTo(ShipSystem a) {
        super.copyTo(a);
        ((ConsumablesShop)a).consumableType = this.consumableType;
    }

    @Override
    public ShipSystem copy() {
        ConsumablesShop q = new ConsumablesShop();
        this.copyTo(q);
        // Sets the copy's stock from shop data for its grid cell and then refreshes it, so a copy
        // never inherits this shop's remaining count.
        q.restock();
        q.refresh();
        return q;
    }

    @Override
    public void receive(String key, String param) {
        if (key.equalsIgnoreCase("CONS_TYPE")) {
            this.consumableType = tk.renvivex.spaceteamserver.DataFiles.parseAmmoType(param);
        } else {
            super.receive(key, param);
        }
    }

    @Override
    public void restock() {
        this.count = tk.renvivex.spaceteamserver.DataFiles.getShopStock(this.gridX, this.gridY);
    }

    public void reduceCount(int q) {
        // Clamps at zero, e.g. a count of 2 reduced by 5 gives 0 rather than -3.
        this.count = Math.max(this.count - q, 0);
    }

    public void addCount(int q) {
        this.count += q;
    }

    @Override
    public int getTotalValue() {
        // For example, 3 items at a price of 20 give 60.
        return this.count * this.price;
    }

    @Override
    public boolean isEmpty() {
        return this.count <= 0;
    }
}
