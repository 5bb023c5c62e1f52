/*
 * Adds no fields or behaviour to Message2; the class itself is the content.
 */
package ship;

public class EmptyEventRecordF extends Message2 {
	
	public EmptyEventRecordF() {
		;
	}

}
