/*
 * UnitRecord subtype that adds no fields; its Crewman2 constructor only forwards to the base.
 */
package ship;

public class PlanetBase extends UnitRecord
{
  public PlanetBase()
  {
  }


  public PlanetBase(Crewman2 m)
  {
    super(m);
  }
}
