/*
 * Lists the two kinds of ammunition: missiles and drones.
 */
package ship;

public enum AmmoType {
	MISSILE, DRONE
}
