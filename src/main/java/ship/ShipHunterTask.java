/*
 * A targeted order that remembers every visible ship in its sector whose name matches a target
 * text, resolved anew on each scan.
 */
package ship;

import java.util.List;

import tk.renvivex.spaceteamserver.GameConfig;

public class ShipHunterTask extends TargetedOrder {

	public String targetName;
	
	public ShipHunterTask() {
		super(true);
		this.targetName = "";
		this.aiType = AiType2.SHIP_HUNTER;
	}
	
	@Override
	protected void serializeId() {
		super.serializeId();
		if (this.ship.sector==null) return;
		// Resolving on every scan lets the target text hold placeholders that depend on the
		// current ship and sector.
		String targetTag = GameConfig.resolveText(this.targetName,  null, null, this.ship, this.ship.sector);
		List<Ship2> cmpships = this.ship.sector.ships;
		for (int i=cmpships.size()-1;i>=0;i--) {
			Ship2 cmp = cmpships.get(i);
			// The name match ignores case, and cloaked ships are skipped.
			if (!cmp.cloaked && cmp.shipName.equalsIgnoreCase(targetTag)) this.rememberShip(cmp);
		}
	}
	
	@Override
	public String serialize() {
		return super.serialize()+"TARGET="+this.targetName+";";
	}
	
	@Override
	public void setParameter(String key, String data) {
		// The value is stored raw here and resolved only when ships are scanned.
		if (key.equalsIgnoreCase("TARGET")) this.targetName = data;
		else super.setParameter(key, data);
	}
	
	@Override
	public void copyFields(ConditionalOrder bot) {
		super.copyFields(bot);
		((ShipHunterTask)bot).targetName = this.targetName;
	}
	
}
