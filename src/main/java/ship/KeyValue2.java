/*
 * Message2 carrying one string value, optionally set on construction.
 */
package ship;

public class KeyValue2 extends Message2 {
	
	public String value;
	
	public KeyValue2() {}
	
	public KeyValue2(String _value) {
		value = _value;
	}
}
