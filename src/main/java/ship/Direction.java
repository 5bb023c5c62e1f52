/*
 * The four grid directions, each carrying a fixed index from 0 to 3.
 */
package ship;

public enum Direction {
	LEFT(0), RIGHT(1), UP(2), DOWN(3);

	public int index;

	private Direction(int index) {
		this.index = index;
	}
}
