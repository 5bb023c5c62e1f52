/*
 * ExtendedUnit extended with values from a PlayerShip: its cooldown in whole seconds, its boost
 * state, its money, its oxygen fraction, its job reload progress, its repair step and its target
 * name.
 */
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

    // Integer division truncates, so a cooldown of 95 at 30 ticks per second gives 3.
    this.width = p.cooldown / GameConfig.ticksPerSecond;

    this.visible = p.isBoosted();
    this.ammo = p.money;
    this.fraction = p.oxygen / (double) p.getStats().oxygen;

    if (p.jobController != null && p.jobController.reload > 0)
    {
      // This is the share of the reload already done: reload 40 with cooldown 10 gives 0.75. The
      // value stays 0 when there is no controller or the reload is not positive.
      this.healthRatio = (p.jobController.reload - p.jobController.cooldown) / (double) p.jobController.reload;
    }

    this.rank = p.repairStep();
    this.label2 = p.getTargetName();
  }
}
