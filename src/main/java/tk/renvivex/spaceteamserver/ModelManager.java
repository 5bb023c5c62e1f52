/*
 * Loads game model definitions from files under models/ and keeps them in name-keyed maps for
 * lookup. loadModels walks the directory tree twice: first for race files, then for ship, system,
 * projectile and mob weapon files, choosing a loader by file extension, and finally hands every
 * loaded system to RandomModelPicker to build its rarity index. Getters for ships, mob weapons and
 * projectiles return the stored model's copy(), while getShipSystemModel and getRace return the
 * stored instance. A failed load is logged and skipped, and a missing name is logged and yields
 * null.
 */
package tk.renvivex.spaceteamserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import ship.Race;
import ship.ItemDefinition;
import ship.ShipTemplate2;
import ship.WeaponDefinition;
import ship.Ship2;
import ship.ShipSystem2;

public class ModelManager {
    public final static int TEAM_SIZE = 6; 
    public final static int MAX_TURNS = 48;
    
    private final static File MODELS_DIR = new File("models/");

    /**
     * Keys come from each loaded model: layout for ships, key for systems and name for the rest;
     * only races and mob weapons are stored upper-cased, so only their lookups ignore case.
     */
    public final HashMap<String,Ship2> shipModels = new HashMap<String,Ship2>();
    public final HashMap<String,ShipSystem2> systemModels = new HashMap<String,ShipSystem2>();
    public final HashMap<String,ItemDefinition> shipProjectileModels = new HashMap<String,ItemDefinition>();
    public final HashMap<String,ShipTemplate2> mobProjectileModels = new HashMap<String,ShipTemplate2>();
    public final HashMap<String,WeaponDefinition> mobWeaponModels = new HashMap<String,WeaponDefinition>();
    public final HashMap<String,Race> races = new HashMap<String,Race>();
    
    public void loadModels() {
        // Races are read in a separate earlier pass, so every race is in the map before any other
        // model file is loaded.
        loadRaces(MODELS_DIR);
        loadDirectory(MODELS_DIR);
        // Must follow loadDirectory so the index sees every loaded system; RandomModelPicker also
        // fills its dice table in this call.
        RandomModelPicker.buildSystemIndex(systemModels.values());
        Logger.getGlobal().info("Loaded total " + shipModels.size() + " ship models");
        Logger.getGlobal().info("Loaded total " + systemModels.size() + " ship system models");
        Logger.getGlobal().info("Loaded total " + shipProjectileModels.size() + " ship projectile models");
        Logger.getGlobal().info("Loaded total " + mobProjectileModels.size() + " mob projectile models");
        Logger.getGlobal().info("Loaded total " + mobWeaponModels.size() + " mob weapon models");
    }
    
    private void loadDirectory(File directory) {
        // Recurses into subdirectories; files with other extensions are ignored, and the extension
        // test ignores case, so ".SHP" also counts.
        for (File f: directory.listFiles()) {
            if (f.isDirectory())
                loadDirectory(f);
            else {
                // A later file whose model has the same key replaces an earlier one in its map, so
                // which one wins depends on the order listFiles returns.
                if (f.getName().toLowerCase().endsWith(".shp")) loadShipModel(f);
                else if (f.getName().toLowerCase().endsWith(".sys")) loadShipSystemModel(f);
                else if (f.getName().toLowerCase().endsWith(".sprj")) loadShipProjectileModel(f);
                else if (f.getName().toLowerCase().endsWith(".mprj")) loadMobProjectileModel(f);
                else if (f.getName().toLowerCase().endsWith(".mwpn")) loadMobWeaponModel(f);
            }
        }
    }
    
    private void loadRaces(File directory) {
        for (File f: directory.listFiles()) {
            if (f.isDirectory())
                loadRaces(f);
            else {
                // Only ".mrace" files are handled in this pass, and loadDirectory ignores them.
                if (f.getName().toLowerCase().endsWith(".mrace")) loadRace(f);
            }
        }
    }
    
    private void loadRace(File f) {
        Race race = ModelLoader2.loadRace(f);
        if (race != null) {
            Logger.getGlobal().info("Loaded Race - " + race.name);
            // Stored under the upper-cased name, which is why getRace upper-cases its argument.
            races.put(race.name.toUpperCase(), race);
        } else
            Logger.getGlobal().info("Error Loading race - " + f.getName());
    }
    
