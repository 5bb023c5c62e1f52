/*
 * A Race whose name starts as "ALL"; other fields keep the Race defaults.
 */
package ship;

public class DefaultEntityTemplate extends Race {

	public DefaultEntityTemplate() {
		name = "ALL";
	}
}
