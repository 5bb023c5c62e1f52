package tk.renvivex.spaceteamserver;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import ship.Effect;
import ship.Projectile;
import ship.Ship;
import ship.ShipStats;
import ship.ShipSystem;
import ship.Weapon;

/**
 * Static parsers that turn one model file of key=value lines into a model object; an empty file
 * logs and returns null.
 */
public class ModelLoader
{
    /**
     * Load ship model from file
     * @param file
     * @return Ship - model loaded from inputfile
     */
    public static Ship loadShipModel(File file)
    {   
        Ship model = null;
        int w = 0;
        int h = 0;
        // The file name must contain a dot; the model name is everything before the last one.
        String name = file.getName().substring(0, file.getName().lastIndexOf("."));
        ArrayList<String> lines = DataFiles.readLines(file);
        if (lines.isEmpty())
        {
            Logger.getGlobal().info("Error loading ship model - " + name);
            return model;
        }
        
        model = new Ship();
        model.layoutName = name;
        boolean gridInitialized = false;
        int row = 0;
        for (String line : lines)
        {
            // Only the text between the first and second '=' is the value, so values must not
            // contain '='. Lines without '=' are skipped.
            String [] fields = line.split("=");
            if (fields.length < 2)
            {
                continue;
            }
            String field = fields[0].trim();
            String value = fields[1].trim();
            // The grid is built on the first line read after both WSIZE and HSIZE are set, so both
            // must come before any CELLS line.
            if (!gridInitialized)
            {
                if (w != 0 && h != 0)
                {
                    model.initGrid(w, h);
                    gridInitialized = true;
                }
            }
            
            // Keys match case-insensitively; unknown keys are ignored.
            if ("RACE".equalsIgnoreCase(field))
            {
                model.hullType = DataFiles.getRace(value.toUpperCase());
                continue;
            }
            if ("RARITY".equalsIgnoreCase(field))
            {
                model.rarity = Integer.parseInt(value);
                continue;
            }
            if ("IMAGE".equalsIgnoreCase(field))
            {
                model.description = value;
                continue;
            }
            if ("CLASS".equalsIgnoreCase(field))
            {
                model.setHullClass(DataFiles.getShipClass(value.toUpperCase()));
                continue;
            }
            if ("SHIELDTYPE".equalsIgnoreCase(field))
            {
                model.subtitle = value;
                continue;
            }
            if ("HEALTH".equalsIgnoreCase(field))
            {
                model.maxHealth = Integer.parseInt(value);
                continue;
            }
            
            if ("HSIZE".equalsIgnoreCase(field))
            {
                h = Integer.parseInt(value);
                continue;
            }
            
            if ("WSIZE".equalsIgnoreCase(field))
            {
                w = Integer.parseInt(value);
                continue;
            }
            
            if ("PRICE".equalsIgnoreCase(field))
            {
                model.baseScore = Integer.parseInt(value);
                continue;
            }

            if ("CELLS".equalsIgnoreCase(field))
            {
                // Taken after the last '=' and not trimmed, so cell data must start right after
                // the '='.
                String trimmedLine = line.substring(line.lastIndexOf("=") + 1);
                
                // Each row holds w cells of five characters: a one-digit system code, a
                // two-character variant and two flag characters. Example: "30100" gives code 3,
                // variant "01", flags "00". The line needs at least 5*w characters.
                for (int i = 0; i < w; i++)
                {
                    String cell = trimmedLine.substring(0, 5); // 5 characters per cell
                    trimmedLine = trimmedLine.substring(5);
                    
                    int coltype = Integer.parseInt(cell.substring(0,1));
                    model.cells[row][i].setSystem(DataFiles.getSystemForCode(coltype));
                    
                    String variant = cell.substring(1, 3);
                    model.cells[row][i].setTileCode(variant);
                    String flags = cell.substring(3, 5);
                    model.cells[row][i].setTileFlags(flags);
                }
                // Rows fill from 0 in the order the CELLS lines appear.
                row++;
            } 
        }
        
        if (model != null)
            model.buildCellGroups();
        
        return model;
    }
    
    /**
     * Load ship system model from file
     * @param file
     * @return ShipSystem - model loaded from inputfile
     */
    public static ShipSystem loadShipSystemModel(File file)
    {   
        ShipSystem model = null;
        String name = file.getName().substring(0, file.getName().lastIndexOf("."));
        ArrayList<String> lines = DataFiles.readLines(file);
        if (lines.isEmpty())
        {
            Logger.getGlobal().info("Error loading ship system model - " + name);
            return model;
        }
        
        ArrayList<String> properties = new ArrayList();
        for (String line : lines)
        {   
            // Lines before the first one starting with TYPE are ignored; every line after it goes
            // to loadProperties as raw text.
            if (model == null)
            {
                // The prefix test is case-sensitive, and the type name is everything after the
                // last '=', untrimmed.
                if (line.startsWith("TYPE"))
                {
                    model = DataFiles.createSystem(DataFiles.getSystemType(line.substring(line.lastIndexOf("=") + 1)));
                    if (model == null)
                    {
                        // An unknown type rejects the whole file; a file with no TYPE line also
                        // yields null.
                        return null;
                    }
                    model.key = name;
                }
            }
            else 
            {
                properties.add(line);
            }
        }

        if (model != null && properties.size() > 0)
            model.loadProperties(properties);
        
        return model;
    }
    
