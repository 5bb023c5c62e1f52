package tk.renvivex.spaceteamserver;

import java.awt.Point;

public class Vector2D 
{
    public double x = 0;
    public double y = 0;

    public Vector2D()
    {
        this(0, 0);
    }
    
    //declare a vector object with specified X and Y axis values
    public Vector2D(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    
    //translate our vector by the given deltas
    public Vector2D translate(double delta_x, double delta_y)
    {
        x += delta_x;
        y += delta_y;
        return this;
    }
    
    //add the vector to the current vector
    public void add(Vector2D that)
    {
        this.x += that.x;
        this.y += that.y;
    }
    
    //subtract the vector from the current vector
    public Vector2D subtract(Vector2D that)
    {
        this.x -= that.x;
        this.y -= that.y;
        return this;
    }

    public float length()
    {
        return (float)Math.sqrt(x*x + y*y);
    }

    public float lengthSquared()
    {
        return (float)(x*x + y*y);
    }
    
    public Vector2D scale(float factor)
    {
        this.x *= factor;
        this.y *= factor;
        return this;
    }
    
    /**
     * Compares squared lengths. A zero vector has no direction and is returned unchanged.
     */
    public Vector2D clampLength(float minimum, float maximum)
    {
        float m = lengthSquared();
        
        if(m == 0)
            return this;
        
        // Example: (3,4) with maximum 2 has m=25, and the factor sqrt(4/25)=0.4 gives (1.2,1.6).
        // The maximum is checked first, so it wins when minimum > maximum.
        if(m > (maximum * maximum))
            return scale((float)Math.sqrt((maximum*maximum)/m));
        
        if(m < (minimum * minimum))
            return scale((float)Math.sqrt((minimum*minimum)/m));
        
        return this;
    }
    
    public Vector2D copy()
    {
        return new Vector2D(x, y);
    }
    
    /**
     * The int casts truncate toward zero, e.g. (-1.7, 2.9) gives (-1, 2).
     */
    public Point toPoint()
    {
        return new Point((int)x, (int)y);
    }
}
