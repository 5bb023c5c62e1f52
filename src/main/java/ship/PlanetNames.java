/*
 * Message2 holding a Crewman2's crewName as alias and its id as name.
 */
package ship;

public class PlanetNames extends Message2
{
  public String alias;
  public String name;


  public PlanetNames()
  {
  }


  public PlanetNames(Crewman2 m)
  {
    this.alias = m.crewName;
    this.name = m.id;
  }
}
