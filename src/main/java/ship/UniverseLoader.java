/*
 * Rebuilds a sector from text files in a folder named after its coordinates, with one file each
 * for ships, players, NPCs, debris and jump trails. Every loader returns quietly when its file is
 * absent, reads line by line, skips lines beginning with "--", turns each remaining line into an
 * object and hands it to the sector. An IOException is logged to the global logger, not thrown, so
 * records added before the failure stay in the sector. loadSector runs the loaders in a fixed
 * order, and they share nothing but the sector.
 */
package ship;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.ModelRegistry;
import tk.renvivex.spaceteamserver.Vector2D;

/**
 * Loads a sector from disk
 */
public class UniverseLoader {

	/**
	 * Loads the ships, players, NPCs, debris and jump trails of a sector
	 * @param sectorX
	 * @param sectorY
	 */
	public static void loadSector (ModelRegistry registry, Sector sector, int sectorX, int sectorY) {
				
		// Sector (3, -2) reads from DataBase/Universe/X3Y-2; the path is relative, so it resolves
		// against the process's working directory.
		String dir = "DataBase/Universe/X" + sectorX + "Y" + sectorY;

		// Ships are placed first, then players, NPCs, debris and trails are added.
		loadShips (sector, dir);
		loadPlayers (registry, sector, dir);
		loadNpcs (registry, sector, dir);
		loadDebris (registry, sector, dir);
		loadTrails (registry, sector, dir);
		
	}

	/**
	 * Loads all players of the level
	 * @param levelDirectory
	 */
	public static void loadPlayers (ModelRegistry registry, Sector sector, String levelDirectory) {

		//players.dat
		File f = new File (levelDirectory + "/players.dat");
		
		// A missing file means no players for this sector, not an error.
		if (!f.exists()) return;
		
		InputStreamReader fr = null;
		BufferedReader out = null;
		
		try {			
									
			fr = new InputStreamReader (new FileInputStream (levelDirectory + "/players.dat"));
			out = new BufferedReader (fr);
			
			String line = out.readLine();		
			
			Vector2D loc = new Vector2D();
			String name = null;
			
			// readLine returns null at end of file, which ends the loop.
			while (line != null) {

				line = line.trim();

				// Player lines have the form x;y;name, for example "10.5;20;crew1": loc.x becomes
				// 10.5, the rest "20;crew1" gives loc.y = 20, and "crew1" is left as the name.
				if (!line.startsWith("--")) {
				
					loc.x = Double.parseDouble (line.substring(0, line.indexOf(";")));
					line = line.substring(line.indexOf(";")+1);

					loc.y = Double.parseDouble (line.substring(0, line.indexOf(";")));
					line = line.substring(line.indexOf(";")+1);

					// The name is everything after the second ';', so any further semicolons stay
					// part of it.
					name = line;
					
					Player p = new Player (registry, sector, name, null);
	
					// A fresh Vector2D is needed because loc is reused for every line; assigning
					// loc itself would leave all players sharing one position object.
					p.position = new Vector2D (loc.x, loc.y);
					
					// The player is filled in through DataLoader before the sector receives it.
					DataLoader.loadPlayer (p);
					
					sector.addPlayer (p);
					
					
				}
				
				line = out.readLine();					
			
				
			}
					
			
		}catch (IOException e) {
			// An IOException ends reading of this file; players already added remain.
			Logger.getGlobal().info(e.getMessage());
		}finally {
			// Each close has its own try, so a failure closing one reader still lets the other be
			// closed.
			if (out != null) try {out.close();} catch (IOException e) {Logger.getGlobal().info(e.getMessage());}
			if (fr != null) try {fr.close();} catch (IOException e) {Logger.getGlobal().info(e.getMessage());}
		}


	}
	
	
	/**
	 * Loads all NPCs of the level
	 * @param levelDirectory
	 */
	public static void loadNpcs (ModelRegistry registry, Sector sector, String levelDirectory) {

		//npcs.dat
		File f = new File (levelDirectory + "/npcs.dat");
		
		if (!f.exists()) return;		
		
		InputStreamReader fr = null;
		BufferedReader out = null;
		
		try {			
									
			fr = new InputStreamReader (new FileInputStream (levelDirectory + "/npcs.dat"));
			out = new BufferedReader (fr);
			
			String line = out.readLine();		
			
			Vector2D loc = new Vector2D();
			String name = null;
			
			while (line != null) {

				line = line.trim();

				if (!line.startsWith("--")) {
				
					loc.x = Double.parseDouble (line.substring(0, line.indexOf(";")));
					line = line.substring(line.indexOf(";")+1);

					loc.y = Double.parseDouble (line.substring(0, line.indexOf(";")));
					line = line.substring(line.indexOf(";")+1);

					name = line;
					
					// The extra trim removes spaces after the second ';', so "1;2; guard" yields
					// the name "guard".
					Mob p = new Mob (registry, sector, name.trim(), null);
	
					p.position = new Vector2D (loc.x, loc.y);
					
					DataLoader.loadNpc (p);
					
					sector.addMob (p);
					
					
				}
				
				line = out.readLine();					
			
				
			}
					
			
		}catch (IOException e) {
			Logger.getGlobal().info(e.getMessage());
		}finally {
			if (out != null) try {out.close();} catch (IOException e) {Logger.getGlobal().info(e.getMessage());}
			if (fr != null) try {fr.close();} catch (IOException e) {Logger.getGlobal().info(e.getMessage());}
		}


		
	}
	
	
	public static void loadDebris (ModelRegistry registry, Sector sector, String levelDirectory) {
		
		File f = new File (levelDirectory + "/debris.dat");
		
		if (!f.exists()) return;		
		
		InputStreamReader fr = null;
		BufferedReader out = null;
		
		try {			
									
			fr = new InputStreamReader (new FileInputStream (levelDirectory + "/debris.dat"));
			out = new BufferedReader (fr);
			
			String line = out.readLine();		
			
			String [] lineSplit = null;
			
			while (line != null) {

				line = line.trim();

				if (!line.startsWith("--")) {

					lineSplit = line.split(";");
					
					// A debris line needs at least 9 ';'-separated fields; shorter lines are
					// skipped and reported only when debug logging is on.
					if (lineSplit.length < 9) {
						if (DataFiles.isDebugLogging())
							Logger.getGlobal().info("Unable to load debris piece in level " + levelDirectory);
						// The next line must be read before continue, or the loop would test the
						// same short line forever.
						line = out.readLine();
						continue;
					}
					
					Debris d = new Debris();
					
					d.decode (lineSplit);
					
					sector.addDebris (d);
					
				}
				
				line = out.readLine();					
			
				
			}
					
			
		}catch (IOException e) {
			Logger.getGlobal().info(e.getMessage());
		}finally {
			if (out != null) try {out.close();} catch (IOException e) {Logger.getGlobal().info(e.getMessage());}
			if (fr != null) try {fr.close();} catch (IOException e) {Logger.getGlobal().info(e.getMessage());}
		}
			
	}
	
