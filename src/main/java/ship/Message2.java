/*
 * Common abstract base that the network message classes extend.
 */
package ship;

public abstract class Message2 {
}
