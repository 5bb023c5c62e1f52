/*
 * Groups of system types; random() returns WEAPONS, AUX or MAIN with equal chance and never
 * HIDDEN.
 */
package ship;

import java.util.Random;

public enum SystemCategory {
    HIDDEN,
    WEAPONS,
    AUX,
    MAIN;

    public static SystemCategory random(){
        int i = new Random().nextInt(3);
        if(i == 0) return WEAPONS;
        if(i == 1) return AUX;
        return MAIN;
    }
}
