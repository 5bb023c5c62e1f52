/*
 * Base for timed sector hazards; subclasses must set type before initDuration and initValues,
 * which look their values up by it.
 */
package ship;

import tk.renvivex.spaceteamserver.DataFiles;

public abstract class SectorModule {
	public HazardType type;
	public int duration, remaining;
	public Sector game;
	protected int minValue, maxValue;
	protected final int tickInterval = DataFiles.ticksPerSecond * 10;
	
	protected void initDuration() {
		duration = DataFiles.getHazardDuration(type);
		remaining = duration;
	}

	protected void initValues() {
		minValue = DataFiles.getHazardMinValue(type);
		maxValue = DataFiles.getHazardMaxValue(type);
	}
	
	protected abstract void apply();
	
	/**
	 * Warns players when exactly tickInterval ticks remain, and at zero resets, runs apply and
	 * sends a second notice. With duration 600 and tickInterval 200, the warning comes on tick 400
	 * and apply on tick 601; a duration of tickInterval or less never warns.
	 */
	public void tick() {
		if(remaining > 0) {
			remaining--;
			// Players are notified once shortly before the hazard triggers
			if(remaining == tickInterval) {
				notifyObjects(true);
			}
		}
		else {
			remaining = duration;
			apply();
			notifyObjects(false);
		}
	}
	
	private void notifyObjects(boolean off) {
		if(game == null) {
			return;
		}
		// Inactive players and those failing canReachFightTarget get no notice.
		for(int i = game.entities.players.size() - 1; i>=0; i--) {
			Player p = game.entities.players.get(i);
			if(p.isInactive() || !p.canReachFightTarget()) {
				continue;	
			}
			DataFiles.hazardNotifier.notifyHazard(p, type, off);					
		}
	}
}
