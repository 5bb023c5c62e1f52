/*
 * Carries one payload string, which stays null until a caller sets it.
 */
package ship;

public class PayloadRecord extends Message2
{
	public String payload;


	public PayloadRecord()
	{
	}
}