	public static void loadTrails (ModelRegistry registry, Sector sector, String levelDirectory) {
		
		File f = new File (levelDirectory + "/trails.dat");

		if (!f.exists()) return;		
		
		InputStreamReader fr = null;
		BufferedReader out = null;
		
		try {			
									
			fr = new InputStreamReader (new FileInputStream (levelDirectory + "/trails.dat"));
			out = new BufferedReader (fr);
			
			String line = out.readLine();		

			String [] lineSplit = null;
			
			while (line != null) {

				line = line.trim();

				if (!line.startsWith("--")) {
				
					lineSplit = line.split(";");
					
					// A jump trail line needs at least 8 fields; shorter lines are skipped in the
					// same way as debris.
					if (lineSplit.length < 8) {
						if (DataFiles.isDebugLogging())
							Logger.getGlobal().info("Unable to load jump trail in level " + levelDirectory);
						line = out.readLine();
						continue;
					}
					
					ShipRecord sr = new ShipRecord();
					
					sr.decode (lineSplit);
					
					sector.insertTrail (sr);
					
				}
				
				line = out.readLine();					
			
				
			}
					
			
		}catch (IOException e) {
			Logger.getGlobal().info(e.getMessage());
		}finally {
			if (out != null) try {out.close();} catch (IOException e) {Logger.getGlobal().info(e.getMessage());}
			if (fr != null) try {fr.close();} catch (IOException e) {Logger.getGlobal().info(e.getMessage());}
		}
		
		
	}
	
	/**
	 * Loads all ships in the level
	 * @param levelDirectory
	 */
	public static void loadShips (Sector sector, String levelDirectory) {
		
		File f = new File (levelDirectory + "/ships.dat");
		
		if (!f.exists()) return;		
		
		InputStreamReader fr = null;
		BufferedReader out = null;

		try {			
			fr = new InputStreamReader (new FileInputStream (levelDirectory + "/ships.dat"));
			out = new BufferedReader (fr);
			
			String line = out.readLine();		
			
			String [] lineSplit = null;
			
			Vector2D pos = new Vector2D();
					
			while (line != null) {

				line = line.trim();
				
				if (!line.startsWith("--")) {
					
					// Ship lines are x;y;ship name; any fields after the third are ignored.
					lineSplit = line.split(";");
					
					// Stored coordinates are shifted by +1 in x and -1 in y, so "4;7;name" places
					// the ship at (5, 6).
					pos.x = Double.parseDouble (lineSplit[0]) + 1;
					pos.y = Double.parseDouble (lineSplit[1]) - 1;
					
					// pos is reused for every line, so each ship receives the same Vector2D
					// instance here.
					Ship s = ShipLoader.loadNamedShip (lineSplit[2]);

					// A name that loadNamedShip cannot resolve returns null and the line is
					// skipped without logging.
					if (s != null) {
						sector.placeShip (s, pos);
					}					
					
				}
				
				line = out.readLine();					
			
				
			}
			
			
		}catch (IOException e) {
			Logger.getGlobal().info(e.getMessage());
		}finally {
			if (out != null) try {out.close();} catch (IOException e) {Logger.getGlobal().info(e.getMessage());}
			if (fr != null) try {fr.close();} catch (IOException e) {Logger.getGlobal().info(e.getMessage());}
		}
		
	}
	
	
}
