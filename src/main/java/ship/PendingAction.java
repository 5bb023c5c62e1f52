/*
 * Countdown tied to a point and a direction: decrement lowers remaining by one per call and stops
 * at zero, and isExpired is true once it reaches exactly zero.
 */
package ship;

import java.awt.Point;

public class PendingAction {
    public Point position;
    public int remaining;
    public Direction target;
    
    public PendingAction(int ticks, Point c, Direction targ) {
        position = c;
        remaining = ticks;
        target = targ;
    }
    
    public void decrement() {
        if(remaining > 0) {
            remaining--;
        }
    }
    
    public boolean isExpired() {
        return remaining == 0;
    }
}
