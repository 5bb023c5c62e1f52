/*
 * Mutable 2D vector of doubles; offset, subtract, scale and clampLength change this vector and
 * return it for chaining, add changes it without returning anything, and copy gives a separate
 * vector.
 */
package tk.renvivex.spaceteamserver;

import java.awt.Point;

public class Vector2 {
    public double x;
    public double y;
    
    public Vector2() {
        this(0,0);
    }
    
    public Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }
    
    // x and y (ServerVariableAction joins them as "x:y")
    public double[] getCoordinates() {
        return new double[] {x, y};
    }
    
    public Vector2 offset(double dx, double dy) {
        this.x += dx;
        this.y += dy;
        return this;
    }
    
    public void add(Vector2 other) {
        this.x += other.x;
        this.y += other.y;
    }
    
    public Vector2 subtract(Vector2 other) {
        this.x -= other.x;
        this.y -= other.y;
        return this;
    }
    
    public float length() {
        return (float)Math.sqrt((x * x + y * y));
    }
    public float lengthSquared() {
        return (float)((x * x + y * y));
    }
    
    public Vector2 scale(float scalar) {
        this.x *= scalar;
        this.y *= scalar;
        return this;
    }
    
    /**
     * A zero vector is returned unchanged. Example with max 5: (6,8) has squared length 100
     * against 25, so it is scaled by √0.25 = 0.5 to (3,4). Squared lengths are compared, so a root
     * is taken only when scaling.
     */
    public Vector2 clampLength(float min, float max) {
        float len2 = lengthSquared();
        if (len2 == 0f) return this;
        float max2 = max * max;
        if (len2 > max2) return scale((float) Math.sqrt(max2 / len2));
        float min2 = min * min;
        if (len2 < min2) return scale((float) Math.sqrt(min2 / len2));
        return this;
    }
    
    public Vector2 copy() {
        return new Vector2(this.x, this.y);
    }
    
    public Point toPoint() {
        // The casts truncate toward zero, so (-1.7, 2.9) becomes (-1, 2).
        return new Point((int)this.x,(int)this.y);
    }
}
