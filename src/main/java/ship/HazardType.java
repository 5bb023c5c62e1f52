/*
 * Kinds of ship hazard, each tagged with a numeric type id.
 */
package ship;

public enum HazardType {
	FIRE(0), EMP(1), STORM(2), HULL_DAMAGE(3);

	public int typeId;

	private HazardType(int typeId) {
		this.typeId = typeId;
	}
}
