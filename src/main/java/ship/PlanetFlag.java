/*
 * Message2 pairing a Crewman2's crewName with a visited flag given by the caller.
 */
package ship;

public class PlanetFlag extends Message2
{
  public String name;
  public boolean visited;


  public PlanetFlag()
  {
  }


  public PlanetFlag(Crewman2 m, boolean v)
  {
    this.name = m.crewName;
    this.visited = v;
  }
}
