/*
 * A Message2 carrying a single text string.
 */
package ship;

public class TextRecord extends Message2 {
	
	public String text;
	
	public TextRecord(String text) {
		this.text = text;
	}
	
	public TextRecord() {
		;
	}
}
