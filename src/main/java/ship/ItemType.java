/*
 * Item categories; a ship system is the only one listed.
 */
package ship;

public enum ItemType {
	SHIP_SYSTEM
}
