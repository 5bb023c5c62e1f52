/*
 * Builds game model objects from line-based key=value text files read through
 * GameConfig.readLines. Each static loader takes one file and returns null after logging when the
 * file yields no lines; otherwise it fills a new object line by line. Ships and projectiles parse
 * their known keys here, while weapons and races hand every pair to the object's own setProperty.
 * Ship system files differ: a TYPE line picks the concrete class through GameConfig, and the
 * remaining lines are then passed to that object in one batch. Numeric values that fail to parse
 * throw out of the loader.
 */
package tk.renvivex.spaceteamserver;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import ship.ItemDefinition;
import ship.Race;
import ship.Ship2;
import ship.ShipSystem2;
import ship.ShipTemplate2;
import ship.WeaponDefinition;

public class ModelLoader2 
{
    public static Ship2 loadShip(File file)
    {
        // The model name is the file name before its last dot, so "cruiser.txt" gives "cruiser". A
        // name without a dot makes substring throw.
        String modelName = file.getName().substring(0, file.getName().lastIndexOf("."));
        ArrayList<String> config = GameConfig.readLines(file);
        
        Ship2 ship = null;
        // A file with no lines produces no ship, and the method returns null after logging.
        if(config.isEmpty())
            Logger.getGlobal().info("Error loading ship model - " + modelName);
        else
        {
            ship = new Ship2();
            ship.layout = modelName;
            
            // Both sizes stay 0 until their lines are read; the grid is built only once both are
            // known.
            int wSize = 0;
            int hSize = 0;
            
            boolean cellsUsed = false;
            // Index of the next row to fill. Each CELLS line fills one row, starting with row 0.
            int rowsUsed = 0;
            
            for(String str : config)
            {
                // Only the text between the first and second '=' is used as the value. Lines such
                // as "KEY" or "KEY=" are skipped, because split drops trailing empty strings.
                String[] parts = str.split("=");
                if(parts.length < 2)
                    continue;
                
                String lhs = parts[0].trim();
                String rhs = parts[1].trim();
                
                //before loading anything - create the grid if you have the size
                if(!cellsUsed && wSize != 0 && hSize != 0)
                {
                    // This runs at the top of the first line read after both sizes are known, so
                    // HSIZE and WSIZE must come before any CELLS line. cellsUsed stops later lines
                    // from rebuilding the grid.
                    ship.createGrid(wSize, hSize);
                    cellsUsed = true;
                }

                // Keys match in any case, and unknown keys are ignored. RACE and CLASS values are
                // upper-cased before GameConfig parses them.
                if("RACE".equalsIgnoreCase(lhs))
                    ship.blueprint = GameConfig.parseRace(rhs.toUpperCase());
                else if("RARITY".equalsIgnoreCase(lhs))
                    ship.rarity = Integer.parseInt(rhs);
                else
                if("IMAGE".equalsIgnoreCase(lhs))
                    ship.fileName = rhs;
                else if("CLASS".equalsIgnoreCase(lhs))
                    ship.setHullType(GameConfig.parseShipClass(rhs.toUpperCase()));
                else if("SHIELDTYPE".equalsIgnoreCase(lhs))
                    ship.subtype = rhs;
                else if("HEALTH".equalsIgnoreCase(lhs))
                    ship.maxHealth = Integer.parseInt(rhs);
                else if("HSIZE".equalsIgnoreCase(lhs))
                    hSize = Integer.parseInt(rhs);
                else
                if("WSIZE".equalsIgnoreCase(lhs))
                    wSize = Integer.parseInt(rhs);
                else
                if("PRICE".equalsIgnoreCase(lhs))
                    ship.baseValue = Integer.parseInt(rhs);
                else 
                if("CELLS".equalsIgnoreCase(lhs))
                {
                    //remove the CELLS= portion of it, cells are stored row-by-row
                    String desc = str.substring(str.lastIndexOf("=") + 1);
                    //select 5 characters at a time for decoding
                    for(int i = 0; i < wSize; i++)
                    {
                        // Unlike other keys, the row text is taken untrimmed from after the last
                        // '='. It must hold at least WSIZE*5 characters, and anything past that is
                        // ignored. Example: with WSIZE 2, a ten-character row splits into
                        // characters 0-4 and 5-9.
                        String cellDesc = desc.substring(0, 5);
                        desc = desc.substring(5);

                        // A cell's first character is a single digit that GameConfig.getCellType
                        // maps to a cell type.
                        int t = Integer.parseInt(cellDesc.substring(0, 1));
                        ship.cells[rowsUsed][i].setCellType(GameConfig.getCellType(t));

                        // Characters 1-2 go to the cell's connector decoding and characters 3-4 to
                        // its state decoding. The cells array is indexed by row first, then
                        // column.
                        String vent = cellDesc.substring(1, 3);
                        ship.cells[rowsUsed][i].decodeConnectors(vent);

                        String location = cellDesc.substring(3, 5);
                        ship.cells[rowsUsed][i].decodeState(location);
                    }
                    rowsUsed++;
                }
            }
            // Room layouts are computed once, after every cell has been set.
            ship.computeRoomLayouts();
        }
        return ship;
    }
    
