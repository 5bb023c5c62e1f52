/*
 * An empty message with no fields of its own, only its type.
 */
package ship;

public class GameState extends Message2
{
	public GameState()
	{
	}
}