    public Race getRace(String name) {
        Race result = races.get(name.toUpperCase());
        if (result == null) {
            Logger.getGlobal().info("Race " + name + " not found!");
            return null;
        } else
            return result;
    }
    
    public Race pickRandomRace() {
        List<Race> racesList = new ArrayList<Race>(races.values());
        // With several races, picks one uniformly at random; with exactly one, returns it.
        if (racesList.size() > 1)
            return racesList.get(new Random().nextInt(racesList.size()));
        else
            return racesList.get(0);
    }
    
    private void loadShipModel(File f) {
        Ship2 ship = ModelLoader2.loadShip(f);
        if (ship != null)
            shipModels.put(ship.layout, ship);
        else
            Logger.getGlobal().info("Error Loading ship model - " + f.getName());
    }
    
    public Ship2 getShipModel(String name) {
        Ship2 result = shipModels.get(name);
        if (result != null)
            return result.copy();
        else {
            Logger.getGlobal().info("Ship model " + name + " not found!");
            return null;
        }
    }
    
    /**
     * Joins the keys as "a;b;" with a trailing separator; the order follows the HashMap and isn't
     * fixed, and an empty map gives "".
     */
    public String shipModelNames() {
        String result = "";
        List<String> names = new ArrayList<String>(shipModels.keySet());
        for (String name: names)
            result += name + ";";
        return result;
    }
    
    private void loadShipSystemModel(File f) {
        ShipSystem2 system = ModelLoader2.loadShipSystem(f);
        if (system != null)
            systemModels.put(system.key, system);
        else
            Logger.getGlobal().info("Error Loading ship system model - " + f.getName());
    }
    
    public ShipSystem2 getShipSystemModel(String name) {
        ShipSystem2 result = systemModels.get(name);
        if (result != null)
            return result;
        else {
            Logger.getGlobal().info("Ship system model " + name + " not found!");
            return null;
        }
    }
    
    public String shipSystemModelNames() {
        String result = "";
        List<String> names = new ArrayList<String>(systemModels.keySet());
        for (String name: names)
            result += name + ";";
        return result;
    }
    
    private void loadShipProjectileModel(File f) {
        ItemDefinition entity = ModelLoader2.loadProjectile(f);
        if (entity != null)
            shipProjectileModels.put(entity.name, entity);
        else
            Logger.getGlobal().info("Error Loading ship projectile model - " + f.getName());
    }
    
    private void loadMobProjectileModel(File f) {
        ShipTemplate2 template = ModelLoader2.loadMobProjectile(f);
        if (template != null)
            mobProjectileModels.put(template.name, template);
        else
            Logger.getGlobal().info("Error Loading mob projectile model - " + f.getName());
    }
    
    private void loadMobWeaponModel(File f) {
        WeaponDefinition weapon = ModelLoader2.loadMobWeapon(f);
        if (weapon != null) {
            // Upper-casing the key matches getMobWeaponModel, which upper-cases the requested
            // name.
            mobWeaponModels.put(weapon.name.toUpperCase(), weapon);
        } else
            Logger.getGlobal().info("Error Loading mob weapon model - " + f.getName());
    }
    
    public WeaponDefinition getMobWeaponModel(String name) {
        WeaponDefinition result = mobWeaponModels.get(name.toUpperCase());
        if (result != null)
            return result.copy();
        else {
            Logger.getGlobal().info("Mob weapon model " + name + " not found!");
            return null;
        }
    }
    
    public ItemDefinition getShipProjectileModel(String name) {
        // Lookup is exact-case here, unlike races and mob weapons.
        ItemDefinition result = shipProjectileModels.get(name);
        if (result != null)
            return result.copy();
        else {
            Logger.getGlobal().info("Ship Projectile model " + name + " not found!");
            return null;
        }
    }
    
    public ShipTemplate2 getMobProjectileModel(String name) {
        ShipTemplate2 result = mobProjectileModels.get(name);
        if (result != null)
            return result.copy();
        else {
            Logger.getGlobal().info("Mob Projectile model " + name + " not found!");
            return null;
        }
    }
    
    public String shipProjectileModelNames() {
        String result = "";
        List<String> names = new ArrayList<String>(shipProjectileModels.keySet());
        for (String name: names)
            result += name + ";";
        return result;
    }
    
    public String mobProjectileModelNames() {
        String result = "";
        List<String> names = new ArrayList<String>(mobProjectileModels.keySet());
        for (String name: names)
            result += name + ";";
        return result;
    }
    
    
}
