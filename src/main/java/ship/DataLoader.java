/*
 * Loads character data from files under the DataBase directory into crew objects. loadNpc and
 * loadPlayer build a path from a name and refuse it unless its canonical form lies inside the
 * matching base directory. They then pass it to loadData, which applies each recognized key=value
 * line to the Crewman. loadPlayer also runs loadFleet, which replaces the player's flags with the
 * lines of fl.dat. When readLines returns no lines, the object is left as it was.
 */
package ship;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.SectorEntry;

public class DataLoader 
{
	
	public static void loadNpc(Mob c)
	{
		// The folder comes from the mob's ownerName, not its name.
		String path = "DataBase/NPCs/"+c.ownerName+"/data.dat";
		if(!isInsideDir("DataBase/NPCs", path))
		{
			Logger.getGlobal().info("Invalid data path: " + path);
			return;
		}
		loadData(c, path);
	}

	/**
	 * Both paths are canonicalized, so "..", "." and symbolic links are resolved before comparing.
	 * Path.startsWith compares whole name elements, so "DataBase/NPCsX" is not inside
	 * "DataBase/NPCs". Any IOException counts as outside, and the caller skips the load.
	 */
	private static boolean isInsideDir(String base, String path)
	{
		try
		{
			File baseDir = new File(base).getCanonicalFile();
			return new File(path).getCanonicalFile().toPath().startsWith(baseDir.toPath());
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Keys are case-insensitive, and unknown keys and lines without "=" are skipped. A later line
	 * with the same key overwrites the earlier one. Only the text up to a second "=" becomes the
	 * value, except for AI lines, which re-parse the whole line. A malformed number throws
	 * NumberFormatException and stops loading.
	 */
	public static void loadData(Crewman c, String s)
	{
		ArrayList<String> lines = DataFiles.readLines(s);
		if(lines.isEmpty())
		{
			Logger.getGlobal().info("data not found: " + s);
			return;
		}
		Iterator<String> i = lines.iterator();
		while(i.hasNext())
		{
			String line = i.next();
			String[] parts = line.split("=");
			if(parts.length < 2)
			{
				continue;
			}
			String key = parts[0].trim();
			String value = parts[1].trim();
			if("POS".equalsIgnoreCase(key))
			{
				// The value must be "x:y"; for example "POS=12.5:40" sets x to 12.5 and y to 40.
				String[] coords = value.split(":");
				c.position.x = Double.parseDouble(coords[0]);
				c.position.y = Double.parseDouble(coords[1]);
			}
			else if("NAME".equalsIgnoreCase(key) && !(c instanceof Player))
			{ 
				c.name = value;
			}
			else if("WEAPON".equalsIgnoreCase(key))
			{
				c.setWeapon(value);
			}
			else if("RACE".equalsIgnoreCase(key))
			{
				c.setRace(DataFiles.lookupRace(value));
			}
			else if("HPOINTS".equalsIgnoreCase(key))
			{
				c.health = Integer.parseInt(value);
			}
			else if("SHIELD".equalsIgnoreCase(key))
			{
				c.maxOxygenCopy = Integer.parseInt(value);
			}
			else if("SPAWN_SHIP".equalsIgnoreCase(key))
			{
				c.spawnShip = SectorEntry.parse(value);
			}
			else if("SPAWN_STATION".equalsIgnoreCase(key))
			{
				c.spawnStation = SectorEntry.parse(value);
			}
			else if("MONEY".equalsIgnoreCase(key))
			{
				c.money = Integer.parseInt(value);
			}
			else if("DIALOGUE".equalsIgnoreCase(key))
			{
				c.dialogueMain = DataFiles.dialogues.get(value);
			}
			else if("REMOTE_DIALOGUE".equalsIgnoreCase(key))
			{
				c.dialogueRemote = DataFiles.dialogues.get(value);
			}
			else if("AI".equalsIgnoreCase(key))
			{
				// The expected format is
				// "AI=<behavior>;<params>CONDITIONS=<cond>;<params>&&&<cond>;<params>". For
				// example, "AI=patrol;3CONDITIONS=near;5" gives parts3 ["patrol","3"] and one
				// condition ["near","5"].
				String[] parts2 = line.split("CONDITIONS=");
				String part = parts2[0];
				String[] parts3 = part.substring(part.indexOf("=") + 1).split(";");
				NpcBehavior b = DataFiles.createBehavior(DataFiles.toAiId(parts3[0]));
				// loadParams receives the whole array, including the id at index 0.
				if(b != null && parts3.length > 1)
				{
					b.loadParams(parts3);
				}
				if(parts2.length > 1)
				{
					String[] conds = parts2[1].split("&&&");
					for(String cond : conds)
					{
						String[] params = cond.split(";");
						AiCondition cond2 = DataFiles.createCondition(DataFiles.toConditionId(params[0]));
						// A condition is only loaded and attached when it carries at least one
						// parameter after its id.
						if(cond2 != null && params.length > 1)
						{
							cond2.loadParams(params);	
							b.addCondition(cond2);
						}
					}
				}			
				c.addAi(b);
			}
		}	
	}

	public static void loadPlayer(Player player) 
	{
		String path = "DataBase/Players/"+player.name+"/data.dat";
		if(!isInsideDir("DataBase/Players", path))
		{
			Logger.getGlobal().info("Invalid data path: " + path);
			return;
		}
		loadData(player, path);
		// The flag file is read only after the main data file has been applied.
		loadFleet(player);
	}

	public static void loadFleet(Player player) 
	{
		String s = "DataBase/Players/"+player.name+"/fl.dat";
		if(!isInsideDir("DataBase/Players", s))
		{
			Logger.getGlobal().info("Invalid data path: " + s);
			return;
		}
		ArrayList<String> lines = DataFiles.readLines(s);
		if(lines.isEmpty())
		{
			return;
		}
		// Flags are cleared only once fl.dat has produced lines, so a missing or empty file keeps
		// the current flags. Each line becomes one flag, and repeats collapse in the set.
		player.clearFlags();
		Iterator<String> i = lines.iterator();
		while(i.hasNext())
		{
			String a = i.next();
			player.addFlag(a);
		}
	}
	
}
