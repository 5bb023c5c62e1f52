/*
 * Message carrying a text string and an enabled flag.
 */
package ship;

public class StringFlag2 extends Message {
	
	public String text;
	public boolean enabled;
	
	public StringFlag2() {}
	
	public StringFlag2(String t, boolean f) {
		text = t;
		enabled = f;
	}
}
