/*
 * Weapon stats parsed from key/value text, plus a cooldown that callers tick down and restart
 * after firing. fire takes the world's projectile model named by projectile, binds it to this
 * definition and places it.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

public class WeaponDefinition
{
	public String name;
	public String image;
	public int range;
	public String projectile;
	public int reload;
	public int cooldown;
	public int damage;
	public int doorDamage;
	public int systemDamage;
	public int priority;
	public Crewman2 owner;
	
	/**
	 * Keys match case-insensitively and unknown keys are ignored; priority is not settable here,
	 * and a non-integer numeric value throws NumberFormatException.
	 */
	public void setProperty(String propertyStr, String valueStr)
	{
		if (propertyStr.equalsIgnoreCase("name"))
			name = valueStr;
		else if (propertyStr.equalsIgnoreCase("image"))
			image = valueStr;
		else if (propertyStr.equalsIgnoreCase("projectile"))
			projectile = valueStr;
		else if (propertyStr.equalsIgnoreCase("range"))
			range = Integer.parseInt(valueStr);
		else if (propertyStr.equalsIgnoreCase("damage"))
			damage = Integer.parseInt(valueStr);
		else if (propertyStr.equalsIgnoreCase("door_damage"))
			doorDamage = Integer.parseInt(valueStr);
		else if (propertyStr.equalsIgnoreCase("system_damage"))
			systemDamage = Integer.parseInt(valueStr);
		else if (propertyStr.equalsIgnoreCase("reload"))
			reload = Integer.parseInt(valueStr);
	}
	
	/**
	 * Stops at zero, so isReady stays true until startReload.
	 */
	public void tickCooldown()
	{
		if (cooldown > 0)
			cooldown--;
	}
	
	public boolean isReady()
	{
		return (cooldown <= 0);
	}

	/**
	 * Example: reload 30 gives cooldown 30, or 60 when the owner is a boosted PlayerShip.
	 */
	public void startReload()
	{
		int mult = 1;
		
		if ((owner instanceof PlayerShip) && ((PlayerShip)owner).isBoosted())
			mult = 2;
		
		cooldown = (reload * mult);
	}
	
	public WeaponDefinition copy()
	{
		WeaponDefinition c = new WeaponDefinition();
		
		copyTo(c);
		
		return c;
	}
	
	/**
	 * Owner is shared by reference, and the current cooldown carries over, so a copy starts at the
	 * same point in its reload.
	 */
	protected void copyTo(WeaponDefinition wd)
	{
		wd.name = name;
		wd.range = range;
		wd.projectile = projectile;
		wd.reload = reload;
		wd.cooldown = cooldown;
		wd.damage = damage;
		wd.doorDamage = doorDamage;
		wd.systemDamage = systemDamage;
		wd.priority = priority;
		wd.owner = owner;
		wd.image = image;
	}
	
	/**
	 * Returns null when the world has no model for this projectile name; otherwise the model gets
	 * this weapon, the given position and a reset.
	 */
	public ShipTemplate2 fire(Vector2 shipPosition)
	{
		ShipTemplate2 nt = GameConfig.world.getMobProjectileModel(projectile);
		
		if (nt != null)
		{
			nt.setTemplate(this);
			nt.position = shipPosition;
			nt.reset();
			
			return nt;
		}
		
		return null;
	}

	/**
	 * Example: name "Laser" with image "red" gives "Laser;red", with no image just "Laser".
	 */
	public String getKey()
	{
		return name + (image == null ? "" : ";" + image);
	}

	public String describe()
	{
		return name +
				" Damage: " + damage +
				" System damage: " + systemDamage +
				" Doors damage: " + doorDamage +
				" Range: " + range +
				" Reload: " + reload;
	}
}
