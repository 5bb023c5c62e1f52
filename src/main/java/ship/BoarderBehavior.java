/*
 * NPC rule that acts only while its owner stands on a ship it may raid. canRun rejects the owner's
 * own or crewed ships, ships where its crew is allowed unless attack_unowned is set, and safe
 * zones. On a valid ship it marks each crew member it can find as a target and the tile's intact
 * ship as repair target. It then either halts pathing to deal with targets in reach or paths
 * toward a random active system. The owner's aiEnabled flag is switched on or off to match whether
 * there is work.
 */
package ship;

import tk.renvivex.spaceteamserver.Vector2;

//NPC behaviour that boards other ships and attacks their crew
public class BoarderBehavior extends PathingBehavior
{
    private boolean attackUnowned;

    public BoarderBehavior( )
    {
        this.aiType = AiType2.NPC_BOARDER;
    }

    @Override
    protected boolean tryMove( Direction2 direction )
    {
        // Forwards to the owner's own movement with its flag set to true.
        return this.owner.tryMove( direction, true );
    }

    //Returns true when this tick has valid work to do.
    @Override
    public boolean canRun( )
    {
        if ( this.owner == null ) return false;

        Sector3 map = this.owner.map;
        Cell currentTile = this.owner.currentTile;
        if ( map == null || currentTile == null ) return false;

        Ship2 takeHere = currentTile.getOwner( );
        if ( takeHere == null ) return false;

        if ( takeHere.isCrewOrOwner( this.owner.crewName ) == true ) return false;
        if ( takeHere.isCrewAllowed( this.owner.crewName ) == true && this.attackUnowned == false ) return false;
        if ( takeHere.safeZone ) return false;

        // Clears a finished mark from an earlier run so the rule can act again on this ship.
        if ( this.finished ) this.finished = false;

        targetShipsAt( map, currentTile, takeHere );

        // Any target already in reach takes priority over travel: the owner is readied by
        // syncPath, and a current path is aborted.
        boolean b2 = this.owner.hasNearbyTarget( ) || this.owner.isNearRepairTarget( ) || this.owner.isNearFightTarget( );
        if ( b2 )
        {
            syncPath( );

            if ( this.getPath( ).isEmpty( ) == false )
                abort( );

            return true;
        }

        // A fresh path to a system is computed only when the parent reports no work, so an ongoing
        // path is not replaced each tick.
        if ( !super.canRun( ) )
            moveToStation( map, takeHere );

        // Work exists while a path remains or a target is set; that result drives aiEnabled as
        // well as the return value.
        boolean update = !this.getPath( ).isEmpty( ) || this.target != null;
        if ( update )
            this.owner.aiEnabled = true;
        else this.owner.aiEnabled = false;
        return update;
    }

    //---- Nearby hostile target ----
    private void syncPath( )
    {
        this.owner.aiEnabled = true;
        // The owner drops its station work and goes idle only when the job controller is ready and
        // it is inside a room.
        if ( this.owner.jobController.isReady( ) && this.owner.isInsideRoom( ) )
        {
            this.owner.stopWork( );
            this.owner.setIdle( );
        }
    }

    private void moveToStation( Sector3 map, Ship2 ship )
    {
        if ( ship == null || map == null ) return;

        // The destination is the world cell of a random active system; with no active system or no
        // tile there, the path is left unchanged.
        ShipSystem2 randomSystem = ship.getRandomActiveSystem( );
        if ( randomSystem != null )
        {
            Vector2 vector2 = ship.getSystemWorldPosition( randomSystem, false );
            Cell take = map.getTileAt( vector2 );
            if ( take != null )
            {
                // The path is computed right away through computePath and set at once.
                PathTask to = new PathTask( true, map, this.owner, this.owner.currentTile, take, null, false );
                setPath( to.computePath( ) );
            }
        }
    }

    private void targetShipsAt( Sector3 map, Cell currentTile, Ship2 takeHere )
    {
        for ( String astronaut : takeHere.crewNames )
        {
            // Crew names are looked up first as mobs, then as players; names matching neither are
            // skipped.
            Crewman2 crewman = map.getMob( astronaut );
            if ( crewman == null ) crewman = map.getPlayer( astronaut );
            if ( crewman != null )
                this.owner.addTarget( crewman.id );
        }

        // A destroyed ship on the tile is not set as the repair target.
        if ( currentTile.ship != null && !currentTile.ship.destroyed )
            this.owner.repairTarget = currentTile.ship;
    }

    @Override
    public void setParameter( String prop, String value )
    {
        if ( prop.equalsIgnoreCase( "attack_unowned" ) )
        {
            this.attackUnowned = "1".equalsIgnoreCase( value ) || "true".equalsIgnoreCase( value );
        }
        else
        {
            super.setParameter( prop, value );
        }
    }

    @Override
    public void copyTo( AiRule serialized )
    {
        // Precondition: serialized must be a BoarderBehavior, or the cast fails.
        super.copyTo( serialized );
        ( ( BoarderBehavior ) serialized ).attackUnowned = this.attackUnowned;
    }

    @Override
    public String serialize( )
    {
        String incl = super.serialize( );
        // The flag is written only when true, so a reloaded rule falls back to false; the token
        // matches the key read in setParameter.
        if ( this.attackUnowned )
            incl += "attack_unowned=1;";

        return incl;
    }
}
