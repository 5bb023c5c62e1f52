/*
 * Message2 pairing a HazardType2's index with a visited flag given by the caller.
 */
package ship;

public class PlayerFlag extends Message2
{
  public int stage;
  public boolean visited;


  public PlayerFlag()
  {
  }


  public PlayerFlag(HazardType2 e, boolean v)
  {
    this.stage = e.index;
    this.visited = v;
  }
}
