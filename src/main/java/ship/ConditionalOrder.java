package ship;

import tk.renvivex.spaceteamserver.AiBehavior;
import tk.renvivex.spaceteamserver.GameConfig;

/**
 * Base for AI behaviours that act only while their condition list passes; the ship is set through
 * setGame.
 */
public abstract class ConditionalOrder extends AiBehavior {
	
	public Ship2 ship;
	public boolean crewless;
	public boolean crewlessOnly;
	public boolean permanent;
	
	/** Called instead of canRun() on the ticks where an earlier behaviour already took the turn. */
	public void deferTurn() {
		;
	}
	
	@Override
	public void setGame(GameObject game) {
		// Non-ship objects are ignored entirely, so ship keeps its previous value and the parent's
		// setGame is skipped.
		if (!(game instanceof Ship2)) return;
		super.setGame(game);
		this.ship = (Ship2)game;
	}
	
	public ConditionalOrder copy() {
		ConditionalOrder clone = GameConfig.createAi(this.aiType);
		this.copyFields(clone);
		return clone;
	}
	
	/** Copies this behavior's fields into the given behavior*/
	public void copyFields(ConditionalOrder behavior) {
		behavior.aiId = this.aiId;
		behavior.anyCondition = this.anyCondition;
		behavior.crewless = this.crewless;
		behavior.crewlessOnly = this.crewlessOnly;
		behavior.permanent = this.permanent;
		// Appends to the target's existing list instead of replacing it; both behaviours then
		// share the same Check objects.
		behavior.conditions.addAll(this.conditions);
	}
	
	/**
	 * Parses key=value tokens; the key ends at the last "=".
	 */
	public void parseParams(String[] tokens) {
		for (String param:tokens) {
			// Tokens without "=" are skipped. Because the split is at the last "=", "a=b=c" gives
			// key "a=b" and value "c".
			if (param.contains("=")) this.setParameter(param.substring(0, param.lastIndexOf("=")), param.substring(param.lastIndexOf("=")+1));
		}
	}
	
	@Override
	public void setParameter(String key, String value) {
		if (key.equalsIgnoreCase("any_condition")) this.anyCondition = "1".equalsIgnoreCase(value)||"true".equalsIgnoreCase(value);
		else if (key.equalsIgnoreCase("crewless")) this.crewless = "1".equalsIgnoreCase(value)||"true".equalsIgnoreCase(value);
		else if (key.equalsIgnoreCase("crewless_only")) this.crewlessOnly = "1".equalsIgnoreCase(value)||"true".equalsIgnoreCase(value);
		else if (key.equalsIgnoreCase("permanent")) this.permanent = "1".equalsIgnoreCase(value)||"true".equalsIgnoreCase(value);
		else super.setParameter(key, value);
	}

	@Override
	public String serialize() {
		// Flags are written only when true, so an absent key reads back as false.
		return super.serialize()+(this.crewless?"crewless=1;":"")+(this.crewlessOnly?"crewless_only=1;":"")+(this.permanent?"permanent=1;":"");
	}

	/** Returns true if the conditions are met (all, or any if anyCondition is set)*/
	@Override
	public boolean isDone() {
		// With anyCondition, the first passing check returns true and an empty list returns false.
		// Without it, the first failing check returns false and an empty list returns true.
		for (Check check:this.conditions) {
			if (!check.test(this.ship.sector, this.ship, null)) {
				if (!this.anyCondition) return false;
			} else if (this.anyCondition) return true;
		}
		if (!this.anyCondition) return true;
		return false;
	}

}
