/*
 * Carries a boolean flag and a text string, both left for callers to set.
 */
package ship;

public class FlagTextRecord extends Message2
{
	public boolean flag;
	public String text;


	public FlagTextRecord()
	{
	}
}
