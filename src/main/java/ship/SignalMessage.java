/*
 * Message type with no fields of its own beyond what the base declares.
 */
package ship;

public class SignalMessage
extends Message2 {
}
