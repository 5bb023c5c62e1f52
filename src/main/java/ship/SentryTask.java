package ship;

/**
 * A targeter that runs only when its conditions hold and whose target filter rejects a set of
 * ships, optionally including those without a crewed owner.
 */
public class SentryTask extends AbstractTargeter {

	private boolean ignoreUnowned;
	
	public SentryTask() {
		this.aiType = AiType2.SENTRY;
	}
	
	@Override
	public boolean canRun() {
		return this.isDone()&&super.canRun();
	}
	
	@Override
	protected boolean isValidTarget(Ship2 enemy) {
		// Returns true when the ship is cloaked, shares an owner or crew with this ship in either
		// direction, has an ignored owner or ship name, is an asteroid, or, with ignore_unowned
		// set, lacks a crewed owner.
		return enemy.cloaked 
				|| (!this.ship.ownerName.isEmpty() && enemy.isCrewOrOwner(this.ship.ownerName))
				|| (!enemy.ownerName.isEmpty() && this.ship.isCrewOrOwner(enemy.ownerName))
				|| isIgnoredName(enemy.ownerName)
				|| isIgnoredName(enemy.shipName)
				|| enemy.hullType == ObjectType.ASTEROID
				|| (this.ignoreUnowned && !enemy.hasOwnerWithCrew());
	}
	
	@Override
	public void setParameter(String key, String value) {
		if (key.equalsIgnoreCase("ignore_unowned")) {
			this.ignoreUnowned = "1".equalsIgnoreCase(value)||"true".equalsIgnoreCase(value);
		} else super.setParameter(key, value);
	}
	
	@Override
	public void copyFields(ConditionalOrder bot) {
		super.copyFields(bot);
		((SentryTask) bot).ignoreUnowned = this.ignoreUnowned;
	}
	
	@Override
	public String serialize() {
		// The flag is written only when it is set.
		return super.serialize()+(this.ignoreUnowned?"ignore_unowned=1":"");
	}

}
