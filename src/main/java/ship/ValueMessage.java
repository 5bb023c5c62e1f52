/*
 * One int field; handleValueMessage replies with the player's sector data.
 */
package ship;

public class ValueMessage extends Message2
{
	public int value;


	public ValueMessage()
	{
	}
}
