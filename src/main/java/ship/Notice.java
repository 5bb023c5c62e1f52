/*
 * Message type with no fields beyond those of Message2.
 */
package ship;

public class Notice extends Message2 {
}
