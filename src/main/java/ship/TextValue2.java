/*
 * Message2 carrying one string value, optionally set on construction.
 */
package ship;

public class TextValue2 extends Message2 {

	public String value;
	
	public TextValue2() {}
	
	public TextValue2(String val) {
		value = val;
	}
}
