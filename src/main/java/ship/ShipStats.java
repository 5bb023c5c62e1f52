/*
 * Holds the stat values for one named type, filled from key/value pairs by setProperty. describe
 * turns part of them into a "%"-joined string. Keys are case-insensitive and unknown keys are
 * ignored. A non-numeric value for a numeric key throws NumberFormatException.
 */
package ship;

public class ShipStats 
{
	public String name;
	public String sprite;
	public String shade;
	public int health;
	public int oxygen;
	public int noOxygenDamage;
	public int oxygenConsumSpeed;
	public String weapon;
	/**
	 * These two defaults stay in place unless a repair_power key is given.
	 */
	public double repairPower = 0.1;
	public int repairAmount = 1;
	public int firemanPower = 3;
	public int fireResistance;
	public int powerGeneration;
	public int oxygenDrain;

	public ShipStats()
	{
		
	}
	
	public ShipStats(String name2) 
	{
		this.name = name2;
	}

	public void setProperty(String key, String value) 
	{	
		if(key.equalsIgnoreCase("name"))
		{
			this.name = value;
		}
		else if(key.equalsIgnoreCase("sprite"))
		{
			this.sprite = value;
		}
		else if(key.equalsIgnoreCase("shade"))
		{
			this.shade = value;
		}
		else if(key.equalsIgnoreCase("weapon"))
		{
			this.weapon = value;
		}
		else if(key.equalsIgnoreCase("health"))
		{
			this.health = Integer.parseInt(value);
		}
		else if(key.equalsIgnoreCase("oxygen"))
		{
			this.oxygen = Integer.parseInt(value);
		}
		else if(key.equalsIgnoreCase("no_oxygen_damage"))
		{
			this.noOxygenDamage = Integer.parseInt(value);
		}
		else if(key.equalsIgnoreCase("oxygen_consum_speed"))
		{
			this.oxygenConsumSpeed = Integer.parseInt(value);
		}
		else if(key.equalsIgnoreCase("repair_power"))
		{
			// The value is divided by 10, and repairAmount takes its integer part, floored at 1.
			// "25" gives 2.5 and 2; "5" gives 0.5 and 1.
			this.repairPower = Double.parseDouble(value) / 10;
			repairAmount = Math.max((int)repairPower, 1);
		}
		else if(key.equalsIgnoreCase("fireman_power"))
		{
			this.firemanPower = Integer.parseInt(value);
		}
		else if(key.equalsIgnoreCase("fire_resistance"))
		{
			this.fireResistance = Integer.parseInt(value);
		}
		else if(key.equalsIgnoreCase("power_generation"))
		{
			this.powerGeneration = Integer.parseInt(value);
		}
		else if(key.equalsIgnoreCase("oxygen_drain"))
		{
			this.oxygenDrain = Integer.parseInt(value);
		}
	}
	
	public String describe()
	{
		// Only name, sprite, health and a non-empty shade are included, for example
		// "name=a%sprite=b%health=5%shade=c".
		String s = "name="+name+"%sprite="+sprite+"%health="+health;
		s += describeShade();
		return s;
	}

	private String describeShade() 
	{
		String s = shade == null || shade.isEmpty() ? "" : "%shade="+shade;
		return s;
	}
	
}
