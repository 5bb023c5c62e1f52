/*
 * Message carrying an int value and an enabled flag, false by default.
 */
package ship;

public class IntFlag2 extends Message {
	public boolean enabled = false;
	public int value;
	
	public IntFlag2() {}
	
	public IntFlag2(int val, boolean f) {
		value = val;
		enabled = f;
	}
}
