/*
 * A Message2 carrying a name together with an on/off flag.
 */
package ship;

public class FlaggedRecord extends Message2 {

	public String name;
	public boolean enabled;
	
	public FlaggedRecord() {;}
	
	public FlaggedRecord(String name, boolean enabled) {
		this.enabled = enabled;
		this.name = name;
	}
}
