package ship;

import tk.renvivex.spaceteamserver.RaceList;

public class RaceCondition extends Condition2 {

	public ShipStats race;
	
	public RaceCondition() {
		this.conditionType = ConditionType.MOB_RACE_PRESENT;
	}
	
	@Override
	public boolean matches(Crewman crew) {
		if (crew.getRace() == this.race) return true;
		return false;
	}

	@Override
	public void setParameter(String type, String value) {
		if (type.equalsIgnoreCase("race")) {
			this.race = RaceList.find(value);
		} else super.setParameter(type, value);
	}

	@Override
	public boolean isValid() {
		return this.race != null;
	}

	@Override
	public String writeConfig() {
		return super.writeConfig()+"race="+this.race.name+";";
	}

}
