/*
 * Stores an array of ship model names with a parallel array of colours and, when titles are
 * enabled in GameConfig, a parallel array of layouts looked up from the world's ship models. The
 * arrays are written as colon-separated "name&colour" entries, read back by loadState, rolled at
 * random by randomize, and turned into ship copies by getModule. Colons inside a colour are stored
 * as "rgb" so they do not break the colon separator, and getModule turns them back.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.RandomModelPicker;

/**
 * Ship system holding a list of ships, each with an optional colour.
 */
public class CargoSystem extends ConsumableItem {

    /**
     * Ship model name per slot, where null or empty marks an empty slot; the encoders regenerate
     * itemColours whenever its length no longer matches this array.
     */
    public String[] itemNames = new String[1];
    /**
     * Layout of each stored ship, resolved from itemNames.
     */
    public String[] resolvedTitles = new String[1];
    /**
     * Colour per slot with ":" stored as "rgb"; slots without a name keep a null colour when
     * colours are rolled.
     */
    public String[] itemColours = new String[1];

    public CargoSystem() {
        category = SystemType.SHIPS_SHOP;
    }

    @Override
    public String getStateString() {
        // The slot list forms one more semicolon-terminated field after the parent's fields.
        return super.getStateString() + encodeItems() + ";";
    }

    @Override
    public String toSaveString() {
        // Save strings carry the resolved layouts in place of the model names.
        return super.toSaveString() + encodeResolved() + ";";
    }

    private String encodeResolved() {
        String ans = "";
        // Layouts are rebuilt when missing or when the slot count changed; with titles disabled
        // resolveTitles leaves the array as it is.
        if (resolvedTitles == null || (itemNames != null && resolvedTitles.length != itemNames.length)) {
            resolveTitles();
        }
        if (itemColours == null || itemColours.length != itemNames.length) {
            refreshColours();
        }
        for (int i = 0; i < resolvedTitles.length; i++) {
            String title = resolvedTitles[i];
            String shade = itemColours[i];
            // An unresolved slot is written as "none", the same text as EMPTY_MARKER.
            if (title == null || title.isEmpty()) {
                ans += "none";
            } else {
                ans += title;
            }
            if (shade != null && !shade.isEmpty()) {
                ans += "&" + shade;
            }
            ans += ":";
        }
        return ans;
    }

    private String encodeItems() {
        if (itemColours == null || itemColours.length != itemNames.length) {
            refreshColours();
        }
        String ans = "";
        // Example: names {"A", null} with colours {"c", null} encode as "A&c:none:".
        for (int i = 0; i < itemNames.length; i++) {
            String title = itemNames[i];
            String shade = itemColours[i];
            if (title == null || title.isEmpty()) {
                ans += EMPTY_MARKER;
            } else {
                ans += title;
            }
            if (shade != null && !shade.isEmpty()) {
                ans += "&" + shade;
            }
            ans += ":";
        }
        return ans;
    }

    @Override
    public void loadState(String stateString) {
        String[] parts = stateString.split(";");
        if (parts.length < 13) return; // validity check
        // The parent reads its own fields from the same string first.
        super.loadState(stateString);
        // an empty item list leaves no field 13
        if (parts.length > 13) {
            loadItems(parts[13]);
        }
    }

    private void loadItems(String s) {
        // String.split drops trailing empty strings, so the final ":" adds no slot: "A&c:none:"
        // gives two entries.
        String[] items = s.split(":");
        // Arrays are reallocated only when the slot count changes; otherwise an entry without "&"
        // keeps the colour that slot already had.
        if (itemNames == null || itemNames.length != items.length) {
            itemNames = new String[items.length];
            itemColours = new String[items.length];
        }
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            String[] parts = item.split("&");
            // Matching ignores case, so "NONE" also empties a slot.
            if (EMPTY_MARKER.equalsIgnoreCase(parts[0])) {
                itemNames[i] = null;
            } else {
                itemNames[i] = parts[0];
            }
            if (parts.length == 2) {
                itemColours[i] = parts[1];
            }
        }
        resolveTitles();
    }

    private void resolveTitles() {
        // With titles disabled, resolvedTitles keeps whatever it held before.
        if (!GameConfig.titlesEnabled) return;
        resolvedTitles = new String[itemNames.length];
        for (int i = 0; i < itemNames.length; i++) {
            String name = itemNames[i];
            if (name == null || name.isEmpty()) continue;
            // A name with no matching model leaves a null layout, which encodeResolved writes as
            // "none".
            Ship2 ship = GameConfig.world.getShipModel(name);
            if (ship != null) {
                resolvedTitles[i] = ship.layout;
            }
        }
    }

    private void refreshColours() {
        // Each call draws new random colours for every filled slot and discards the old ones.
        itemColours = new String[itemNames.length];
        for (int i = 0; i < itemColours.length; i++) {
            String s = itemNames[i];
            if (s == null || s.isEmpty()) continue;
            itemColours[i] = GameConfig.randomColour().replace(":", "rgb");
        }
    }

    @Override
    public ShipSystem2 createBlank() {
        CargoSystem ans = new CargoSystem();
        copyTo(ans);
        // Contents are copied only when copyContents is set and at least one slot is filled;
        // otherwise the copy gets random cargo.
        if (copyContents && !isEmpty()) {
            copyItemsTo(ans);
        } else {
            ans.randomize();
        }
        // updateState applies any pending fire damage and refreshes change tracking on the copy.
        ans.updateState();
        return ans;
    }

    private void copyItemsTo(CargoSystem ans) {
        if (itemNames == null) {
            ans.itemNames = new String[1];
            return;
        }
        ans.itemNames = new String[itemNames.length];
        ans.itemColours = new String[itemNames.length];
        for (int i = itemNames.length - 1; i >= 0; i--) {
            ans.itemNames[i] = itemNames[i];
            ans.itemColours[i] = itemColours[i];
        }
        resolveTitles();
    }

    @Override
    public void randomize() {
        // The slot count comes from GameConfig.randomInt over minItems and maxItems, and every
        // slot gets a ship name.
        itemNames = new String[GameConfig.randomInt(minItems, maxItems)];
        for (int i = 0; i < itemNames.length; i++) {
            itemNames[i] = RandomModelPicker.pickShip();
        }
        resolveTitles();
        refreshColours();
    }

    @Override
    public int getCapacity() {
        return 0;
    }

    public void clearSlot(int index) {
        if (itemNames == null || index < 0 || index >= itemNames.length) {
            return;
        }
        // The slot's colour stays in itemColours and is still written after the empty marker.
        itemNames[index] = null;
        resolveTitles();
    }

    public Ship2 getModule(int index) {
        if (itemNames == null || index < 0 || index >= itemNames.length) return null;
        if (itemNames[index] == null || itemNames[index].isEmpty()) return null;
        // The model is looked up by name on each call and the template's copy() is returned with
        // the stored colour applied; an unknown name gives null.
        Ship2 template = GameConfig.world.getShipModel(itemNames[index]);
        if (template != null) {
            Ship2 ship = template.copy();
            String shade = itemColours[index];
            if (shade != null && !shade.isEmpty()) {
                ship.shadeShip = shade.replace("rgb", ":");
            }
            return ship;
        } else {
            return null;
        }
    }

    @Override
    public boolean isEmpty() {
        // A zero-length array counts as empty, as does one holding only null or empty names.
        for (String itemName : itemNames) {
            if (itemName != null && !itemName.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Text written for an empty slot and matched when loading.
     */
    private static final String EMPTY_MARKER = "none";
}
