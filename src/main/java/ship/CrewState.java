/*
 * Names the states a crew member can be in, each with a numeric code.
 */
package ship;

public enum CrewState {
	IDDLE(0), WALKING(1), ATTACKING(2), HIT(3), REPAIRING(4), USING_SYSTEM(5), DYING(6), DEAD(7), FLYING(8),
	FIGHTING_FIRE(9);

	public int stateCode;

	private CrewState(int stateCode) {
		this.stateCode = stateCode;
	}
}
