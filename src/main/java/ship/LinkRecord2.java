/*
 * Carries a source string and a target string, both set by callers.
 */
package ship;

public class LinkRecord2 extends Message2
{
	public String source;
	public String target;


	public LinkRecord2()
	{
	}
}
