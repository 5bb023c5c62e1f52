/*
 * AI condition that spawns new ships around its host. While the host's sector holds fewer of the
 * owner's ships than ships in total, it spawns a defender each time a countdown expires, up to a
 * guard cap. Otherwise, while the global spawned-ship count is under MAX_SPAWNS, it spawns an
 * explorer, or sometimes a group of sector finders aimed at attackName, when a longer countdown
 * expires. Every spawn is built by createShip from a list of ship names, takes the host's crew and
 * owner, and is placed in the host's sector; names, attack name and intervals round-trip through
 * serialize and setParameter.
 */
package ship;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.Position;

public class  SpawnerShip extends Condition3 {
    /**
     * Caps the size of DataFiles.spawnedShips; expansion stops at 30, but defender spawning does
     * not check this cap.
     */
    private static final int MAX_SPAWNS = 30;
    private static final String rogueCodeOne = "01000101 01011000 01010000";
    private static final String rogueCodeTwo = "01001100 01001111 01001100";
    private static final String rogueCodeThree = "01000100 01001001 01000101";
    private static final String rogueCodeFour = "01000001 01010100 01010100";



    //-> while under attack, spawn a defender each time this runs out
    private int defendTime = 90 * DataFiles.timeScale/10;
    //-> if not under attack, spawn an expansion ship each time this runs out
    private int expandTime = 21600 * DataFiles.timeScale/10;
    /**
     * Both countdowns start from the intervals set at construction. A DEF_TIME or EXP_TIME
     * parameter changes the interval, but the countdown picks it up only after its next expiry.
     */
    private int defendCountdown = defendTime;
    private int expandCountdown = expandTime;
    /**
     * hasTooManyGuards compares with this using >, so defender spawning is skipped once the
     * owner's ships in the sector number 9 or more.
     */
    private int maxGuards = 8;//max safety threshold
    public ArrayList<String> expandNames = new ArrayList<>();
    public ArrayList<String> defendNames = new ArrayList<>();
    public String attackName;

