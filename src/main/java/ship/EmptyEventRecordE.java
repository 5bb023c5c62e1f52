/*
 * Adds no fields or behaviour to Message2; the class itself is the content.
 */
package ship;

public class EmptyEventRecordE extends Message2 {
	
	public EmptyEventRecordE() {
		;
	}

}
