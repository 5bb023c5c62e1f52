/*
 * Message2 subtype that adds no fields of its own.
 */
package ship;

public class EmptyRecord extends Message2 {
}
