/*
 * Per-race crew stats loaded as key/value pairs through setProperty. Keys match case-insensitively
 * and unknown keys are ignored; numeric fields throw NumberFormatException on non-numeric text.
 * toString returns the name, and describe builds a "%"-separated summary.
 */
package ship;

public class Race {

	public String name;
	public String sprite;
	public String shade;
	public int health;
	public int oxygen;
	public int noOxygenDamage;
	public int oxygenConsumeSpeed;
	public String weapon;
	/**
	 * These defaults stay unless setProperty overrides them.
	 */
	public double repairPower = 0.1;
	public int repairAmount = 1;
	public int firemanPower = 3;
	public int fireResistance;
	public int powerGeneration;
	public int oxygenDrain;

	public Race() {
	}

	public Race(String n) {
		name = n;
	}

	//RegisterRequest sends race.toString() as the chosen race's name
	@Override
	public String toString() {
		return name;
	}

	public void setProperty(String key, String val) {
		if(key.equalsIgnoreCase("name"))
			name = val;
		else if(key.equalsIgnoreCase("sprite"))
			sprite = val;
		else if(key.equalsIgnoreCase("shade"))
			shade = val;
		else if(key.equalsIgnoreCase("weapon"))
			weapon = val;
		else if(key.equalsIgnoreCase("health"))
			health = Integer.parseInt(val);
		else if(key.equalsIgnoreCase("oxygen"))
			oxygen = Integer.parseInt(val);
		else if(key.equalsIgnoreCase("no_oxygen_damage"))
			noOxygenDamage = Integer.parseInt(val);
		else if(key.equalsIgnoreCase("oxygen_consum_speed"))
			oxygenConsumeSpeed = Integer.parseInt(val);
		else if(key.equalsIgnoreCase("repair_power")) {
			// The input is divided by 10, and repairAmount is its whole part but at least 1: 25
			// gives repairPower 2.5 and repairAmount 2, and 5 gives 0.5 and 1.
			repairPower = Double.parseDouble(val) / 10;
			repairAmount = Math.max((int) repairPower, 1);
		} else if(key.equalsIgnoreCase("fireman_power"))
			firemanPower = Integer.parseInt(val);
		else if(key.equalsIgnoreCase("fire_resistance"))
			fireResistance = Integer.parseInt(val);
		else if(key.equalsIgnoreCase("power_generation"))
			powerGeneration = Integer.parseInt(val);
		else if(key.equalsIgnoreCase("oxygen_drain"))
			oxygenDrain = Integer.parseInt(val);
	}

	public String describe() {
		// Sprite and health are always included, and a null sprite is written as "null"; shade is
		// added only when non-empty.
		return "name=" + name + "%sprite=" + sprite + "%health=" + health + shadeClause();
	}

	private String shadeClause() {
		return shade != null && !shade.isEmpty() ? "%shade=" + shade : "";
	}
}
