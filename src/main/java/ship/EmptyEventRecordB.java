/*
 * Adds no fields or behaviour to Message2; the class itself is the content.
 */
package ship;

public class EmptyEventRecordB extends Message2 {
	
	public EmptyEventRecordB() {
		;
	}

}
