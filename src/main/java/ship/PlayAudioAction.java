/*
 * Plays an audio track or music for a chosen set of players. execute first collects candidate
 * players from exactly one source, tried in a fixed order: all sectors, a resolved sector, the
 * given crew, the given ships' related crew, or the current sector. It then narrows them with the
 * name, race, ship class, ship name and position-area filters. Each remaining player whose
 * conditions hold in their own sector and ship hears the track a random number of times. Child
 * events always run afterwards through super.execute, whether or not anyone was played to.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tk.renvivex.spaceteamserver.DataFiles;

public class PlayAudioAction extends ScriptEvent{

	public String track;
	public boolean music;
	//if players targeting
	public boolean allPlayers;
	public String sector;
	//matching filter
	public String forName;
	public ShipStats forRace;
	public String forShipName;
	public ShipClass forShipClass;
	public String forPosAreaStart;
	public String forPosAreaEnd;

	public PlayAudioAction() {
		type = EventType.PLAY_AUDIO;
	}

	@Override
	public HashMap<String, Object> execute(Sector l, List<Ship> s,
			List<Crewman> lcs, HashMap<String, Object> cache) {
		List<Player> pls = new ArrayList<>();
		if (allPlayers) {
			for (int z = DataFiles.sectors.size() - 1; z >= 0; z--) {
				Sector curLevel = DataFiles.sectors.get(z);
				if (curLevel != null) {
					pls.addAll(curLevel.getPlayers());
				}
			}
		} else if (sector != null && !sector.isEmpty()) {
			Crewman sectorSpawner = null;
			Ship sectorPerformerShip = null;
			// A crewman or ship is only passed as resolution context when exactly one was given.
			if (lcs != null && lcs.size() == 1) {
				sectorSpawner = lcs.get(0);
			}
			if (s != null && s.size() == 1) {
				sectorPerformerShip = s.get(0);
			}
			Point target = DataFiles.resolvePoint(sector, sectorSpawner, sectorSpawner, sectorPerformerShip, l);
			if (target != null) {
				Sector curLevel = DataFiles.getSector(target, l, false, cache);
				if (curLevel != null) {
					pls.addAll(curLevel.getPlayers());
				}
			}
		} else if (lcs != null && !lcs.isEmpty()) {
			for (Crewman c : lcs) {
				// Only crew that are Player instances can hear audio; other crewmen are skipped.
				if (c instanceof Player) pls.add((Player) c);
			}
		} else if (s != null && !s.isEmpty()) {
			for (Ship sh : s) {
				for (Crewman c : sh.getRelatedShips(sh)) {
					if (c instanceof Player) pls.add((Player) c);
				}
			}
		} else if (l != null) {
			pls.addAll(l.getPlayers());
		}
		String forNameR = DataFiles.resolveString(forName);
		String forShipNameR = DataFiles.resolveString(forShipName);
		String trackR = DataFiles.resolveString(track);
		// Drawn once, so every target hears the track the same number of times.
		int eventsQty = DataFiles.randomBetween(minEventQty, maxEventQty);
		List<Player> targets = DataFiles.filterPlayers(pls, forNameR, forPosAreaStart, forPosAreaEnd, forRace, forShipClass, forShipNameR);
		Iterator<Player> it = targets.iterator();
		while (it.hasNext()) {
			Player p = it.next();
			Ship playerShip = null;
			// A player not standing on a tile is checked with no ship.
			if (p.tile != null) {
				playerShip = p.tile.getShip();
			}
			if (conditionsMetFor(p.world, playerShip, p)) {
				for (int i = 0; i < eventsQty; i++) {
					DataFiles.audioManager.play(p, trackR, music);
				}
			}
		}
		return super.execute(l, s, lcs, cache);
	}
	@Override
	public void setParameter(String par, String val) {
		if (par.equalsIgnoreCase("for_ship_name")) {
			forShipName = val;
		} else if (par.equalsIgnoreCase("for_ship_class")) {
			forShipClass = DataFiles.parseShipClass(val);
		} else if (par.equalsIgnoreCase("all_players")) {
			allPlayers = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
		} else if (par.equalsIgnoreCase("sector")) {
			sector = val;
		} else if (par.equalsIgnoreCase("for_name")) {
			forName = val;
		} else if (par.equalsIgnoreCase("for_race")) {
			forRace = DataFiles.parseRace(val);
		} else if (par.equalsIgnoreCase("for_pos_area_start")) {
			forPosAreaStart = val;
		} else if (par.equalsIgnoreCase("for_pos_area_end")) {
			forPosAreaEnd = val;
		} else if (par.equalsIgnoreCase("music")) {
			music = (("1").equalsIgnoreCase((val)) || ("true").equalsIgnoreCase((val)));
		} else if (par.equalsIgnoreCase("track")) {
			track = val;
		} else {
			super.setParameter(par, val);
		}
	}
}
