/*
 * Holds one debris template, filled key by key through setParameter and the item adders, and turns
 * it into Debris objects on demand. ScriptEvent.spawnDebris calls createDebris qty times and then
 * applies randomPos retries or onShipPos placement to each result, so this class only sets a first
 * position. Each call rolls scrap, missiles, drones and level anew and gives the debris at most
 * one item from the template's list.
 */
package ship;

import java.util.ArrayList;
import java.util.Random;
import java.util.logging.Logger;

public class DebrisSpawn
{
    public String owner = "";
    public int qty = 1;
    public boolean randomPos;
    /**
     * Fixed position used when randomPos is false; replaced by the "debris_pos" parameter.
     */
    public tk.renvivex.spaceteamserver.Vector2D pos = new tk.renvivex.spaceteamserver.Vector2D();
    /**
     * Read by ScriptEvent.spawnDebris only when randomPos is false, to move each piece onto one of
     * the ships created by the event.
     */
    public boolean onShipPos;
    public int minScrap, maxScrap;
    public int minMissiles, maxMissiles;
    public int minDrones, maxDrones;
    public int minLevel, maxLevel;

    /**
     * Candidate items; each created debris receives one of them chosen at random, or none when the
     * list is empty.
     */
    public ArrayList<tk.renvivex.spaceteamserver.NamedParticipant> items = new ArrayList<>();

    public Debris createDebris()
    {
        Debris debris = new Debris(owner);

        if (randomPos)
        {
            debris.position = tk.renvivex.spaceteamserver.DataFiles.randomPosition();
        }
        else
        {
            debris.position = pos.copy();
        }

        // Each count comes from its own min/max pair through DataFiles.randomBetween; a pair never
        // set passes 0 and 0.
        debris.scrap = tk.renvivex.spaceteamserver.DataFiles.randomBetween(minScrap, maxScrap);
        debris.missiles = tk.renvivex.spaceteamserver.DataFiles.randomBetween(minMissiles, maxMissiles);
        debris.drones = tk.renvivex.spaceteamserver.DataFiles.randomBetween(minDrones, maxDrones);
        debris.level = tk.renvivex.spaceteamserver.DataFiles.randomBetween(minLevel, maxLevel);

        if (!items.isEmpty())
        {
            tk.renvivex.spaceteamserver.NamedParticipant item = null;
            // A single candidate is taken directly without drawing a random index.
            if (items.size() > 1)
            {
                item = items.get(new Random().nextInt(items.size()));
            }
            else
            {
                item = items.get(0);
            }
            debris.addItem(item);
        }

        debris.velocity = new tk.renvivex.spaceteamserver.Vector2D();

        return debris;
    }

    public void addItem(tk.renvivex.spaceteamserver.NamedParticipant item)
    {
        items.add(item);
    }

    public void addSystemItem(String itemType, String system)
    {
        ShipSystem sys = null;
        // Only the SHIP_SYSTEM item type produces an item; any other type, or a null result from
        // createShipSystem, adds nothing.
        if (tk.renvivex.spaceteamserver.DataFiles.parseItemType(itemType) == ItemType.SHIP_SYSTEM)
        {
            sys = tk.renvivex.spaceteamserver.DataFiles.createShipSystem(system);
        }

        if (sys != null)
        {
            addItem(sys);
        }
    }

    public void setParameter(String param, String value)
    {
        if (param.equalsIgnoreCase("debris_qty"))
        {
            qty = Integer.parseInt(value);
        }
        else if (param.equalsIgnoreCase("debris_owner"))
        {
            owner = value;
        }
        else if (param.equalsIgnoreCase("debris_random_pos"))
        {
            // Flags are true only for "1" or "true" in any case; any other value, such as "yes",
            // sets false.
            randomPos = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        }
        else if (param.equalsIgnoreCase("debris_on_ship_pos"))
        {
            onShipPos = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        }
        else if (param.equalsIgnoreCase("debris_pos"))
        {
            String[] coords = value.split(":");

            // Expects "x:y", so "10.5:-3" gives (10.5, -3); any other number of parts leaves pos
            // unchanged, while a non-numeric part throws NumberFormatException.
            if (coords.length == 2)
            {
                pos = new tk.renvivex.spaceteamserver.Vector2D(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
            }
        }
        else if (param.equalsIgnoreCase("debris_min_missiles"))
        {
            minMissiles = Integer.parseInt(value);
        }
        else if (param.equalsIgnoreCase("debris_max_missiles"))
        {
            maxMissiles = Integer.parseInt(value);
        }
        else if (param.equalsIgnoreCase("debris_min_drones"))
        {
            minDrones = Integer.parseInt(value);
        }
        else if (param.equalsIgnoreCase("debris_max_drones"))
        {
            maxDrones = Integer.parseInt(value);
        }
        else if (param.equalsIgnoreCase("debris_min_scrap"))
        {
            minScrap = Integer.parseInt(value);
        }
        else if (param.equalsIgnoreCase("debris_max_scrap"))
        {
            maxScrap = Integer.parseInt(value);
        }
        else if (!param.equalsIgnoreCase("TYPE"))
        {
            Logger.getGlobal().info("Unknown debris parameter " + param);
        }
    }
}
