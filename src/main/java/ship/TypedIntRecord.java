/*
 * TypedRecord that adds an int count to the three base values.
 */
package ship;

public class TypedIntRecord extends TypedRecord {
	
	public int count;
	
	public TypedIntRecord() {}
	
	public TypedIntRecord(int tp, String nm, int lv, int q) {
		super(tp, nm, lv);
		count = q;
	}	
}
