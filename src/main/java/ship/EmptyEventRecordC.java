/*
 * Adds no fields or behaviour to Message2; the class itself is the content.
 */
package ship;

public class EmptyEventRecordC extends Message2 {
	
	public EmptyEventRecordC() {
		;
	}

}
