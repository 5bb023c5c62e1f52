/*
 * Removes ships from the game. It takes them from a sector search when a name, crew, race or class
 * filter is set, otherwise from the given ships, otherwise from ships labelled with each crewman's
 * name. Each ship passing matches is removed from its sector and from the global registry, and its
 * id is recorded in removedShipIds. Each affected sector is then merged once into the context
 * under MODIFIED_LEVELS.
 */
package ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import tk.renvivex.spaceteamserver.GameConfig;

public class RemoveShipAction2 extends BaseEvent {
    public String shipName;
    public String owner;
    public String crewName;
    public Race race;
    public ObjectType shipClass;
    public String posAreaStart;
    public String posAreaEnd;

    public RemoveShipAction2() {
	this.type = EventType2.REMOVE_SHIP;
    }

    @Override
    public HashMap<String, Object> execute(Sector3 sector, List<Ship2> ships, List<Crewman2> crewmen, HashMap<String,Object> context) {
	List<Ship2> shipList = new ArrayList<Ship2>();
	// Owner and position area alone do not trigger a search; they only narrow one already
	// triggered.
	if (sector != null && (shipName != null || crewName != null || race != null || shipClass != null)) {
	    shipList = GameConfig.findShips(sector, resolveText(shipName, null, null, null, sector, context), null, owner, crewName, this.posAreaStart, this.posAreaEnd, race, shipClass, null);
	} else if (ships != null) {
	    shipList.addAll(ships);
	} else if (crewmen != null && !crewmen.isEmpty()) {
	    for (Crewman2 crew : crewmen) {
		if (crew.map == null) continue;
		shipList.addAll(crew.map.getShipsByLabel(crew.crewName));
	    }
	}
	// A set, so a sector losing several ships is merged only once.
	HashSet<Sector3> affectedSectors = new HashSet<Sector3>();
	for (Ship2 ship : shipList) {
	    if (matches(ship.sector, ship, null)) {
		if (ship != null) {
		    removeFromLevel(ship.sector, ship);
		    if (ship.sector != null)
			affectedSectors.add(ship.sector);
		}
	    }
	}

	for (Sector3 affectedSector : affectedSectors)
	    mergeValue(context, "MODIFIED_LEVELS", affectedSector);

	// Chained events run, but the context itself is returned rather than their result.
	super.execute(sector, ships, crewmen, context);
	return context;
    }

    private void removeFromLevel(Sector3 level, Ship2 ship) {
	if (level != null)
	    level.removeShip(ship, false);
	// The ship leaves the global registry even when it has no sector.
	GameConfig.removeShipById(ship.id);
	GameConfig.removedShipIds.add(ship.id);
    }

    @Override
    public void setParameter(String name, String value) {
	if (name.equalsIgnoreCase("for_ship_name"))
	    this.shipName = value;
	else if (name.equalsIgnoreCase("for_owner"))
	    this.owner = value;
	else if (name.equalsIgnoreCase("for_crew_name"))
	    this.crewName = value;
	else if (name.equalsIgnoreCase("for_race"))
	    this.race = GameConfig.parseRace(value);
	else if (name.equalsIgnoreCase("for_ship_class"))
	    this.shipClass = GameConfig.parseShipClass(value);
	else if (name.equalsIgnoreCase("for_pos_area_start"))
	    this.posAreaStart = value;
	else if (name.equalsIgnoreCase("for_pos_area_end"))
	    this.posAreaEnd = value;
	else
	    super.setParameter(name, value);
    }
}
