/*
 * Message2 subtype that adds no fields of its own.
 */
package ship;

public class EmptyMarker extends Message2 {
	
}