    public static ShipSystem2 loadShipSystem(File file)
    {
        String modelName = file.getName().substring(0, file.getName().lastIndexOf("."));
        ArrayList<String> config = GameConfig.readLines(file);

        ShipSystem2 sys = null;
        if(config.isEmpty())
            Logger.getGlobal().info("Error loading ship system model - " + modelName);
        else
        {
            ArrayList<String> modifiers = new ArrayList<>();
            for(String str : config)
            {
                // Lines before the first one starting with TYPE are skipped. The text after that
                // line's last '=' names the system type.
                if(sys == null)
                {
                    if(str.startsWith("TYPE"))
                    {
                        //assign the handler based on the key
                        sys = GameConfig.createSystem(GameConfig.parseSystemType(str.substring(str.lastIndexOf("=") + 1)));
                        // An unrecognised type gives no system, and the whole load returns null.
                        if(sys == null)
                            return null;

                        // The system's key is the file name without its extension.
                        sys.key = modelName;
                    }
                }
                else
                {
                    //need to do system load after creating
                    modifiers.add(str);
                }
            }
            
            if(sys != null)
            {
                // Every line after TYPE is passed unparsed, in file order, in a single loadConfig
                // call, which is skipped when there are none. A file with no TYPE line returns
                // null.
                if(modifiers.size() > 0)
                    sys.loadConfig(modifiers);
            }
        }
        return sys;
    }

    public static ItemDefinition loadProjectile(File file)
    {
        // A projectile is named after its file name without the extension.
        String modelName = file.getName().substring(0, file.getName().lastIndexOf("."));
        ArrayList<String> config = GameConfig.readLines(file);
        ItemDefinition p = null;
        if(config.isEmpty())
            Logger.getGlobal().info("Error loading ship projectile model - " + modelName);
        else
        {
            p = new ItemDefinition();
            p.name = modelName;
            
            for(String str : config)
            {
                String[] parts = str.split("=");
                if(parts.length < 2)
                    continue;

                String lhs = parts[0].trim();
                String rhs = parts[1].trim();
                
                // Keys match in any case, and unknown keys are skipped. Each RANDOM_ flag and
                // owner_events_on_miss is true only for "1" or "true" in any case, and false for
                // anything else. Event values are passed as text to their setters.
                if("SPEED".equalsIgnoreCase(lhs))
                    p.speed = Double.parseDouble(rhs);
                else if("RANDOM_TARGET_EVENT".equalsIgnoreCase(lhs))
                    p.randomTargetEvent = (rhs.equalsIgnoreCase("1") || rhs.equalsIgnoreCase("true"));
                else if("TARGET_EVENT".equalsIgnoreCase(lhs))
                    p.setTargetEvent(rhs);
                else if("RANDOM_OWNER_EVENT".equalsIgnoreCase(lhs))
                    p.randomOwnerEvent = (rhs.equalsIgnoreCase("1") || rhs.equalsIgnoreCase("true"));
                else if("OWNER_EVENT".equalsIgnoreCase(lhs))
                    p.setOwnerEvent(rhs);
                else if("owner_events_on_miss".equalsIgnoreCase(lhs))
                    p.ownerEventsOnMiss = (rhs.equalsIgnoreCase("1") || rhs.equalsIgnoreCase("true"));
                else if("RANDOM_TARGET_SHIELD_EVENT".equalsIgnoreCase(lhs))
                    p.randomTargetShieldEvent = (rhs.equalsIgnoreCase("1") || rhs.equalsIgnoreCase("true"));
                else if("TARGET_SHIELD_EVENT".equalsIgnoreCase(lhs))
                    p.setTargetShieldEvent(rhs);                
                else if("RANDOM_OWNER_SHIELD_EVENT".equalsIgnoreCase(lhs))
                    p.randomOwnerShieldEvent = (rhs.equalsIgnoreCase("1") || rhs.equalsIgnoreCase("true"));
                else if("OWNER_SHIELD_EVENT".equalsIgnoreCase(lhs))
                    p.setOwnerShieldEvent(rhs);
            }
        }
        return p;
    }
    
