/*
 * Check that matches a crewman by a configured mob_name, ignoring case, after the name is passed
 * through DataFiles.resolveText. resolveName must run before matchesName, which reads only the
 * resolved value.
 */
package ship;

import tk.renvivex.spaceteamserver.DataFiles;

//Whether specific mob name is present
public class MobNameCondition extends Condition2
{
    public String mobName;
    public String resolvedName;

    public MobNameCondition( )
    {
        this.type = ConditionType.MOB_NAME_PRESENT;
    }

    @Override
    public boolean resolveName( Sector map, Ship ship, Crewman crewman )
    {
        // With no crewman the configured name is used as is.
        if ( crewman != null )
            resolvedName = DataFiles.resolveText( mobName, crewman, crewman, ship, map );

        else
            resolvedName = mobName;

        return super.resolveName( map, ship, crewman );
    }

    @Override
    public boolean matchesName( Crewman crewman )
    {
        // Before resolveName runs, resolvedName is null and no crewman matches.
        return crewman.crewName.equalsIgnoreCase( this.resolvedName );
    }

    @Override
    public void setProperty( String key, String value )
    {
        if ( key.equalsIgnoreCase( "mob_name" ) )
            mobName = value;

        else
            super.setProperty( key, value );
    }

    @Override
    public boolean hasMobName( )
    {
        return mobName != null && !mobName.isEmpty( );
    }

    @Override
    public String serialize( )
    {
        // An unset name is written as "null".
        return super.serialize( ) + "mob_name=" + mobName + ";";
    }
}
