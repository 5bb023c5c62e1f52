/*
 * Carries a single code string, which stays null until a caller sets it.
 */
package ship;

public class CodeRecord extends Message2
{
	public String code;


	public CodeRecord()
	{
	}
}
