/*
 * Has no fields, so only its message type carries meaning.
 */
package ship;

public class SpawnRecord extends Message2
{
	public SpawnRecord()
	{
	}
}
