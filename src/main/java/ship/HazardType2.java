/*
 * Four hazard kinds; each index equals its declaration position, from 0 to 3.
 */
package ship;

public enum HazardType2 {
    FIRE(0),
    EMP(1),
    STORM(2),
    HULL_DAMAGE(3);
    public int index;
    HazardType2(int index){
        this.index = index;
    }
}
