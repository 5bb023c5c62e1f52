/*
 * Builds a Ship from a directory of text files, where each file holds key=value lines or
 * colon-separated records. loadShipFromDir first reads data.dat: its LAYOUT line creates the ship
 * from a model, and the lines after it set that ship's fields. The ship then gets its systems, the
 * held energy values, clamping, crew, exploration and travel points and event hooks, in that
 * order. Each private loader reads its own file and returns early when the file yields no lines.
 * Malformed numbers throw NumberFormatException out to the caller.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.DataFiles;

public class ShipLoader {
    
    /**
     * Resolves name to the directory DataBase/Ships/<name>, so "Scout" reads
     * DataBase/Ships/Scout/data.dat; fileName is recorded only when loading succeeded.
     */
    public static Ship loadNamedShip(String name) {
        //Load named ship
        Ship s = loadShipFromDir("DataBase/Ships/" + name);
        if(s != null)
            s.fileName = name;
        return s;
    }
    
    //Load ship from specified directory
    public static Ship loadShipFromDir(String pathToDir) {
        // An empty data.dat means no ship, and null is returned before any other file is read.
        ArrayList<String> fileData = DataFiles.readLines(pathToDir + "/data.dat");
        if(fileData.isEmpty()) return null;
        
        //Remember values which need to be applied after ship creation from model is finished
        int storedEnergy = 0;
        // These default to 0, so if a key is absent its field is still overwritten with 0 after
        // systems are loaded.
        int engineCharge = 0;
        int engineEnergy = 0;
        int hyperdriveCharge = 0;
        int hyperdriveEnergy = 0;
        
        //Create ship
        Ship s = null;
        // Lines before the LAYOUT line are ignored because s is still null; a later LAYOUT line
        // would replace the ship and drop settings made so far.
        for(String line : fileData) {
            // Unlike the other keys, LAYOUT is matched case-sensitively.
            if(line.startsWith("LAYOUT")) {
                String content = line.substring(line.lastIndexOf("=") + 1);
                s = DataFiles.shipModels.createShip(content);
                if(s == null) {
                    Logger.getGlobal().info("Unable to get model for ship " + content);
                    // Stops parsing with s still null, so the whole load yields null.
                    break;
                }
            } else {
                if(s != null) {
                    // Keys are matched by prefix on the upper-cased line and the first matching
                    // branch wins; values are taken after the last '=', so "NAME=a=b" sets the
                    // name to "b".
                    if(line.toUpperCase().startsWith("OPENDOORS")) {
                        String content = line.substring(line.lastIndexOf("=") + 1);
                        if(!content.isEmpty()) {
                            // Format is x:y:sides entries joined by ';', with sides joined by '%';
                            // "3:4:0%2" opens doors on cell (3,4) in the directions DataFiles maps
                            // codes 0 and 2 to.
                            String[] data = content.split(";");
                            for(String doorString : data) {
                                String[] doorData = doorString.split(":");
                                Point c = new Point(Integer.parseInt(doorData[0]), Integer.parseInt(doorData[1]));
                                String[] openSides = doorData[2].split("%");
                                for(String side : openSides) {
                                    Direction d = DataFiles.getDirection(Integer.parseInt(side));
                                    s.getCell(c.x, c.y).openDoor(d);
                                }
                            }
                        }
                    } else if(line.toUpperCase().startsWith("CELLSDATA")) {
                        String content = line.substring(line.lastIndexOf("=") + 1);
                        if(!content.isEmpty()) {
                            s.loadCells(content);
                        }
                    } else if(line.toUpperCase().startsWith("NAME")) {
                        s.name = line.substring(line.lastIndexOf("=") + 1);
                    } else if(line.toUpperCase().startsWith("WEAPONS_ORDER")) {
                        s.weaponsOrder = line.substring(line.lastIndexOf("=") + 1);
                    } else if(line.toUpperCase().startsWith("MAX_HEALTH")) {
                        s.maxHealth = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("HEALTH")) {
                        s.health = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("RARITY")) {
                        s.rarity = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("SHIELDS")) {
                        s.shields = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                        // The loaded shield value also becomes the maximum, so a saved ship starts
                        // with shields full relative to its own cap.
                        s.maxShields = s.shields;
                    } else if(line.toUpperCase().startsWith("SHADE_SHIP")) {
                        s.shadeShip = line.substring(line.lastIndexOf("=") + 1);
                    } else if(line.toUpperCase().startsWith("SHADE_SHIELDS")) {
                        s.shadeShields = line.substring(line.lastIndexOf("=") + 1);
                    } else if(line.toUpperCase().startsWith("MISSILEAMMO")) {
                        s.missileAmmo = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("DRONEAMMO")) {
                        s.droneAmmo = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("OXYGEN")) {
                        s.oxygen = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("STOREDENRG")) {
                        // Energy and charge values are kept in locals here rather than set on the
                        // ship, and are written only after loadSystems.
                        storedEnergy = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("ECURCHRG")) {
                        engineCharge = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("EENRG")) {
                        engineEnergy = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("HDCURCHRG")) {
                        hyperdriveCharge = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("HDENRG")) {
                        hyperdriveEnergy = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("CLOAKCAP")) {
                        s.maxCloakEnergy = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("CLOAKCURCHRG")) {
                        s.cloakCharge = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("CLOAKENRG")) {
                        s.cloakEnergy = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("SAFEZONE")) {
                        // Flag keys are true only for the integer 1; any other integer gives false
                        // and a non-integer throws.
                        s.inSafeZone = (Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1);
                    } else if(line.toUpperCase().startsWith("HAZARD_IMMUNITY")) {
                        s.addHazardImmunity(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("NOSECTOREVENTS")) {
                        s.setNoSectorEvents(Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1);
                    } else if(line.toUpperCase().startsWith("TRANSP_CELLS")) {
                        s.transparentCells = (Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1);
                    } else if(line.toUpperCase().startsWith("DOORSAUTOCLOSE")) {
                        s.doorsAutoClose = (Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1);
                    } else if(line.toUpperCase().startsWith("FREEDOORS")) {
                        s.freeDoors = (Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1);
                    } else if(line.toUpperCase().startsWith("FREEO2")) {
                        s.freeO2 = (Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1);
                    } else if(line.toUpperCase().startsWith("FREEMED")) {
                        s.freeMed = (Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1);
                    } else if(line.toUpperCase().startsWith("FREESENS")) {
                        s.freeSensors = (Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1);
                    } else if(line.toUpperCase().startsWith("DISTRESS")) {
                        s.distressMessage = line.substring(line.lastIndexOf("=") + 1);
                    } else if(line.toUpperCase().startsWith("SCRAP")) {
                        s.scrap = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                    } else if(line.toUpperCase().startsWith("AI")) {
                        s.loadTask(line);
                    } else if(line.toUpperCase().startsWith("CARGO")) {
                        // Splits after the first '=' rather than the last; the format is
                        // slot:type:system, e.g. "CARGO=2:<type>:<system>" puts that system into
                        // cargo slot 2.
                        String[] cargoData = line.substring(line.indexOf("=") + 1).split(":");
                        if(cargoData.length > 1) {
                            // Only entries whose type resolves to a ship system are stored, and
                            // those need the third field; the slot must lie inside the cargo
                            // array.
                            if(DataFiles.getItemType(cargoData[1]) == ItemType.SHIP_SYSTEM) {
                                //Get system
                                ShipSystem sys = DataFiles.getShipSystem(cargoData[2]);
                                // Unknown system names are skipped silently, leaving the slot
                                // unchanged.
                                if(sys != null) {
                                    s.cargo[Integer.parseInt(cargoData[0])] = sys;
                                }
                            }
                        }
                    } else if(line.toUpperCase().startsWith("SELF_DEF")) {
                        s.selfDefense = (Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1);
                    }
                }
            }
        }
        
        if(s != null) {
            //Load additional data
            loadSystems(s, pathToDir);
            
            //Apply energy values
            s.engineEnergy = engineEnergy;
            // Written after loadSystems, so these file values replace anything that step assigned
            // to the same fields.
            s.engineCharge = engineCharge;
            s.storedEnergy = storedEnergy;
            s.hyperdriveEnergy = hyperdriveEnergy;
            s.hyperdriveCharge = hyperdriveCharge;
            
            // Runs after the energy values are applied, so they are clamped as well.
            s.clampStats();
            
            loadCrew(s, pathToDir);
            loadExperience(s, pathToDir);
            loadTravelPoints(s, pathToDir);
            loadEvents(s, pathToDir);
            
            // These derived-state refreshes run last, after crew, points and events are in place.
            s.countExposedWalls();
            s.refreshState();
            s.updateWeaponsOrder();
        }
        return s;
    }
    
    private static void loadSystems(Ship s, String pathToDir) {
        // Every helper tolerates a null ship even though loadShipFromDir only calls them with a
        // non-null one.
        if(s == null) return;
        
        ArrayList<String> systems = DataFiles.readLines(pathToDir + "/systems.dat");
        if(systems.isEmpty()) return;
        //Convert to a rawer form
        List<String> raw = new ArrayList<>();
        // Copies the lines into a plain List before handing them to Ship.load with false as its
        // second argument.
        for(String t : systems) raw.add(t);
        if(raw.size() > 0)
            s.load(raw, false);
    }
    
    private static void loadCrew(Ship s, String pathToDir) {
        if(s == null) return;
        
        ArrayList<String> crew = DataFiles.readLines(pathToDir + "/crew.dat");
        if(crew.isEmpty()) return;
        for(String line : crew) {
            // Owner is a single value, so a later OWNER= line replaces an earlier one; lines with
            // neither prefix are ignored.
            if(line.toUpperCase().startsWith("OWNER=")) {
                s.owner = line.substring(line.lastIndexOf("=") + 1);
            } else if(line.toUpperCase().startsWith("CREW=")) {
                // Each CREW= line appends one entry; duplicates are kept.
                s.crew.add(line.substring(line.lastIndexOf("=") + 1));
            }
        }
    }
    
    private static void loadExperience(Ship s, String pathToDir) {
        if(s == null) return;
        
        ArrayList<String> experience = DataFiles.readLines(pathToDir + "/exp.dat");
        if(experience.isEmpty()) return;
        for(String data : experience) {
            // Each record is "x:y", e.g. "5:-2" adds the point (5,-2); lines without exactly two
            // parts are skipped, but non-numeric parts throw.
            String[] components = data.split(":");
            if(components.length == 2) {
                int x = Integer.parseInt(components[0]);
                int y = Integer.parseInt(components[1]);
                s.explorationPoints.add(new Point(x, y));
            }
        }
    }
    
    private static void loadTravelPoints(Ship s, String pathToDir) {
        if(s == null) return;
        
        ArrayList<String> points = DataFiles.readLines(pathToDir + "/trav.dat");
        if(points.isEmpty()) return;
        for(String data : points) {
            String[] components = data.split(":");
            if(components.length == 2) {
                int x = Integer.parseInt(components[0]);
                int y = Integer.parseInt(components[1]);
                // Same x:y format as exp.dat, but points go through addTravelPoint instead of
                // being added to a list directly.
                s.addTravelPoint(new Point(x, y));
            }
        }
    }
    
    private static void loadEvents(Ship s, String pathToDir) {
        if(s == null) return;
        
        ArrayList<String> events = DataFiles.readLines(pathToDir + "/events.dat");
        if(events.isEmpty()) return;
        for(String ev : events) {
            // Every line needs an '=': without one, lastIndexOf gives -1 and substring throws.
            // Field names must match exactly, ignoring case, unlike the prefix matching in
            // data.dat.
            String field = ev.substring(0, ev.lastIndexOf("="));
            String content = ev.substring(ev.lastIndexOf("=") + 1);
            if(field.equalsIgnoreCase("random_death_event")) {
                // The random flags accept "1" or "true" in any case; anything else sets them
                // false.
                s.randomDeathEvent = "1".equalsIgnoreCase(content) || "true".equalsIgnoreCase(content);
            } else if(field.equalsIgnoreCase("random_damage_event")) {
                s.randomDamageEvent = "1".equalsIgnoreCase(content) || "true".equalsIgnoreCase(content);
            } else if(field.equalsIgnoreCase("random_jump_event")) {
                s.randomJumpEvent = "1".equalsIgnoreCase(content) || "true".equalsIgnoreCase(content);
            } else if(field.equalsIgnoreCase("death_event")) {
                // Death, damage and jump events accumulate, one per line, and repeated lines give
                // repeated entries.
                s.deathEvents.add(content);
            } else if(field.equalsIgnoreCase("damage_event")) {
                s.damageEvents.add(content);
            } else if(field.equalsIgnoreCase("jump_event")) {
                s.jumpEvents.add(content);
            }
        }
    }
    
}
