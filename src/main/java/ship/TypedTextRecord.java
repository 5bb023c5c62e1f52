/*
 * TypedRecord that adds a string label to the three base values.
 */
package ship;

public class TypedTextRecord extends TypedRecord {
	
	public String label;
	
	public TypedTextRecord() {}
	
	public TypedTextRecord(int tp, String nm, int lv, String q) {
		super(tp, nm, lv);
		label = q;
	}	
}
