package ship;

import java.awt.Point;
import java.util.ArrayList;
import tk.renvivex.spaceteamserver.DataFiles;

/**
 * Walks to a system of one of the assigned types and uses it for workTicks ticks, then picks the
 * next system.
 */
public class WorkerNpc extends NavigatingNpc {

    // Number of ticks to use a system before moving on
    // default is 20 seconds
    private int workTicks = 20 * DataFiles.ticksPerSecond;

    // Count of ticks spent at the system
    private int workCounter;

    // Types of systems the worker will attempt to use
    private ArrayList<ModuleKind> systems = new ArrayList<ModuleKind>();

    // System targeted by the current work path
    public ShipSystem workSystem;

    public WorkerNpc() {
        super();
        aiType = AiType.NPC_WORKER;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null || ship.dying) {
            return false; // do nothing when dying
        }
        Sector s = ship.world;
        Tile t = ship.tile;
        if (s == null || t == null) {
            return false; // nowhere to run
        }
        // This tests isCrewOrOwner, while the path-end check below tests isCrewAllowed.
        if (t.getShip() != null && !t.getShip().isCrewOrOwner(ship.name)) {
            return false; // billet!
        }

        if (needsInit) {
          needsInit = false;
        }
        // The path's last tile is validated rather than the current target.
        if (getPath() != null && !getPath().isEmpty()) {
            // validate end position on the path, to make sure it
            // is still working
            Tile n;
            Point p = getPath().get(getPath().size() -1);
            n = s.getTile(p.x, p.y);
            if (n == null || n.getShip() == null ||
                    !n.getShip().isCrewAllowed(ship.name)) {
                abortPath();
            }
        }

        if (super.isSatisfied()) {
        	ship.dying = false;
            return true; // still pathing
        }

        // The counter runs whether or not the crewman is at a matching system. Off such a system,
        // it idles.
        if (workCounter < workTicks) {
            if (t.system != null && systems.contains(t.system.type)) {
                // is at system; user system activation ai
            	if (ship.state != AiState.USING_SYSTEM) {
                    ship.stopAi();
                    ship.startUsingSystem();
            	}
            }  else {
                // reset to default for this entity
                ship.stopAi();
                ship.becomeIdle();
            }
            workCounter++;
            ship.dying = false;
            return true;
        }

        // reset to finish out workshift on the next call
        workCounter = 0;

        // Work shift over: go to the next system
        ship.stopAi();
        // The counter was reset first. If no path is found, the next calls count a full shift
        // again before retrying.
        return sendPathToShip();
    }

    /**
     * Clears the current path, then finds a path to one of the assigned
     * system types on the current ship if the crew is allowed there, or
     * else on the nearest alternative ship.
     */
    private boolean sendPathToShip() {
        clearPath();
        if (ship == null) {
            return false; // no ship; skip processing
        }
        Sector s = ship.world;
        Tile t = ship.tile;
        if (s == null || t == null) {
            return false; // nowhere to run
        }
        Ship u;
        if (ship.tile.getShip() != null && ship.tile.getShip().isCrewAllowed(ship.name)) {
            // my ship or one I can rest on
            u = ship.tile.getShip();
        } else {
            // nearest alternative
            u = findNearestPlanet();
            if (u == null) {
                return false;
            }
        }
        ShipSystem target = u.pickSystemOfTypes(systems);
        ArrayList path = null;
        // move to the work position of the ship
        Tile n = s.getTileAt(u.getSystemCenterAt(target, false));
        if (n != null) {
            path = new PathRequest(s, ship, t, n, n.getCenter(), false).computePath();
            if (path != null) {
                followPath(path);
                // workSystem changes only when a path was found.
                workSystem = target;
            }
        }
        // we're working away on the path; check if it is empty
        return !getPath().isEmpty();
    }
    
    @Override
     public void copyInto(NpcBehavior copy) {
        super.copyInto(copy);
        ((WorkerNpc)copy).systems.addAll(systems);
        ((WorkerNpc)copy).workTicks = workTicks;
    }

    @Override
    public String serialize() {
        return super.serialize() +
                "SYSTEMS=" + this.getSystemsString() + ";" +
                "WORK_TIME=" + this.getWorkTime() + ";";
    }

    private int getWorkTime() {
        return workTicks / DataFiles.ticksPerSecond;
    }

    private String getSystemsString() {
		String result = "";
        for (ModuleKind p : systems) {
            // Every name is followed by ":". setParameter skips the empty trailing piece.
            result += p.name() + ":";
        }
        return result;
    }
    
    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("SYSTEMS")) {
            for (String s : value.split(":")) {
                if (!s.trim().isEmpty()) {
                    // Names that parseModuleKind does not recognise are skipped.
                    ModuleKind p = DataFiles.parseModuleKind(s);
                    if (p != null) {
                        addSystem(p);
                    }
                }
            }
        } else if (name.equalsIgnoreCase("WORK_TIME")) {
            this.workTicks = Integer.parseInt(value) * DataFiles.ticksPerSecond;
        }
        else {
            super.setParameter(name, value);
        }
    }

    private void addSystem(ModuleKind type) {
        if (systems == null) {
            systems = new ArrayList<ModuleKind>();
        }
        systems.add(type);
    }

    @Override
    public void finish() {
        // The shift after finish starts half a second in. If ticksPerSecond were 20 and workTicks
        // 400, 390 ticks would remain.
        super.finish();
        // restart the work counter at half a second
        workCounter = DataFiles.ticksPerSecond / 2;
    }
}
