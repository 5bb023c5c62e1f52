/*
 * Carries one boolean, which is false until a caller sets it.
 */
package ship;

public class FlagValue extends Message2
{
	public boolean enabled;


	public FlagValue()
	{
	}
}
