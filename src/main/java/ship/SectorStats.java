/*
 * Message2 summarising a Sector3. It counts the ships that are not destroyed by hull type and by
 * trader status, joins their distress signals into notes, and stores the sector type that
 * GameConfig gives for the sector's coordinates.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class SectorStats extends Message2
{
  public int sectorX;
  public int sectorY;
  public int traderCount;
  public int stationCount;
  public int asteroidCount;
  public int otherCount;
  public String notes = "";
  public int level;


  public SectorStats()
  {
  }


  public SectorStats(Sector3 c)
  {
    this.sectorX = c.sectorX;
    this.sectorY = c.sectorY;

    int last = c.ships.size() - 1;
    Ship2 m = null;

    this.otherCount = 0;
    this.traderCount = 0;
    this.asteroidCount = 0;
    this.stationCount = 0;

    // The loop walks the list from last to first, so notes hold signals in reverse list order:
    // ships sending "a" and then "b" give "b\na".
    for (int i = last; i >= 0; --i)
    {
      m = c.ships.get(i);
      if (m.isDestroyed() == false)
      {
        // Each live ship is counted in exactly one of asteroid, station or other. The trader count
        // is kept separately, so a ship with a TRADER hull is counted both as other and as a
        // trader.
        if (m.hullType == ObjectType.ASTEROID)
        {
          this.asteroidCount++;
        }
        else if (m.hullType == ObjectType.STATION)
        {
          this.stationCount++;
        }
        else
        {
          this.otherCount++;
        }

        if ((m.hullType == ObjectType.TRADER) || (m.hasTrader == true))
        {
          this.traderCount++;
        }

        if ((m.distressSignal != null) && (m.distressSignal.isEmpty() == false))
        {
          // A newline is added only between signals, never before the first one.
          if (this.notes.isEmpty() == false)
          {
            this.notes += "\n";
          }
          this.notes += m.distressSignal;
        }
      }
    }
    
    this.level = GameConfig.getSectorType(sectorX, sectorY);
  }
}
