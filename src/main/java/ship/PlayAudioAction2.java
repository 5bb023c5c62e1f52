/*
 * Sends an audio track to a chosen set of players. execute first gathers candidate players from
 * the first source that applies: every sector when allPlayers is set, the sector named by the
 * sector text, player crewmen passed in, players aboard the given ships, or else the current
 * sector. It then resolves the name, ship and track texts. Candidates are narrowed by
 * GameConfig.filterShips and the inherited matches check. Each remaining player gets the track a
 * random number of times between minQty and maxQty, with the music flag. setParameter fills the
 * fields from configuration keys.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tk.renvivex.spaceteamserver.GameConfig;

public class PlayAudioAction2 extends BaseEvent {
    public boolean allPlayers;
    public String sector;
    public String name2;
    public Race race;
    public String shipName;
    public ObjectType shipClass;
    public String posAreaStart;
    public String posAreaEnd;
    public String track;
    public boolean music;

    public PlayAudioAction2() {
	this.type = EventType2.PLAY_AUDIO;
    }

    @Override
    public HashMap<String, Object> execute(Sector3 sector, List<Ship2> ships, List<Crewman2> crewmen, HashMap<String,Object> context) {
	List<PlayerShip> players = new ArrayList<PlayerShip>();

	if (allPlayers) {
	    // Walks GameConfig.sectors from the last index down, skipping null slots, so players from
	    // every loaded sector are collected.
	    for (int i=GameConfig.sectors.size()-1; i>=0; i--) {
		Sector3 sec = GameConfig.sectors.get(i);
		if (sec != null)
		    players.addAll(sec.getPlayers());
	    }
	} else if (this.sector != null && !this.sector.isEmpty()) {
	    // An actor is passed to parsePoint only when exactly one crewman or ship is given; with
	    // several, the sector text is resolved without one.
	    Crewman2 actor = (crewmen != null && crewmen.size() == 1)? crewmen.get(0) : null;
	    Ship2 shipActor = (ships != null && ships.size() == 1)? ships.get(0) : null;
	    Point p =  GameConfig.parsePoint(this.sector, actor, actor, shipActor, sector);
	    if (p != null) {
		Sector3 sec2 = GameConfig.getSectorAt(p, sector, false, context);
		if (sec2 != null)
		    players.addAll(sec2.getPlayers());
	    }
	} else if (crewmen != null && !crewmen.isEmpty()) {
	    for (Crewman2 crewman : crewmen) {
		if (crewman instanceof PlayerShip)
		    players.add((PlayerShip)crewman);
	    }
	} else if (ships != null && !ships.isEmpty()) {
	    for (Ship2 ship : ships) {
		List<Crewman2> crews = ship.getEntitiesAboard(ship);
		for (Crewman2 crewman : crews)
		    if (crewman instanceof PlayerShip)
			players.add((PlayerShip)crewman);
	    }
	} else if (sector != null)
	    players.addAll(sector.getPlayers());

	String filterName = GameConfig.resolveSimpleText(name2);

	String filterShip = GameConfig.resolveSimpleText(shipName);

	String trackNum = GameConfig.resolveSimpleText(track);

	// The repeat count is drawn once, so every player hears the track the same number of times.
	int repeat = GameConfig.randomInt(minQty, maxQty);
	List<PlayerShip> subList = GameConfig.filterShips(players, filterName, posAreaStart, this.posAreaEnd, race, shipClass, filterShip);

	for (PlayerShip pl : subList) {
	    Ship2 pShip = null;
	    // A player without a current tile is checked by matches with a null ship.
	    if (pl.currentTile != null)
		pShip = pl.currentTile.getOwner();

	    if (matches(pl.map, pShip, pl)) {
		for (int i=0; i<repeat; i++)
		    GameConfig.network.sendStringFlag(pl, trackNum, music);
	    }
	}
	// Chained events run after all sends, and their result is returned as this action's result.
	return super.execute(sector, ships, crewmen, context);
    }

    @Override
    public void setParameter(String name, String value) {
	// Keys compare ignoring case, and unknown keys fall through to BaseEvent; boolean flags become
	// true only for "1" or "true".
	if (name.equalsIgnoreCase("for_ship_name"))
	    shipName = value;
	else if (name.equalsIgnoreCase("for_ship_class"))
	    shipClass = GameConfig.parseShipClass(value);
	else if (name.equalsIgnoreCase("all_players"))
	    this.allPlayers = ("1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value));
	else if (name.equalsIgnoreCase("sector"))
	    this.sector = value;
	else if (name.equalsIgnoreCase("for_name"))
	    this.name2 = value;
	else if (name.equalsIgnoreCase("for_race"))
	    race = GameConfig.parseRace(value);
	else if (name.equalsIgnoreCase("for_pos_area_start"))
	    this.posAreaStart = value;
	else if (name.equalsIgnoreCase("for_pos_area_end"))
	    this.posAreaEnd = value;
	else if (name.equalsIgnoreCase("music"))
	    music = ("1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value));
	else if (name.equalsIgnoreCase("track"))
	    this.track = value;
	else
	    super.setParameter(name, value);
    }
}
