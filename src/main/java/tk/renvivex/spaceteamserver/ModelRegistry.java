/*
 * Loads every model type from files under the models directory into name-keyed maps and hands out
 * lookups, listings and random races. loadAll walks the tree twice, first for race files and then
 * for ships, systems, projectiles and mob weapons, choosing a loader by file suffix. Once loading
 * is done, it passes the systems to RarityPicker, which builds its weighted index from them.
 * Failed loads are logged and skipped. Most getters return copies of the stored models, but
 * getShipSystemModel returns the shared instance.
 */
package tk.renvivex.spaceteamserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Logger;

import ship.Effect;
import ship.Projectile;
import ship.Ship;
import ship.ShipStats;
import ship.ShipSystem;
import ship.Weapon;

public class ModelRegistry
{
    public static final int maxLevel = 6;
    public static final int maxCount = 48;
    
    /**
     * Resolved against the working directory; if it is missing, listFiles returns null and loading
     * throws.
     */
    private static final File modelDir = new File("models/");
    /**
     * Keys are case-sensitive, except in races and mobWeaponModels, where names are stored and
     * looked up in upper case.
     */
    public final HashMap<String, Ship> shipModels = new HashMap<>();
    public final HashMap<String, ShipSystem> shipSystemModels = new HashMap<>();
    public final HashMap<String, Effect> shipProjectileModels = new HashMap<>();
    public final HashMap<String, Projectile> mobProjectileModels = new HashMap<>();
    public final HashMap<String, Weapon> mobWeaponModels = new HashMap<>();
    public final HashMap<String, ShipStats> races = new HashMap<>();
    
    /**
     * Systems are indexed only after both passes finish, so the picker sees every loaded system.
     * indexSystems clears its old entries, so calling loadAll again rebuilds the index from the
     * maps.
     */
    public void loadAll()
    {
        loadRaceDirectory(modelDir);
        loadDirectory(modelDir);
        
        // Index random system picker by type
        RarityPicker.indexSystems(shipSystemModels.values());
        
        Logger.getGlobal().info("Loaded total " + shipModels.size() + " ship models");
        Logger.getGlobal().info("Loaded total " + shipSystemModels.size() + " ship system models");
        Logger.getGlobal().info("Loaded total " + shipProjectileModels.size() + " ship projectile models");
        Logger.getGlobal().info("Loaded total " + mobProjectileModels.size() + " mob projectile models");
        Logger.getGlobal().info("Loaded total " + mobWeaponModels.size() + " mob weapon models");
    }
    
    private void loadDirectory(File directory)
    {
        // Suffixes are matched case-insensitively and other files are ignored. When two files
        // share a key, the one listed last replaces the earlier, and listFiles gives no fixed
        // order.
        for (File file : directory.listFiles())
        {
            if (file.isDirectory())
                loadDirectory(file);
            else if (file.getName().toLowerCase().endsWith(".shp"))
                loadShip(file);
            else if (file.getName().toLowerCase().endsWith(".sys"))
                loadShipSystem(file);
            else if (file.getName().toLowerCase().endsWith(".sprj"))
                loadShipProjectile(file);
            else if (file.getName().toLowerCase().endsWith(".mprj"))
                loadMobProjectile(file);
            else if (file.getName().toLowerCase().endsWith(".mwpn"))
                loadMobWeapon(file);
        }
    }
    
    private void loadRaceDirectory(File directory)
    {
        for (File file : directory.listFiles())
        {
            if (file.isDirectory())
                loadRaceDirectory(file);
            else if (file.getName().toLowerCase().endsWith(".mrace"))
                loadRace(file);
        }
    }
    
    private void loadRace(File file)
    {
        ShipStats model = ModelLoader.loadRace(file);
        if (model != null)
        {
            Logger.getGlobal().info("Loaded Race - " + model.name);
            // Upper-casing makes lookups case-insensitive: "human" and "HUMAN" reach the same
            // entry.
            races.put(model.name.toUpperCase(), model);
        }
        else
            Logger.getGlobal().info("Error Loading race - " + file.getName());
    }
    
    public ShipStats getRace(String name)
    {
        ShipStats model = races.get(name.toUpperCase());
        if (model == null)
        {
            Logger.getGlobal().info("Race " + name + " not found!");
            return null;
        }
                
        return model;
    }
    
