/*
 * Holds the settings for spawning debris, set through setParameter, addShip and applyToSystem.
 * Each call to create() builds one Player2 from these settings, with its counts drawn at random
 * from the configured ranges. BaseEvent.spawnDebris calls create() qty times and may then change
 * the position it set.
 */
package ship;

import java.util.ArrayList;
import java.util.Random;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.ModelBase;
import tk.renvivex.spaceteamserver.Vector2;

public class DebrisEvent {
    /**
     * The owner name is passed to every Player2 that create() builds.
     */
    public String owner = "";
    public int qty = 1;
    public boolean randomPos;
    public Vector2 pos = new Vector2();
    public boolean onShipPos;
    public int minScrap, maxScrap, minMissiles, maxMissiles, minDrones, maxDrones, minFuel, maxFuel;
    public ArrayList<ModelBase> ships = new ArrayList<>();

    public Player2 create() {
        Player2 pl = new Player2(owner);
        if (randomPos)
            pl.position = GameConfig.randomPosition();
        else pl.position = pos.copy();
        // The scrap, missile, drone and fuel ranges are stored in health, score, lives and ammo,
        // in that order.
        pl.health = GameConfig.randomInt(minScrap, maxScrap);
        pl.score = GameConfig.randomInt(minMissiles, maxMissiles);
        pl.lives = GameConfig.randomInt(minDrones, maxDrones);
        pl.ammo = GameConfig.randomInt(minFuel, maxFuel);
        // Picks one model at random as the pilot; with an empty list, no pilot is set.
        if (!ships.isEmpty()) {
            ModelBase ms = ships.size() > 1 ? ships.get(new Random().nextInt(ships.size())) : ships.get(0);
            pl.setPilot(ms);
        }
        pl.velocity = new Vector2();
        return pl;
    }

    public void addShip(ModelBase ms){
        ships.add(ms);
    }

    public void applyToSystem(String key, String id){
        ShipSystem2 is = null;
        // Only the SHIP_SYSTEM kind builds a system; any other kind, or a null result from
        // createSystem, adds nothing.
        if(GameConfig.parseTargetKind(key) == TargetKind.SHIP_SYSTEM){
            is = GameConfig.createSystem(id);
        }
        if(is != null)
            addShip(is);
    }

    public void setParameter(String key, String val){
        if(key.equalsIgnoreCase("debris_qty"))
            qty = Integer.parseInt(val);
        else if(key.equalsIgnoreCase("debris_owner"))
            owner = val;
        else if(key.equalsIgnoreCase("debris_random_pos"))
            randomPos = "1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val);
        else if(key.equalsIgnoreCase("debris_on_ship_pos"))
            onShipPos = "1".equalsIgnoreCase(val) || "true".equalsIgnoreCase(val);
        else if(key.equalsIgnoreCase("debris_pos")){
            // Expects "x:y", for example "10.5:-3" giving (10.5, -3). Any other number of parts is
            // ignored, and text that is not a number makes parseDouble throw.
            String[] vv = val.split(":");
            if(vv.length == 2){
                pos = new Vector2(Double.parseDouble(vv[0]), Double.parseDouble(vv[1]));
            }
        }
        else if(key.equalsIgnoreCase("debris_min_missiles"))
            minMissiles = Integer.parseInt(val);
        else if(key.equalsIgnoreCase("debris_max_missiles"))
            maxMissiles = Integer.parseInt(val);
        else if(key.equalsIgnoreCase("debris_min_drones"))
            minDrones = Integer.parseInt(val);
        else if(key.equalsIgnoreCase("debris_max_drones"))
            maxDrones = Integer.parseInt(val);
        else if(key.equalsIgnoreCase("debris_min_scrap"))
            minScrap = Integer.parseInt(val);
        else if(key.equalsIgnoreCase("debris_max_scrap"))
            maxScrap = Integer.parseInt(val);
        else if(!key.equalsIgnoreCase("TYPE"))
            Logger.getGlobal().info("Unknown debris parameter " + key);
    }
}
