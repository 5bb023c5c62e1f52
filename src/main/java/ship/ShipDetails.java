package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class ShipDetails extends ExtendedUnit
{
  public int width;
  public boolean visible;
  public double fraction;
  public int ammo;
  public double healthRatio;
  public int rank;
  public String label2;


  public ShipDetails()
  {        
  }


  public ShipDetails(PlayerShip p)
  {
    super(p);

    this.width = p.cooldown / GameConfig.ticksPerSecond;

    this.visible = p.isBoosted();
    this.ammo = p.ammo;
    this.fraction = p.oxygenLevel / (double) p.getSpecies().maxOxygen;

    if (p.activeTask != null)
    {
      this.healthRatio = (p.activeTask.duration - p.activeTask.remaining) / (double) p.activeTask.duration;
    }

    this.rank = p.repairStep();
    this.label2 = p.getTargetName();
  }
}
