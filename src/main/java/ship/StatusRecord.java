/*
 * Empty message: receiving this type is its whole content.
 */
package ship;

public class StatusRecord extends Message2
{
	public StatusRecord()
	{
	}
}
