package ship;

//Game info holding a name, rank, location and weapon template
public class ShipTemplate2 extends GameInfo
{
    public int rank;
    public int damage, systemDamage, priority;
    public boolean hitsSystem;      // a repair shot: acts on the system it lands on
    public int lifetime;            // distance to its destination when fired
    public Cell location;
    public Direction2 spawnPoint;
    public WeaponDefinition template;
    public boolean active;

    public ShipTemplate2( )
    {
    }

    public ShipTemplate2 copy( )
    {
        ShipTemplate2 g = new ShipTemplate2( );
        copyTo( g );
        return g;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    @Override
    public void reset( )
    {
        super.reset( );
        // Without a template, the previous values are kept.
        if ( this.template != null )
        {
            this.damage = this.template.damage;
            // rank is taken from the template's doorDamage.
            this.rank = this.template.doorDamage;
            this.systemDamage = this.template.systemDamage;
            this.priority = this.template.priority;
        }
    }

    public void setTemplate( WeaponDefinition t )
    {
        this.template = t;
    }

    public void setLocation( Cell zoneLocation, Direction2 zoneSpawnPoint )
    {
        // Stores the given references without copying.
        this.location = zoneLocation;
        this.spawnPoint = zoneSpawnPoint;

    }

    @Override
    public GameInfo clone( )
    {
        // Delegates to copy(), so Object.clone is not used and the result is always a new
        // ShipTemplate2.
        return this.copy( );
    }
}
