/*
 * Runs each event in GameServer.worldGenEvents with null arguments, gathers the Sector3 levels
 * each result lists under MODIFIED_LEVELS, and sends the grid coordinates of those with active
 * ships to GameServer.applyModifiedTiles in one batch.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import tk.renvivex.spaceteamserver.GameServer;

public class ModifiedTileCollector
{
	public static void refreshModifiedTiles()
	{
		ArrayList<Point> modifiedTiles=new ArrayList<>();
		for(WorldGenEvent genEvent:GameServer.worldGenEvents)
		{
			HashMap<String,Object> result=GameServer.runEvent(genEvent,
					null,null
					, null);
			// Deduplicates only within one event, so a sector reported by two events yields two
			// points.
			HashSet<Sector3> levels=new HashSet<>();
			Object mod_levels=result.get("MODIFIED_LEVELS");
			if(mod_levels instanceof Set)
			{
				Set mod_level_s=(Set)mod_levels;
				for(Object level:mod_level_s)
				{
					if(level instanceof Sector3)
					{
						levels.add((Sector3) level);
					}
				}
			}
			for(Sector3 levelworldmodified:levels)
			{
				// check if it has ships
				if(levelworldmodified.getActiveShips().size()>0)
				{
					modifiedTiles.add(new Point(levelworldmodified.sectorX,levelworldmodified.sectorY));
				}
			}

		}
		if(modifiedTiles.size()>0)
		{
			GameServer.applyModifiedTiles(modifiedTiles);
		}
	}
}
