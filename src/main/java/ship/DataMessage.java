/*
 * Carries one data string, which stays null until a caller sets it.
 */
package ship;

public class DataMessage extends Message2
{
	public String data;


	public DataMessage()
	{
	}
}
