/*
 * Message2 carrying one string value, optionally set on construction.
 */
package ship;

public class NameValue2 extends Message2 {
	
	public String value;
	
	public NameValue2() {}
	
	public NameValue2(String _value) {
		value = _value;
	}
}
