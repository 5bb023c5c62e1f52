/*
 * Message2 built from a Sector3 that holds its width and height, its sector coordinates, and the
 * sector type that GameConfig derives from those coordinates.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class LevelStats extends Message2
{
  public int sectorX;
  public int sectorY;
  public int posX;
  public int posY;
  public int sectorIndex;


  public LevelStats()
  {
  }


  public LevelStats(Sector3 c)
  {
    this.sectorX = c.getWidth();
    this.sectorY = c.getHeight();
    this.posX = c.sectorX;
    this.posY = c.sectorY;
    this.sectorIndex = GameConfig.getSectorType(c.sectorX, c.sectorY);
  }
}