    public SpawnerShip() {
        aiType = AiType.SHIP_SPAWNER;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null) return false;
        if (!canRun()) return false;
        // Defence and expansion exclude each other: while under attack, the expand countdown does
        // not move.
        if (isUnderAttack()) {//under attack
            if (defendCountdown > 0) defendCountdown--;
            else {
                defendCountdown = defendTime;
                spawnDefender();
            }
        } else {
            if (DataFiles.spawnedShips.size() < MAX_SPAWNS) {
                if (expandCountdown > 0) {
                    expandCountdown--;
                } else {
                    expandCountdown = expandTime;
                    if (attackName != null && !attackName.isEmpty()){
                        Random rand = new Random();
                        // nextInt(100) gives 0 to 99, so a sector finder group is chosen only for
                        // 91 to 99, 9 times in 100.
                        int selec = rand.nextInt(100);
                        if (selec > 90) {
                            spawnSectorFinder();
                        } else spawnExplorer();
                    } else spawnExplorer();
                }
            }
        }
        return false;
    }

    private boolean isUnderAttack() {
        if (ship == null) return false;
        if (ship.controller == null) return false;
        // Counts as under attack when the ships returned for the host's owner are fewer than all
        // ships in the sector.
        return ship.controller.getShipsWithPlayer(ship.owner).size() < ship.controller.ships.size();
    }

    private void spawnDefender() {
        if (hasTooManyGuards()) return;
        Ship toSpawn = createShip(defendNames);
        if (toSpawn != null) {
            DataFiles.placeInSector(ship.controller, toSpawn,new Position(ship.controller.sectorX,ship.controller.sectorY));
            // Defenders spawned by a host with this fixed owner key also post one of two fixed
            // messages, chosen by a coin flip.
            if (ship.isOwner("R#GUE_@I_#WNER&%")) {
                Random rand = new Random();
                if (rand.nextBoolean()) {
                    DataFiles.sendMessage("ROGUE AI CORE", rogueCodeTwo);
                } else {
                    DataFiles.sendMessage("ROGUE AI CORE", rogueCodeThree);
                }
            }
        }
    }

    private void spawnExplorer() {
        Ship toSpawn = createShip(expandNames);
        if (toSpawn != null) {
            // Before placement in the host's sector, the spawn gets a random name, an explorer
            // task with anyCondition2 set, and a level loader task.
            toSpawn.name = DataFiles.randomName();
            Condition3 expUnit =DataFiles.createAi(AiType.EXPLORER);
            expUnit.anyCondition2 = true;
            toSpawn.addTask(expUnit);
            toSpawn.addTask(DataFiles.createAi(AiType.LEVEL_LOADER));
            DataFiles.placeInSector(ship.controller, toSpawn,new Position(ship.controller.sectorX,ship.controller.sectorY));
            if (ship.isOwner("R#GUE_@I_#WNER&%")) {
                DataFiles.sendMessage("ROGUE AI CORE", rogueCodeOne + " " + toSpawn.hullClass.name().toUpperCase().substring(0, 1) );
            }
        }
    }

    private void spawnSectorFinder() {
        // Builds one or two ships (nextInt(2) + 1) of a single type picked from expandNames, each
        // given a SectorFinder task aimed at attackName.
        if (expandNames.isEmpty()) return;
        if (attackName == null || attackName.isEmpty()) return;
        String selectedName = "";
        if (expandNames.size() > 1) {
            Random selector = new Random();
            selectedName = expandNames.get(selector.nextInt(expandNames.size()));
        } else {
            selectedName = expandNames.get(0);
        }

        ArrayList<String> selectedNames = new ArrayList<>(); 
        selectedNames.add(selectedName);
        int numToMake = new Random().nextInt(2) + 1;
        String code = "";
        for (int i = 0; i < numToMake; i++) {
            Ship toSpawn = createShip(selectedNames);
            if (toSpawn != null) {
                // code keeps the first letter of the most recently created hull class for the
                // message below; it stays empty if no ship was created.
                code = toSpawn.hullClass.name().toUpperCase().substring(0, 1);
                toSpawn.name = DataFiles.randomName();
                Condition3 expUnit =DataFiles.createAi(AiType.SECTOR_FINDER);
                // If the created task is not a SectorFinder, this ship is skipped and never
                // placed.
                if (!(expUnit instanceof SectorFinder)) continue;
                expUnit.anyCondition2 = true;
                SectorFinder sFind = (SectorFinder) expUnit;
                sFind.targetName = attackName;
                toSpawn.addTask(expUnit);
                toSpawn.addTask(DataFiles.createAi(AiType.LEVEL_LOADER));
                DataFiles.placeInSector(ship.controller, toSpawn,new Position(ship.controller.sectorX,ship.controller.sectorY));
            }
        }
        if (ship.isOwner("R#GUE_@I_#WNER&%")) {
            DataFiles.sendMessage("ROGUE AI CORE", rogueCodeFour + " " +code+numToMake);
        }
    }

    /*
     * true if there are more guards defending than this ai state wants
     */
    private boolean hasTooManyGuards() {
        List<Ship> collection = ship.controller.getShipsWithPlayer(ship.owner);
        return collection.size() > maxGuards;
    }

    /**
     * Picks one name at random, or the only one, and returns null for an empty list or when
     * DataFiles cannot create the ship. A created ship is refreshed and given a random position,
     * the host's crew and owner, and autorepair and sentry tasks.
     */
    private Ship createShip(ArrayList<String> selectedStr) {
        if (selectedStr.isEmpty()) return null;
        Ship toSpawn;
        if (selectedStr.size() > 1) {
            Random rand = new Random();
            int index = rand.nextInt(selectedStr.size());
            toSpawn = DataFiles.createShip(selectedStr.get(index));
        } else toSpawn = DataFiles.createShip(selectedStr.get(0));
        if (toSpawn != null) {
            toSpawn.refresh();
            toSpawn.position = DataFiles.randomPosition();
            toSpawn.crew.addAll(ship.crew);
            toSpawn.setOwner(ship.owner);
            Condition3 autoRepair = DataFiles.createAi(AiType.AUTOREPAIR);
            autoRepair.anyCondition2 = true;
            toSpawn.addTask(autoRepair);
            toSpawn.addTask(DataFiles.createAi(AiType.SENTRY));
        }
        return toSpawn;
    }


    
    public void addDefendName(String str) {
        // Blank or whitespace-only names are dropped; a null argument would throw at trim.
        if (str.trim().isEmpty()) return;
        defendNames.add(str);
    }

    public void addExpandName(String str) {
        if (str.trim().isEmpty()) return;
        expandNames.add(str);
    }
    
    @Override
    public void copyTo(Condition3 newStats) {
        // The lists are appended to rather than replaced, and the countdowns are not copied, so
        // the copy keeps the countdowns it had at construction.
        super.copyTo(newStats);
        ((SpawnerShip) newStats).defendNames.addAll(defendNames);
        ((SpawnerShip) newStats).expandNames.addAll(expandNames);
        ((SpawnerShip) newStats).attackName = attackName;
        ((SpawnerShip) newStats).defendTime = defendTime;
        ((SpawnerShip) newStats).expandTime = expandTime;
    }

    @Override
    public String serialize() {
        String out = super.serialize();
        // Each name is followed by ':', so each list ends with a trailing ':'. setParameter splits
        // on ':' and skips the empty pieces, so a name that contains ':' would come back as
        // separate names.
        out += "DEF="+joinDefendNames()+";EXP="+joinExpandNames()+";ATT="+(attackName == null ? "" : attackName)+";DEF_TIME="+getDefendTime()+";EXP_TIME="+getExpandTime()+";";
        return out;
    }

    private int getDefendTime() {
        // Reverses the scaling in setParameter with integer division: with timeScale 20, a
        // DEF_TIME of 90 is stored as 180 and written back as 180 / 20 * 10 = 90. Values that are
        // not a multiple of timeScale round down before the multiplication.
        return defendTime / DataFiles.timeScale * 10;
    }

    private int getExpandTime() {
        return expandTime / DataFiles.timeScale * 10;
    }

    private String joinDefendNames() {
        String out = "";
        for (String str : defendNames) {
            out += str+":";
        }
        return out;
    }

    private String joinExpandNames() {
        String out = "";
        for (String str : expandNames) {
            out += str+":";
        }
        return out;
    }

    @Override
    public void setParameter(String key, String value) {
        if (key.equalsIgnoreCase("DEF")) {
            String[] split = value.split(":");
            for (String str : split) {
                if (str.trim().isEmpty()) continue;
                addDefendName(str);
            }
        } else if (key.equalsIgnoreCase("EXP")) {
            String[] split = value.split(":");
            for (String str : split) {
                if (str.trim().isEmpty()) continue;
                addExpandName(str);
            }
        } else if (key.equalsIgnoreCase("ATT")) {
            attackName = value;
        } else if (key.equalsIgnoreCase("DEF_TIME")) {
            // The value is multiplied by timeScale before dividing by 10, so with timeScale 20 a
            // value of 90 becomes 180 runs; a value that is not a number throws
            // NumberFormatException.
            defendTime = Integer.parseInt(value)*DataFiles.timeScale/10;
        } else if (key.equalsIgnoreCase("EXP_TIME")) {
            expandTime = Integer.parseInt(value)*DataFiles.timeScale/10;
        } else {
            super.setParameter(key,value);
        }
    }
}
