/*
 * Four directions; each index equals its declaration position, from 0 to 3.
 */
package ship;

public enum Direction2 {
    LEFT(0),
    RIGHT(1),
    UP(2),
    DOWN(3);
    public int index;
    Direction2(int index){
        this.index = index;
    }
}
