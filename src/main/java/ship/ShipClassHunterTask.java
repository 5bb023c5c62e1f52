/*
 * A targeted order that remembers every visible ship in its sector whose hull type equals a
 * configured ship class.
 */
package ship;

import java.util.List;

import tk.renvivex.spaceteamserver.GameConfig;

public class ShipClassHunterTask extends TargetedOrder {

	public ObjectType targetType;
	
	public ShipClassHunterTask() {
		super(true);
		this.aiType = AiType2.SHIP_CLASS_HUNTER;
	}
	
	@Override
	protected void serializeId() {
		super.serializeId();
		// Without a sector there is nothing to scan beyond the base step.
		if (this.ship.sector==null) return;
		List<Ship2> cmpships = this.ship.sector.ships;
		for (int i=cmpships.size()-1;i>=0;i--) {
			Ship2 cmp = cmpships.get(i);
			// Cloaked ships are skipped; the list is walked from its end.
			if (!cmp.cloaked && cmp.hullType == this.targetType) this.rememberShip(cmp);
		}
	}
	
	@Override
	public String serialize() {
		return super.serialize()+"TARGET="+this.targetType+";";
	}
	
	@Override
	public void setParameter(String key, String data) {
		// The class is parsed by GameConfig, so unknown text becomes whatever parseShipClass
		// returns.
		if (key.equalsIgnoreCase("TARGET")) this.targetType = GameConfig.parseShipClass(data);
		else super.setParameter(key, data);
	}
	
	@Override
	public void copyFields(ConditionalOrder bot) {
		super.copyFields(bot);
		((ShipClassHunterTask)bot).targetType = this.targetType;
	}
	
}
