/*
 * Adds a shop module whose slots hold ship ids with per-slot colors, backed by parallel arrays.
 * The state string carries ids and the save string carries display names. Names are looked up
 * through DataFiles, and colors are stored with "rgb" in place of ":" so they fit the
 * colon-separated list.
 */
package ship;

import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.RarityPicker;

public class ShipsShopSystem extends Generator {
    /**
     * Written for null or empty slots. parseItems turns "none" back into null, matching it
     * ignoring case.
     */
    private static final String EMPTY = "none";
    /**
     * Slot i of itemIds, itemNames and itemColors describe the same entry. itemNames is rebuilt
     * from ids by resolveNames.
     */
    public String[] itemIds = new String[1];
    public String[] itemNames = new String[1];
    public String[] itemColors = new String[1];

    public ShipsShopSystem() {
        type = ModuleKind.SHIPS_SHOP;
    }

    @Override
    public String saveState() {
        // Appends the id list, which loadState parses back.
        return super.saveState() + encodeIds() + ";";
    }

    @Override
    public String toSaveString() {
        // Appends display names instead of ids.
        return super.toSaveString() + encodeNames() + ";";
    }

    /**
     * Each slot becomes "name&color:", or "none" when there is no name, with "&color" only when a
     * color is present. For example, names ["Scout", null] with colors ["c1", null] give
     * "Scout&c1:none:". Mismatched array lengths trigger a rebuild first.
     */
    private String encodeNames() {
        String ret = "";
        if (itemNames == null || (itemIds != null && itemNames.length != itemIds.length)) {
            resolveNames();
        }
        if (itemColors == null || itemColors.length != itemIds.length) {
            assignColors();
        }
        String name;
        String color;
        for (int i = 0; i < itemNames.length; i++) {
            name = itemNames[i];
            color = itemColors[i];
            if (name == null || name.isEmpty()) {
                ret = ret + EMPTY;
            } else {
                ret = ret + name;
            }
            if (color != null && !color.isEmpty()) {
                ret = ret + "&" + color;
            }
            ret = ret + ":";
        }
        return ret;
    }

    private String encodeIds() {
        if (itemColors == null || itemColors.length != itemIds.length) {
            assignColors();
        }
        String ret = "";
        String id, color;
        for (int i = 0; i < itemIds.length; i++) {
            id = itemIds[i];
            color = itemColors[i];
            if (id == null || id.isEmpty()) {
                ret = ret + EMPTY;
            } else {
                ret = ret + id;
            }
            if (color != null && !color.isEmpty()) {
                ret = ret + "&" + color;
            }
            ret = ret + ":";
        }
        return ret;
    }

    @Override
    public void loadState(String str) {
        String[] bits = str.split(";");
        // Needs at least 13 fields. The item list is read from field 13 only when it exists.
        if (bits.length < 13) {
            return;
        }
        super.loadState(str);
        if (bits.length > 13)
            parseItems(bits[13]);
    }

    private void parseItems(String nameList) {
        String[] bits = nameList.split(":");
        String[] bits2;
        // The arrays are only reallocated when the slot count changes. When they are reused, a
        // slot without "&" keeps its previous color.
        if (itemIds == null || itemIds.length != bits.length) {
            itemIds = new String[bits.length];
            itemColors = new String[bits.length];
        }
        for (int i = 0; i < bits.length; i++) {
            bits2 = bits[i].split("&");
            if ("none".equalsIgnoreCase(bits2[0])) {
                itemIds[i] = null;
            } else {
                itemIds[i] = bits2[0];
            }
            if (bits2.length == 2) {
                itemColors[i] = bits2[1];
            }
        }
        resolveNames();
    }

    private void resolveNames() {
        // Before DataFiles is loaded the existing names are kept. Ids that findShip does not know
        // leave a null name.
        if (!DataFiles.loaded) {
            return;
        }
        itemNames = new String[itemIds.length];
        Ship ship;
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] != null && !itemIds[i].isEmpty()) {
                ship = DataFiles.findShip(itemIds[i]);
                if (ship != null) {
                    itemNames[i] = ship.layoutName;
                }
            }
        }
    }

    private void assignColors() {
        itemColors = new String[itemIds.length];
        for (int i = 0; i < itemColors.length; i++) {
            if (itemIds[i] != null && !itemIds[i].isEmpty()) {
                // Every ":" in the color is replaced with "rgb" so the color cannot split the
                // ":"-separated slot list. getItemAt reverses this.
                itemColors[i] = DataFiles.randomColor().replace(":", "rgb");
            }
        }
    }

    @Override
    public ShipSystem copy() {
        ShipsShopSystem ret;
        ret = new ShipsShopSystem();
        copyTo(ret);
        // A fresh random stock is rolled unless keepItems is set and at least one slot is filled.
        if (!keepItems || isEmpty2()) {
            ret.randomize();
        } else {
            copyItems(ret);
        }
        ret.finishSetup();
        return ret;
    }

    private void copyItems(ShipsShopSystem o) {
        // A null id array gives the copy a single empty slot.
        if (itemIds == null) {
            o.itemIds = new String[1];
        } else {
            o.itemIds = new String[itemIds.length];
            o.itemColors = new String[itemIds.length];
            for (int i = itemIds.length - 1; i >= 0; i--) {
                o.itemIds[i] = itemIds[i];
                o.itemColors[i] = this.itemColors[i];
            }
            resolveNames();
        }
    }

    @Override
    public void randomize() {
        // The slot count comes from DataFiles.rollCount between minCount and maxCount, and each
        // slot gets a rarity-weighted ship id.
        itemIds = new String[DataFiles.rollCount(minCount, maxCount)];
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = RarityPicker.pickShipName();
        }
        resolveNames();
        assignColors();
    }

    @Override
    public int getCapacity() {
        return 0;
    }

    public void clearItem(int n) {
        if (itemIds == null) {
            return;
        }
        // Out-of-range indexes are ignored.
        if (n < 0 || n >= itemIds.length) {
            return;
        }
        itemIds[n] = null;
        resolveNames();
    }

    public Ship getItemAt(int n) {
        // Returns null for a missing array, a bad index, an empty slot or an unknown id. Otherwise
        // it returns ship.copy(), shaded with the slot color converted back to ":".
        if (itemIds == null) {
            return null;
        }
        if (n < 0 || n >= itemIds.length) {
            return null;
        }
        if (itemIds[n] == null || itemIds[n].isEmpty()) {
            return null;
        }
        Ship ship;
        ship = DataFiles.findShip(itemIds[n]);
        if (ship == null) {
            return null;
        }
        ship = ship.copy();
        if (itemColors[n] != null && !itemColors[n].isEmpty()) {
            ship.shadeShip = itemColors[n].replace("rgb", ":");
        }
        return ship;
    }

    @Override
    public boolean isEmpty2() {
        // True when every slot is null or empty, and also for a zero-length array.
        for (String id : itemIds) {
            if (id != null && !id.isEmpty()) {
                return false;
            }
        }
        return true;
    }

}
