/*
 * A behaviour that, once its conditions hold, charges the engines and then jumps toward a randomly
 * chosen player in the ship's sector.
 */
package ship;

import java.util.Random;

import tk.renvivex.spaceteamserver.Vector2;

public class ScavengeTask extends ConditionalOrder {

	public ScavengeTask() {
		this.aiType = AiType2.SCAVENGER;
	}
	
	@Override
	public boolean canRun() {
		// Does nothing for a missing, ionized or destroyed ship, or for one without engines.
		if (this.ship == null || this.ship.ionized || this.ship.isDestroyed() || !this.ship.hasEngines) return false;
		if (this.isDone()) {
			if (!this.ship.jumping) this.scavenge();
		}
		return false;
	}
	
	protected void scavenge() {
		// Charges the engines one step while capacity exceeds engine energy; only when the engines
		// are full does it pick a jump target.
		if (this.ship.powerCapacity > this.ship.engineEnergy) {
			if (this.ship.enginePower < this.ship.maxEnginePower) this.ship.addEngineCharge(1);
		} else {
			Vector2 pick = pickRandomTarget();
			if (pick!=null) {
				// The coordinates are cast to int, so fractional positions are truncated.
				this.ship.prepareJump((int)pick.x, (int)pick.y);
			}
		}
	}


	private Vector2 pickRandomTarget() {
		Vector2 pick = null;
		// Returns null when there is no sector or no player in it, so no jump is prepared.
		if (this.ship != null && this.ship.sector != null && this.ship.sector.entities.players.size()>0) {
			if (this.ship.sector.entities.players.size()>1) pick = this.ship.sector.entities.players.get(new Random().nextInt(this.ship.sector.entities.players.size())).position.copy();
			else pick = this.ship.sector.entities.players.get(0).position.copy();
		}
		return pick;
	}

}