    /**
     * Load ShipProjectile model from file
     * @param file
     * @return ShipProjectile - model loaded from inputfile
     */
    public static Effect loadShipProjectileModel(File file)
    {
        Effect model = null;
        String name = file.getName().substring(0, file.getName().lastIndexOf("."));
        ArrayList<String> lines = DataFiles.readLines(file);
        if (lines.isEmpty())
        {
            Logger.getGlobal().info("Error loading ship projectile model - " + name);
            return model;
        }
        
        model = new Effect();
        model.name = name;
        // Reads the same keys as loadMobProjectileModel; the model name comes from the file name,
        // not from a key.
        for (String line : lines)
        {
            String [] fields = line.split("=");
            if (fields.length < 2)
            {
                continue;
            }
            String field = fields[0].trim();
            String value = fields[1].trim();

            if ("SPEED".equalsIgnoreCase(field))
            {
                model.speed = Double.parseDouble(value);
                continue;
            }
            if ("RANDOM_TARGET_EVENT".equalsIgnoreCase(field))
            {
                // Booleans are true only for "1" or "true" in any case; anything else is false.
                model.randomTargetEvent = (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"));
                continue;
            }
            if ("TARGET_EVENT".equalsIgnoreCase(field))
            {
                model.setTargetEvent(value);
                continue;
            }
            if ("RANDOM_OWNER_EVENT".equalsIgnoreCase(field))
            {
                model.randomOwnerEvent = (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"));
                continue;
            }
            if ("OWNER_EVENT".equalsIgnoreCase(field))
            {
                model.setOwnerEvent(value);
                continue;
            }
            if ("owner_events_on_miss".equalsIgnoreCase(field))
            {
                model.ownerEventsOnMiss = (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"));
            } 
        }
        
        return model;
    }
    
    /**
     * Load mob projectile model from file
     * @param file
     * @return Enemy Projectile model loaded from inputfile
     */
    public static Projectile loadMobProjectileModel(File file)
    {
        Projectile model = null;
        String name = file.getName().substring(0, file.getName().lastIndexOf("."));
        ArrayList<String> lines = DataFiles.readLines(file);
        if (lines.isEmpty())
        {
            Logger.getGlobal().info("Error loading mob projectile model - " + name);
            return model;
        }
        
        model = new Projectile();
        model.name = name;
        for (String line : lines)
        {
            String [] fields = line.split("=");
            if (fields.length < 2)
            {
                continue;
            }
            String field = fields[0].trim();
            String value = fields[1].trim();
            
            if ("SPEED".equalsIgnoreCase(field))
            {
                model.speed = Double.parseDouble(value);
                continue;
            }
            if ("RANDOM_TARGET_EVENT".equalsIgnoreCase(field))
            {
                model.randomTargetEvent = (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"));
                continue;
            }
            if ("TARGET_EVENT".equalsIgnoreCase(field))
            {
                model.setTargetEvent(value);
                continue;
            }
            if ("RANDOM_OWNER_EVENT".equalsIgnoreCase(field))
            {
                model.randomOwnerEvent = (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"));
                continue;
            }
            if ("OWNER_EVENT".equalsIgnoreCase(field))
            {
                model.setOwnerEvent(value);
                continue;
            }
            if ("owner_events_on_miss".equalsIgnoreCase(field))
            {
                model.ownerEventsOnMiss = (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"));
            } 
        }
        
        return model;
    }
    
    /**
     * Load MobWeapon model from file
     * @param file
     * @return Enemy MobWeapon model loaded from inputfile
     */
    public static Weapon loadMobWeaponModel(File file)
    {   
        Weapon model = null;
        ArrayList<String> lines = DataFiles.readLines(file);
        if (lines.isEmpty())
        {
            Logger.getGlobal().info("Error loading mob weapon model - " + file.getName());
            return model;
        }
        
        model = new Weapon();
        for (String line : lines)
        {
            String [] fields = line.split("=");
            if (fields.length < 2)
            {
                continue;
            }
            // Unlike the projectile loaders, no name is taken from the file name; every pair goes
            // to setProperty.
            model.setProperty(fields[0].trim(), fields[1].trim());
        }
        
        return model;
    }
    
    /**
     * Load Race from file
     * @param file
     * @return ShipStats model loaded from inputfile
     */
    public static ShipStats loadRace(File file)
    {   
        ShipStats model = null;
        ArrayList<String> lines = DataFiles.readLines(file);
        if (lines.isEmpty())
        {
            Logger.getGlobal().info("Error loading race- " + file.getName());
            return model;
        }
        
        model = new ShipStats();
        for (String line : lines)
        {
            String [] fields = line.split("=");
            if (fields.length < 2)
            {
                continue;
            }
            
            // Every pair goes to setProperty; the file name is used only in the error log.
            model.setProperty(fields[0].trim(), fields[1].trim());
        }
        
        return model;
    }
}
