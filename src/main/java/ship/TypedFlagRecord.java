/*
 * TypedRecord that adds an enabled flag to the three base values.
 */
package ship;

public class TypedFlagRecord extends TypedRecord {
	
	public boolean enabled;
	
	public TypedFlagRecord() {}
	
	public TypedFlagRecord(int tp, String nm, int lv, boolean q) {
		super(tp, nm, lv);
		enabled = q;
	}	
}
