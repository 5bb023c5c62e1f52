/*
 * Carries one int, which is zero unless passed to the one-argument constructor.
 */
package ship;

public class IntValue2 extends Message2 {

	public int value;
	
	public IntValue2() {}
	
	public IntValue2(int val) {
		value = val;
	}
}
