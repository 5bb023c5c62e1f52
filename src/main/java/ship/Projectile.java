/*
 * A projectile is an ItemData shot from a tile in a direction and linked to a Weapon. On start it
 * takes its damage values from that weapon. buildPath lays out evenly spaced points toward the
 * target, and copy and clone duplicate it along with its name.
 */
package ship;

import java.util.ArrayList;

import tk.renvivex.spaceteamserver.Vector2D;

public class Projectile extends ItemData
{
	public Tile owner;
	public Direction direction;
	public Weapon weapon;
	public boolean landed;
	public int doorDamage;
	public String name;
	
	public Projectile copy()
	{
		Projectile result = new Projectile();
		this.copyTo(result);
		result.name = this.name;
		return result;
	}
	
	public void setName(String s)
	{
		this.name = s;
	}

	// Builds the list of points from the current position towards the target, one step per speed unit
	protected void buildPath(Sector w)
	{
		if(this.target == null)
		{
			return;
		}
		this.path = new ArrayList<Vector2D>();	
		// pos becomes the offset from the target to the current position.
		Vector2D pos = new Vector2D(this.position.x, this.position.y);
		pos = pos.subtract(new Vector2D(this.target.x, this.target.y));
		float leng = pos.length();
		// Each step shortens that offset to leng - i, moving toward the target. From (0,0) to
		// (10,0) at speed 4, this gives (0,0), (4,0), (8,0) and then (10,0). With a speed of zero
		// or below, only the target is added.
		for(double i = 0; this.speed > 0 && i < leng; i+=this.speed)
		{
			pos.clampLength((float) (leng - i), (float) (leng - i));
			this.path.add(new Vector2D(this.target.x+pos.x, this.target.y + pos.y) );
		}
		this.path.add(this.target);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		// Without a weapon, the damage fields stay unchanged.
		if(this.weapon != null)
		{
			this.damage = this.weapon.damage;
			this.doorDamage = this.weapon.doorDamage;
			this.systemDamage = this.weapon.systemDamage;
			this.shieldDamage = this.weapon.shieldDamage;
		}	
	}
	
	public void setTarget(Weapon w)
	{
		this.weapon = w;
	}
	
	public void setOwner(Tile t, Direction d)
	{
		this.owner = t;
		this.direction = d;
	}

	@Override
	public ItemData clone() 
	{
		return this.copy();
	}
}
