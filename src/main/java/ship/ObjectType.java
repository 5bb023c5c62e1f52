/*
 * Six kinds of object, with UNKNOWN as the last constant.
 */
package ship;

public enum ObjectType
{
	ASTEROID,
	CREATURE,
	PLATFORM,
	STATION,
	TRADER,
	UNKNOWN
}
