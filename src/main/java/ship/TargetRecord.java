/*
 * One name, which handleTargetRecord adds as the player's target.
 */
package ship;

public class TargetRecord extends Message2
{
	public String name;


	public TargetRecord()
	{
	}
}
