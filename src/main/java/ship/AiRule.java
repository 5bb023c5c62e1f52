/*
 * Base class for crew AI steps. A rule binds to one Crewman2 owner through setGame and takes
 * key=value settings through parseProperties and setParameter. isDone combines its Check
 * conditions as all-of or any-of. serializeId builds a fresh instance of the same aiType, and
 * copyTo moves the id, the mode and the conditions into it, so subclasses extend copyTo to carry
 * their own settings. findNearestBody is a helper that works once the owner is set.
 */
package ship;

import tk.renvivex.spaceteamserver.AiBehavior;
import tk.renvivex.spaceteamserver.GameConfig;

//Component task base for crew/NPC AI steps
public abstract class AiRule extends AiBehavior
{
    public Crewman2 owner;

    @Override
    public void setGame( GameObject game )
    {
        // Objects that are not a Crewman2 are ignored entirely, so neither the parent nor owner is
        // updated; isDone and findNearestBody read the owner set here.
        if ( !( game instanceof Crewman2 ) ) return;
        super.setGame( game );
        this.owner = ( Crewman2 ) game;
    }

    //Creates a copy of this rule with the same settings and conditions
    public AiRule serializeId( )
    {
        AiRule serialized = GameConfig.createAi( this.aiType );
        this.copyTo( serialized );
        return serialized;
    }

    public void copyTo( AiRule serialized )
    {
        serialized.aiId = this.aiId;
        serialized.anyCondition = this.anyCondition;
        // addAll copies references, so the copy shares the same Check objects as this rule.
        serialized.conditions.addAll( this.conditions );
    }

    /**
     * Tokens without '=' are skipped, and each split uses the last '=', so "a=b=c" sets key "a=b"
     * to "c".
     */
    public void parseProperties( String[] directive )
    {
        //---- Parsing ----
        for ( String prop : directive )
            if ( prop.contains( "=" ) )
                this.setParameter( prop.substring( 0, prop.lastIndexOf( "=" ) ), prop.substring( prop.lastIndexOf( "=" ) + 1 ) );
    }

    //Interpreting the decoded parameter
    @Override
    public void setParameter( String prop, String value )
    {
        // Only "1" or "true", in any case, turn the any-of mode on; any other value turns it off.
        if ( prop.equalsIgnoreCase( "any_condition" ) )
            this.anyCondition = "1".equalsIgnoreCase( value ) || "true".equalsIgnoreCase( value );

        else
            super.setParameter( prop, value );
    }

    @Override
    public boolean isDone( )
    {
        // In all-of mode the first failing condition returns false; in any-of mode the first
        // passing one returns true. After the loop the result is the opposite of the mode, so an
        // empty list counts as done in all-of mode and not done in any-of mode.
        for ( Check cond : this.conditions )
            if ( cond.test( this.owner.map, null, this.owner ) == false )
            {
                if ( this.anyCondition == false )
                    return false;
            }
            else if ( this.anyCondition )
                return true;

        return !this.anyCondition;
    }

    public Ship2 findNearestBody( )
    {
        Ship2 choice = null;
        if ( this.owner != null && this.owner.map != null )
        {
            double dist = 0;
            // Candidates are ships labelled with the owner's crew name, compared by Manhattan
            // distance with ties kept on the first found; e.g. owner at (0,0) with ships at (3,4)
            // and (-2,2) gives 7 and 4, so the second wins. Returns null without owner, map or
            // matching ship.
            for ( Ship2 ship : this.owner.map.getShipsByLabel( this.owner.crewName ) )
            {
                double to = Math.abs( ship.position.x - this.owner.position.x ) + Math.abs( ship.position.y - this.owner.position.y );
                if ( choice == null || to < dist )
                {
                    choice = ship;
                    dist = to;
                }
            }
        }
        return choice;
    }
}