    /**
     * At least one race must be loaded, since with none get(0) throws IndexOutOfBoundsException.
     * With exactly one, that race is returned without drawing.
     */
    public ShipStats randomRace()
    {
        ArrayList<ShipStats> list = new ArrayList(races.values());
        if (list.size() > 1)
            return list.get(new Random().nextInt(list.size()));
        else
            return list.get(0);
    }
    
    //<editor-fold defaultstate="collapsed" desc="Ships">
    private void loadShip(File file)
    {
        Ship ship = ModelLoader.loadShipModel(file);
        if (ship != null)
        {
            shipModels.put(ship.layoutName, ship);
        }
        else
            Logger.getGlobal().info("Error Loading ship model - " + file.getName());
    }
    
    public Ship getShipModel(String name)
    {
        Ship model = shipModels.get(name);
        // The copy lets callers change their ship without altering the stored model.
        if (model != null)
            return model.copy();
        else
        {
            Logger.getGlobal().info("Ship model " + name + " not found!");
            return null;
        }
    }
    
    /**
     * Joins keys in HashMap order, each followed by ';', so two models give "A;B;" and an empty
     * map gives "".
     */
    public String listShipModels()
    {
        String list = "";
        ArrayList<String> keys = new ArrayList(shipModels.keySet());
        for (String name : keys)
            list += name + ";";
        
        return list;
    }
    //</editor-fold>
    
    private void loadShipSystem(File file)
    {
        ShipSystem system = ModelLoader.loadShipSystemModel(file);
        if (system != null)
        {
            shipSystemModels.put(system.key, system);
        }
        else
            Logger.getGlobal().info("Error Loading ship system model - " + file.getName());
    }
    
    public ShipSystem getShipSystemModel(String name)
    {
        ShipSystem model = shipSystemModels.get(name);
        // Returns the stored instance, the same object RarityPicker indexed, so a caller's changes
        // show in every later lookup and pick.
        if (model != null)
            return model;
        else
        {
            Logger.getGlobal().info("Ship system model " + name + " not found!");
            return null;
        }
    }
    
    public String listShipSystemModels()
    {
        String list = "";
        ArrayList<String> keys = new ArrayList(shipSystemModels.keySet());
        for (String name : keys)
            list += name + ";";
        
        return list;
    }
    
    private void loadShipProjectile(File file)
    {
        Effect projectile = ModelLoader.loadShipProjectileModel(file);
        if (projectile != null)
        {
            shipProjectileModels.put(projectile.name, projectile);
        }
        else
            Logger.getGlobal().info("Error Loading ship projectile model - " + file.getName());
    }
        
    private void loadMobProjectile(File file)
    {
        Projectile projectile = ModelLoader.loadMobProjectileModel(file);
        if (projectile != null)
        {
            mobProjectileModels.put(projectile.name, projectile);
        }
        else
            Logger.getGlobal().info("Error Loading mob projectile model - " + file.getName());
    }

    private void loadMobWeapon(File file)
    {
        Weapon weapon = ModelLoader.loadMobWeaponModel(file);
        if (weapon != null)
        {
            mobWeaponModels.put(weapon.name.toUpperCase(), weapon);
        }
        else
            Logger.getGlobal().info("Error Loading mob weapon model - " + file.getName());
    }    
    
    public Weapon getMobWeaponModel(String key)
    {
        // Upper-casing the key matches how weapons are stored, so any letter case finds the model.
        Weapon model = mobWeaponModels.get(key.toUpperCase());
        if (model != null)
            return model.copy();
        else
        {
            Logger.getGlobal().info("Mob weapon model " + key + " not found!");
            return null;
        }        
    }
    
    public Effect getShipProjectileModel(String key)
    {
        Effect model = shipProjectileModels.get(key);
        if (model != null)
            return model.copy();
        else
        {
            Logger.getGlobal().info("Ship Projectile model " + key + " not found!");
            return null;
        }
    }

    public Projectile getMobProjectileModel(String key)
    {
        Projectile model = mobProjectileModels.get(key);
        if (model != null)
            return model.copy();
        else
        {
            Logger.getGlobal().info("Mob Projectile model " + key + " not found!");
            return null;
        }
    }

    public String listShipProjectileModels()
    {
        String data = "";
        ArrayList<String> keys = new ArrayList(shipProjectileModels.keySet());
        for (String key : keys)
        {
            data += key + ";";
        }
        
        return data;
    }

    public String listMobProjectileModels()
    {
        String data = "";
        ArrayList<String> keys = new ArrayList(mobProjectileModels.keySet());
        for (String key : keys)
        {
            data += key + ";";
        }
        
        return data;
    }
}
