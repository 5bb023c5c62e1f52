/*
 * A Message2 carrying a single text string.
 */
package ship;

public class StringRecord2 extends Message2 {

	public String text;
	
	public StringRecord2() {;}
	
	public StringRecord2(String text) {
		this.text = text;
	}
	
}