    public static ShipTemplate2 loadMobProjectile(File file)
    {
        // Mob projectiles are read with exactly the same keys and rules as loadProjectile, but
        // into a ShipTemplate2.
        String modelName = file.getName().substring(0, file.getName().lastIndexOf("."));
        ArrayList<String> config = GameConfig.readLines(file);

        ShipTemplate2 p = null;
        if(config.isEmpty())
            Logger.getGlobal().info("Error loading mob projectile model - " + modelName);
        else
        {
            p = new ShipTemplate2();
            p.name = modelName;
            
            for(String str : config)
            {
                String[] parts = str.split("=");
                if(parts.length < 2)
                    continue;

                String lhs = parts[0].trim();
                String rhs = parts[1].trim();

                if("SPEED".equalsIgnoreCase(lhs))
                    p.speed = Double.parseDouble(rhs);
                else if("RANDOM_TARGET_EVENT".equalsIgnoreCase(lhs))
                    p.randomTargetEvent = (rhs.equalsIgnoreCase("1") || rhs.equalsIgnoreCase("true"));
                else if("TARGET_EVENT".equalsIgnoreCase(lhs))
                    p.setTargetEvent(rhs);
                else if("RANDOM_OWNER_EVENT".equalsIgnoreCase(lhs))
                    p.randomOwnerEvent = (rhs.equalsIgnoreCase("1") || rhs.equalsIgnoreCase("true"));
                else if("OWNER_EVENT".equalsIgnoreCase(lhs))
                    p.setOwnerEvent(rhs);
                else if("owner_events_on_miss".equalsIgnoreCase(lhs))
                    p.ownerEventsOnMiss = (rhs.equalsIgnoreCase("1") || rhs.equalsIgnoreCase("true"));
                else if("RANDOM_TARGET_SHIELD_EVENT".equalsIgnoreCase(lhs))
                    p.randomTargetShieldEvent = (rhs.equalsIgnoreCase("1") || rhs.equalsIgnoreCase("true"));
                else if("TARGET_SHIELD_EVENT".equalsIgnoreCase(lhs))
                    p.setTargetShieldEvent(rhs);                
                else if("RANDOM_OWNER_SHIELD_EVENT".equalsIgnoreCase(lhs))
                    p.randomOwnerShieldEvent = (rhs.equalsIgnoreCase("1") || rhs.equalsIgnoreCase("true"));
                else if("OWNER_SHIELD_EVENT".equalsIgnoreCase(lhs))
                    p.setOwnerShieldEvent(rhs);
            }
        }
        return p;
    }
    
    public static WeaponDefinition loadMobWeapon(File file)
    {
        // Unlike the loaders above, this keeps the full file name, extension included, and uses it
        // only in the error log.
        String modelName = file.getName();
        ArrayList<String> config = GameConfig.readLines(file);
        
        WeaponDefinition weapon = null;
        if(config.isEmpty())
            Logger.getGlobal().info("Error loading mob weapon model - " + modelName);
        else
        {
            weapon = new WeaponDefinition();
            for(String str : config)
            {
                String[] parts = str.split("=");
                if(parts.length < 2)
                    continue;

                String lhs = parts[0].trim();
                String rhs = parts[1].trim();

                // Every trimmed key and value pair is handed to the weapon, which decides what
                // each key means.
                weapon.setProperty(lhs, rhs);
            }
        }
        return weapon;
    }
    
    public static Race loadRace(File file)
    {
        // As with weapons, the full file name appears only in the error log, and every pair goes
        // to the race's setProperty.
        String modelName = file.getName();
        ArrayList<String> config = GameConfig.readLines(file);
        
        Race race = null;
        if(config.isEmpty())
            Logger.getGlobal().info("Error loading race- " + modelName);
        else
        {
            race = new Race();
            for(String str : config)
            {
                String[] parts = str.split("=");
                if(parts.length < 2)
                    continue;

                String lhs = parts[0].trim();
                String rhs = parts[1].trim();

                race.setProperty(lhs, rhs);
            }
        }
        return race;
    }
}
