/*
 * Carries a source string and a target string, both set by callers.
 */
package ship;

public class LinkRecord extends Message2
{
	public String source;
	public String target;


	public LinkRecord()
	{
	}
}
