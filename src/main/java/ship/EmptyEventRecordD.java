/*
 * Adds no fields or behaviour to Message2; the class itself is the content.
 */
package ship;

public class EmptyEventRecordD extends Message2 {
	
	public EmptyEventRecordD() {
		;
	}

}
