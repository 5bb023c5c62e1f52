/*
 * A projectile at a point heading in a direction; tick counts down to zero, after which it reports
 * expired.
 */
package ship;

import java.awt.Point;

public class Projectile2 {

	public int ticks= 0;
	public Point position;
	public Direction2 direction;
	
	public Projectile2(int ticks,Point position,Direction2 direction) {
		this.position= position;
		this.ticks= ticks;
		this.direction= direction;
	}
	
	public void tick() {
		if(ticks>0) {
			ticks --;
		}
	}
	
	public boolean isExpired() {
		return ticks ==0;
	}
	
}
