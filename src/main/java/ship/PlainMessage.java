/*
 * Message type with no fields of its own beyond what the base declares.
 */
package ship;

public class PlainMessage
extends Message2 {
}
