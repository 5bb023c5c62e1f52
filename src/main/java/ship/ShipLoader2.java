/*
 * Builds a Ship2 from a ship folder on disk. data.dat supplies the model and per-ship settings as
 * KEY=value lines. systems.dat, crew.dat, exp.dat, trav.dat and events.dat are then read from the
 * same folder in that order. loadShipFromPath drives the process and hands the partly built ship
 * to each private loader in turn, and each loader returns early on a null ship or an empty file.
 * Energy values from data.dat are held back until systems are loaded, and derived ship state is
 * recomputed only after everything else is set.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.GameConfig;

public class ShipLoader2
{
    /**
     * Resolves a name to its folder under DataBase/Ships, so a name of Scout reads
     * DataBase/Ships/Scout/data.dat. The name becomes the ship's id only when loading succeeds,
     * and a null result passes through unchanged.
     */
    public static Ship2 loadShipByName(final String name)
    {
        final Ship2 s = loadShipFromPath("DataBase/Ships/" + name);
        if (s != null)
        s.id = name;
        return s;
    }

    /**
     * Parses data.dat line by line, matching keys by prefix in the order of the if-chain below.
     * Each value is the text after the last '=' on its line. A malformed number in any integer
     * field throws NumberFormatException out of this method, since nothing here catches it.
     */
    public static Ship2 loadShipFromPath(final String path)
    {
        final ArrayList<String> data = GameConfig.readLines(path + "/data.dat");
        // With no data.dat content there is no layout to build on, so no ship is returned.
        if (data.isEmpty())
            return null;

        Ship2 ship = null;

        // These five values are buffered rather than written straight to the ship. That way they
        // are applied after systems.dat is loaded, wherever they appear in data.dat.
        int storedEnergy = 0, enginePower = 0, engineEnergy = 0;
        int hdPower = 0, hdEnergy = 0;

        for (final String line : data)
        {
            // LAYOUT is matched case-sensitively, unlike every other key. A second LAYOUT line
            // replaces the ship with a fresh model and drops the settings read so far. A failed
            // lookup leaves ship null, so the loop stops and the method returns null.
            if (line.startsWith("LAYOUT"))
            {
                final String layout = line.substring(line.lastIndexOf("=") + 1);
                ship = GameConfig.world.getShipModel(layout);
                if (ship == null)
                {
                    Logger.getGlobal().info("Unable to get model for ship " + layout);
                    break;
                }
                continue;
            }

            // lines before the LAYOUT line are ignored
            if (ship == null)
                continue;

            // The value is a ';'-separated list of x:y:codes entries, with codes joined by '%'.
            // For example, 2:3:0%1 activates the directions for codes 0 and 1 on the cell at
            // (2,3). Each entry needs all three colon-separated parts.
            if (line.toUpperCase().startsWith("OPENDOORS"))
            {
                final String openDoorsData = line.substring(line.lastIndexOf("=") + 1);
                if (!openDoorsData.isEmpty())
                {
                    final String[] openDoorsSpots = openDoorsData.split(";");
                    for (final String oSpot : openDoorsSpots)
                    {
                        final String[] spotInfo = oSpot.split(":");
                        final Point oPoint = new Point(Integer.parseInt(spotInfo[0]), Integer.parseInt(spotInfo[1]));
                        final String[] doorsCodes = spotInfo[2].split("%");
                        for (final String cDir : doorsCodes)
                        {
                            final Direction2 dir = GameConfig.directionFromCode(Integer.parseInt(cDir));
                            ship.getCell(oPoint.x, oPoint.y).activate(dir);
                        }
                    }
                }
            }
            else if (line.toUpperCase().startsWith("CELLSDATA"))
            {
                // An empty CELLSDATA value leaves the model's cells as they are.
                final String cellsData = line.substring(line.lastIndexOf("=") + 1);
                if (!cellsData.isEmpty())
                    ship.loadCells(cellsData);
            }
            else if (line.toUpperCase().startsWith("NAME"))
            {
                ship.shipName = line.substring(line.lastIndexOf("=") + 1);
            }
            else if (line.toUpperCase().startsWith("WEAPONS_ORDER"))
            {
                ship.weaponOrder = line.substring(line.lastIndexOf("=") + 1);
            }
            else if (line.toUpperCase().startsWith("MAX_HEALTH"))
            {
                ship.maxHealth = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("HEALTH"))
            {
                ship.health = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("RARITY"))
            {
                ship.rarity = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("SHIELDS"))
            {
                // SHIELDS sets both current and maximum shields to the same value. SHADE_SHIELDS
                // lines never reach this branch, because they start with SHADE.
                ship.shields = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
                ship.maxShields = ship.shields;
            }
            else if (line.toUpperCase().startsWith("SHADE_SHIP"))
            {
                ship.shadeShip = line.substring(line.lastIndexOf("=") + 1);
            }
            else if (line.toUpperCase().startsWith("SHADE_SHIELDS"))
            {
                ship.shadeShields = line.substring(line.lastIndexOf("=") + 1);
            }
            else if (line.toUpperCase().startsWith("MISSILEAMMO"))
            {
                ship.missiles = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("DRONEAMMO"))
            {
                ship.drones = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("OXYGEN"))
            {
                ship.oxygen = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("STOREDENRG"))
            {
                // Read into the local buffer, not the ship; see the write-back after the loop.
                storedEnergy = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("ECURCHRG"))
            {
                enginePower = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("EENRG"))
            {
                engineEnergy = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("HDCURCHRG"))
            {
                hdPower = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("HDENRG"))
            {
                hdEnergy = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("CLOAKCAP"))
            {
                ship.maxCloakEnergy = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("CLOAKCURCHRG"))
            {
                ship.cloakPower = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("CLOAKENRG"))
            {
                ship.cloakEnergy = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("SAFEZONE"))
            {
                // This flag and the other 0/1 flags below are true only for the exact integer 1;
                // 0, 2 or any other integer gives false.
                ship.safeZone = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1;
            }
            else if (line.toUpperCase().startsWith("HAZARD_IMMUNITY"))
            {
                // Each HAZARD_IMMUNITY line passes its raw value to addHazardImmunity, so the key
                // can appear more than once.
                ship.addHazardImmunity(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("NOSECTOREVENTS"))
            {
                ship.setNoSectorEvents(Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1);
            }
            else if (line.toUpperCase().startsWith("TRANSP_CELLS"))
            {
                ship.transparentCells = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1;
            }
            else if (line.toUpperCase().startsWith("DOORSAUTOCLOSE"))
            {
                ship.doorsAutoClose = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1;
            }
            else if (line.toUpperCase().startsWith("FREEDOORS"))
            {
                ship.freeDoors = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1;
            }
            else if (line.toUpperCase().startsWith("FREEO2"))
            {
                ship.freeO2 = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1;
            }
            else if (line.toUpperCase().startsWith("FREEMED"))
            {
                ship.freeMed = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1;
            }
            else if (line.toUpperCase().startsWith("FREESENS"))
            {
                ship.freeSensors = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1;
            }
            else if (line.toUpperCase().startsWith("DISTRESS"))
            {
                ship.distressSignal = line.substring(line.lastIndexOf("=") + 1);
            }
            else if (line.toUpperCase().startsWith("SCRAP"))
            {
                ship.scrap = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("AI"))
            {
                // Any line whose upper-cased form begins with AI lands here. The whole line, key
                // included, is passed to loadSystemWithConditions.
                ship.loadSystemWithConditions(line);
            }
            else if (line.toUpperCase().startsWith("CARGO"))
            {
                // Unlike the other keys, the value starts after the first '=', so any later '='
                // stays in it. The format is slot:kind:system. A value with no ':' is skipped, and
                // only ship-system cargo is stored.
                final String[] lineParts = line.substring(line.indexOf("=") + 1).split(":");
                if (lineParts.length <= 1)
                    continue;

                if (GameConfig.parseTargetKind(lineParts[1]) == TargetKind.SHIP_SYSTEM)
                {
                    final ShipSystem2 sys = GameConfig.createSystem(lineParts[2]);
                    if (sys == null)
                        continue;

                    // The slot number indexes items directly, so it must lie within that array. A
                    // system name that createSystem cannot build is skipped before this point.
                    ship.items[Integer.parseInt(lineParts[0])] = sys;
                }
            }
            else if (line.toUpperCase().startsWith("SELF_DEF"))
            {
                ship.selfDefense = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1;
            }
            else if (line.toUpperCase().startsWith("TRACTOR_BEAM_RANGE"))
            {
                ship.tractorBeamRange = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1));
            }
            else if (line.toUpperCase().startsWith("ADV_TRACTOR_BEAM"))
            {
                ship.advTractorBeam = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1)) == 1;
            }

        }

        if (ship != null)
        {
            // Systems are loaded before the buffered energy values are written, and clampStats
            // runs only after both, so its bounds apply to the final values.
            loadSystems(ship, path);
            ship.engineEnergy = engineEnergy;
            ship.enginePower = enginePower;
            ship.storedEnergy = storedEnergy;
            ship.hdEnergy = hdEnergy;
            ship.hdPower = hdPower;
            ship.clampStats();

            // Crew, explorations, travel points and events each come from their own file, and an
            // empty file is simply skipped.
            loadCrew(ship, path);
            loadExplorations(ship, path);
            loadTraversals(ship, path);
            loadEvents(ship, path);

            // Breaches, dimensions and weapon order are recomputed last, once every file's data
            // has been applied to the ship.
            ship.countBreaches();
            ship.updateDimensions();
            ship.updateWeaponOrder();
        }

        return ship;
    }

    /**
     * Reads systems.dat and hands every line, in file order, to the ship's own loadSystems with
     * false as the second argument.
     */
    private static void loadSystems(final Ship2 ship, final String path)
    {
        if (ship == null) return;

        final ArrayList<String> sysLines = GameConfig.readLines(path + "/systems.dat");
        if (sysLines.isEmpty()) return;

        final List<String> systemsData = new ArrayList<>();
        for (final String sl : sysLines)
            systemsData.add(sl);
        if (systemsData.size() > 0)
            ship.loadSystems(systemsData, false);
    }

    /**
     * Only lines starting with OWNER= or CREW=, in any case, are used. A later OWNER line
     * overwrites an earlier one, while each CREW line appends a name in file order.
     */
    private static void loadCrew(final Ship2 ship, final String path)
    {
        if (ship == null) return;

        final ArrayList<String> crewLines = GameConfig.readLines(path + "/crew.dat");
        if (crewLines.isEmpty()) return;
        for (final String cl : crewLines)
        {
            if (cl.toUpperCase().startsWith("OWNER="))
            {
                ship.ownerName = cl.substring(cl.lastIndexOf("=") + 1);
            }
            else if (cl.toUpperCase().startsWith("CREW="))
            {
                ship.crewNames.add(cl.substring(cl.lastIndexOf("=") + 1));
            }
        }

    }

    /**
     * Each line of exp.dat is an x:y pair, and lines with more or fewer colon-separated parts are
     * skipped. So 4:7 adds the point (4,7), while 4:7:1 adds nothing. A non-numeric coordinate in
     * a two-part line throws NumberFormatException.
     */
    private static void loadExplorations(final Ship2 ship, final String path)
    {
        if (ship == null) return;

        final ArrayList<String> expLines = GameConfig.readLines(path + "/exp.dat");
        if (expLines.isEmpty()) return;
        for (final String el : expLines)
        {
            final String[] lineParts = el.split(":");
            if (lineParts.length == 2)
            {
                final int x = Integer.parseInt(lineParts[0]);
                final int y = Integer.parseInt(lineParts[1]);
                ship.exploredPoints.add(new Point(x, y));
            }
        }
    }

    /**
     * Uses the same x:y format and skipping rule as exp.dat, but each point goes through
     * addTravelPoint instead of being added to a list directly.
     */
    private static void loadTraversals(final Ship2 ship, final String path)
    {
        if (ship == null) return;

        final ArrayList<String> tLines = GameConfig.readLines(path + "/trav.dat");
        if (tLines.isEmpty()) return;
        for (final String tl : tLines)
        {
            final String[] lineParts = tl.split(":");
            if (lineParts.length == 2)
            {
                final int x = Integer.parseInt(lineParts[0]);
                final int y = Integer.parseInt(lineParts[1]);
                ship.addTravelPoint(new Point(x, y));
            }
        }
    }

    /**
     * Each line is split at its last '=' into a key and a value, and the key is compared whole and
     * case-insensitively. A line with no '=' makes substring(0, -1) throw.
     */
    private static void loadEvents(final Ship2 ship, final String path)
    {
        if (ship == null) return;

        final ArrayList<String> lines = GameConfig.readLines(path + "/events.dat");
        if (lines.isEmpty()) return;

        for (final String line : lines)
        {
            final String lParam = line.substring(0, line.lastIndexOf("="));
            final String lValue = line.substring(line.lastIndexOf("=") + 1);
            // The three random flags are true for 1 or for true in any case, so
            // random_jump_event=TRUE enables the flag and yes disables it. Death, damage and jump
            // event values are appended, so repeated keys accumulate. Unknown keys are ignored.
            if (lParam.equalsIgnoreCase("random_death_event"))
            {
                ship.randomDeathEvent = "1".equalsIgnoreCase(lValue) || "true".equalsIgnoreCase(lValue);
            }
            else if (lParam.equalsIgnoreCase("random_damage_event"))
            {
                ship.randomDamageEvent = "1".equalsIgnoreCase(lValue) || "true".equalsIgnoreCase(lValue);
            }
            else if (lParam.equalsIgnoreCase("random_jump_event"))
            {
                ship.randomJumpEvent = "1".equalsIgnoreCase(lValue) || "true".equalsIgnoreCase(lValue);
            }
            else if (lParam.equalsIgnoreCase("death_event"))
                ship.deathEvents.add(lValue);
            else if (lParam.equalsIgnoreCase("damage_event"))
                ship.damageEvents.add(lValue);
            else if (lParam.equalsIgnoreCase("jump_event"))
                ship.jumpEvents.add(lValue);
        }
    }
}
