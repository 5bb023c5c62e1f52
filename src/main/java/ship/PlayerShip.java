/*
 * Server-side player crewman tied to a KryoNet connection. Each update applies orders and finished
 * path searches, advances hacking, and detects a lost connection. It also counts down timers,
 * refreshes the visibility grid and streams map chunks while connected, and runs automatic repair
 * and firefighting while its AI is off. syncToClients compares cached last* fields with current
 * values and sends only what changed. Flags form a name set loaded by DataLoader2 and written back
 * in onFrame, and a boost period halves several task amounts.
 */
package ship;

import com.esotericsoftware.kryonet.Connection;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.Candidate;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.HackingGame;
import tk.renvivex.spaceteamserver.ModelManager;
import tk.renvivex.spaceteamserver.Vector2;

public class PlayerShip extends Crewman2
{
    //KryoNet communication
    public Connection connection;
    public boolean active;

    /**
     * Ticks until respawn, set by die and sent to the client in whole seconds.
     */
    public int cooldown;
    /**
     * Remaining ticks of the boost; isBoosted is true while it is above zero.
     */
    public int boostTicks;

    /**
     * Indexed [row][column] like map.tiles, 1 for visible and 0 for hidden; created lazily through
     * runAi.
     */
    public int[][] visibilityGrid;
    /**
     * Radius in tiles of the diamond revealed around the player, measured as row offset plus
     * column offset.
     */
    public int visionRange = 6;

    /**
     * Result of GameConfig.findPath started by moveToPoint; update applies it once its done flag
     * is set.
     */
    public PathTask pendingAction;
    /**
     * Active hacking game started by consumeOxygen, or null.
     */
    private HackingGame boarding;
    /**
     * Names loaded from fl.dat and saved back there; a name in this set cannot be added as a
     * target.
     */
    public Set<String> flags = new HashSet<>();

    /**
     * Created in the constructor but only started by updateCurrentTile; sends one chunk per
     * connected tick.
     */
    private MapSyncTask ticker;

    /**
     * Accessed under this object's lock through updateDeathState and addEvent.
     */
    private List<Message2> eventQueue = new ArrayList<>();

    /**
     * Rule bound to this player in the constructor; it carries the paths and targets the player
     * chooses.
     */
    public SystemBoundBehavior orders;

    //---- Cache de estado enviado al jugador ----
    public WeaponDefinition lastController;
    /**
     * lastConnected and the fields below hold the values last sent to the client; syncToClients
     * sends again only when the current value differs.
     */
    public boolean lastConnected;
    public int lastCooldown;
    public int lastMoney;
    public int lastJobPercent;
    public int lastRepairPercent;
    public boolean lastBoosted;

    //---- Constructor ----

    //The connection may be replaced later via setConnection()
    public PlayerShip(ModelManager game, Sector3 map, String playerName, Connection connection)
    {
        super( game, map, null );
        // Players use sync channel 3.
        syncChannel = 3;
        crewName = playerName.trim();
        // The trimmed name doubles as entity id, so lookups by id or by crew name find the same
        // player.
        this.id = crewName;
        this.connection = connection;

        this.orders = new SystemBoundBehavior( );
        // setGame binds the owner only for Crewman2 objects, which this is, so the orders act on
        // this player.
        orders.setGame( this );

        this.ticker = new MapSyncTask( this );
    }

    //---- Pending action ----

    private void applyPendingAction( )
    {
        // Nothing happens until the search has finished; a finished task is then dropped in every
        // case.
        if ( pendingAction != null && pendingAction.done )
        {
            // A non-empty path becomes the orders' path, with its origin kept as pending target.
            // An empty path is used only when start and goal are the same cell, and then its
            // origin becomes the immediate target.
            if ( pendingAction.path != null && !pendingAction.path.isEmpty( ) )
            {
                orders.setPath( pendingAction.path );
                orders.setPendingTarget( pendingAction.origin );
            }
            else if ( pendingAction.start == pendingAction.goal )
                orders.setTarget( pendingAction.origin );

            pendingAction = null;
        }
    }

    //---- Game tick ----

    @Override
    public void update( )
    {
        if ( !isInactive( ) )
        {
            // Player-specific steps run only while active, and before the parent update.
            clearOrders( );
            applyPendingAction( );
            tickBoarding( );
        }
        super.update( );

        // The connection is cleared after reporting, so the disconnect is reported once per lost
        // connection.
        if ( this.connection != null && !this.connection.isConnected( ) )
        {
            GameConfig.onPlayerDisconnected( this.crewName );
            this.connection = null;
        }
        decrementTimers( );
        // Visibility and map chunks are only computed while a client can receive them.
        if ( isWallReachable( ) )
        {
            updateVisibility( );
            tickTicker( );            
        }
        // Automatic tasks run only on a tile, while active and while the AI toggle is off.
        if ( this.currentTile != null && !isInactive( ) && !this.aiEnabled )
            runAutoBehavior();

        //Cancel actions if the player is disconnected
        if ( !isWallReachable( ) && this.state != MobState.IDDLE )
        {
            // This check comes after the auto behaviour, so work started there is undone in the
            // same tick while disconnected.
            stopWork( );
            this.setIdle( );
            orders.finish( );
        }
    }

    @Override
    public void startUsingSystem( )
    {
        // Clears the orders' target and resets them before the parent call; skipped while
        // inactive.
        if ( !isInactive( ) && orders != null )
        {
            orders.clearTarget( );
            orders.reset( );
        }
        this.stopMoving( );
        super.startUsingSystem( );
    }

    private void clearOrders( )
    {
        // canRun's return value is discarded; the call is made for its effects on the orders.
        this.orders.canRun( );
    }

    //---- Background actions ----

    private void tickTicker( )
    {
        this.ticker.sendNextChunk( );
    }

    private void tickBoarding( )
    {
        if ( this.boarding != null ) boarding.useHint( );
    }

    private void runAutoBehavior( )
    {
        // Checks run in order: boosted tile, offline tile, damaged ship, otherwise stop. Repair
        // starts from idle or firefighting, firefighting only from idle, and when none applies,
        // repair or firefighting work stops.
        if ( currentTile.isBoosted( ) )
        {
            if ( this.state == MobState.IDDLE || this.state == MobState.FIGHTING_FIRE )
                startRepairing( );
        }
        else if ( currentTile.isOffline( ) )
        {
            if ( this.state == MobState.IDDLE )
                startFightingFire( );
        }
        else if ( currentTile.ship != null && currentTile.ship.isDamaged( ) )
        {
            if ( this.state == MobState.IDDLE || this.state == MobState.FIGHTING_FIRE )
                startRepairing( );
        }
        else
        {
            if ( this.state == MobState.REPAIRING || this.state == MobState.FIGHTING_FIRE )
                stopWork( );
        }
    }

    /*------ Timers ------*/
    private void decrementTimers( )
    {
        // Both counters stop at zero.
        if ( boostTicks > 0  ) boostTicks--;
        if ( cooldown  > 0 ) cooldown--;
    }

    /*------ Visibility ------*/

    //{Ensures that the visibility grid has the same size as the map.}
    public void runAi()
    {
        // Sized rows by columns from map.tiles, e.g. a map of 20 rows of 30 tiles gives
        // int[20][30]; without a map it is 1x1. Any previous marks are lost.
        if ( this.map != null )
            this.visibilityGrid = new int[ this.map.tiles.length ][ this.map.tiles[ 0 ].length ];
        else this.visibilityGrid = new int[ 1 ][ 1 ];
    }

    //{Marks a tile as not visible (0) in the visibility grid.}
    private void hideTile( int x, int y )
    {
        visibilityGrid[ y ][ x ] = 0;
    }

    //{Updates the visibility grid around the player.}
    private void updateVisibility( )
    {
        // The grid is built on first use; a missing map or tile then leaves it unchanged.
        if( this.visibilityGrid == null ) runAi( );
        if ( this.map == null ) return;
        if ( this.currentTile == null ) return;

        int y0 = this.currentTile.gridY;
        int x0 = this.currentTile.gridX;
        // The tile under the player is set visible on each call without a sight test.
        visibilityGrid[ y0 ][ x0 ] = 1;

        // Covers offsets up to visionRange+2. Tiles at a total offset up to visionRange are tested
        // for sight, and those one or two steps beyond are set hidden, which clears marks left
        // from earlier positions. With visionRange 6, offsets 1 to 6 are tested and 7 and 8 are
        // hidden.
        for ( int y1 = 1; y1 <= visionRange + 2; y1++ )
        {
            int yu = y0 - y1;
            int yd = y0 + y1;
            int xl = x0 - y1;
            int xr = x0 + y1;
            // Horizontal arm along the player's own row, which the inner loop does not reach
            // because it walks only rows y0-y1 and y0+y1.
            if ( xr >= 0 && xr <= map.tiles[ 0 ].length - 1 )
            {
                if ( y1 > visionRange ) hideTile( xr, y0 );
                else revealTile( xr, y0 );
            }

            if ( xl >= 0 && xl <= map.tiles[ 0 ].length-1 )
            {
                if ( y1 > visionRange ) hideTile( xl, y0 );
                else revealTile( xl, y0 );
            }

            // x1 stays below visionRange+3-y1, so x1+y1 is at most visionRange+2 and the scanned
            // area is a diamond; e.g. with visionRange 6 and y1 2, columns 0 to 6 either side are
            // visited.
            for ( int x1 = 0; x1 < visionRange + 3 - y1; x1++ )
            {
                int xL = x0 - x1;
                int xR = x0 + x1;

                if ( yd >= 0 && yd <= map.tiles.length - 1 )
                {
                    if ( xR >= 0 && xR <= map.tiles[ 0 ].length-1 )
                    {
                        // Inside the diamond the tile is tested for sight; on the two outer bands
                        // it is hidden.
                        if ( y1 <= visionRange && x1 + y1 <= visionRange )
                            revealTile( xR, yd );

                        else hideTile( xR, yd );
                    }

                    if ( xL >= 0 && xL <= map.tiles[ 0 ].length-1 )
                    {
                        if ( y1 <= visionRange && x1 + y1 <= visionRange )
                            revealTile( xL, yd );

                        else hideTile( xL, yd );
                    }
                }

                if ( yu >= 0 && yu <= map.tiles.length - 1 )
                {
                    if ( xR >= 0 && xR <= map.tiles[ 0 ].length-1 )
                    {
                        if ( y1 <= visionRange && x1 + y1 <= visionRange )
                            revealTile( xR, yu );
                        else hideTile( xR, yu );
                    }

                    if ( xL >= 0 && xL <= map.tiles[ 0 ].length-1 )
                    {
                        if ( y1 <= visionRange && x1 + y1 <= visionRange )
                            revealTile( xL, yu );
                        else hideTile( xL, yu );
                    }
                }
            }
        }
    }

    //{Reveals a tile if there is line-of-sight from the player.}
    private void revealTile( int x, int y )
    {
        // The four test points sit 19.2 units, 0.4 of a 48-unit tile, from the tile centre toward
        // each edge.
        float xCorner = 0;
        float yCorner = 19.2f;

        float xCorner2 = 0;
        float yCorner2 = -19.2f;

        float xCorner3 = -19.2f;
        float yCorner3 = 0;

        float xCorner4 = 19.2f;
        float yCorner4 = 0;

        Candidate candidate1 = new Candidate( );
        Candidate candidate2 = new Candidate( );
        Candidate candidate3 = new Candidate( );
        Candidate candidate4 = new Candidate( );

        // Grid to world: x*48+24 is the column centre, and the row is flipped against the map
        // height. For height 10 and row 3 the centre y is 7*48-24 = 312, giving points at y 331.2
        // and 292.8 and at x offsets of plus and minus 19.2. Distances are Manhattan to the player
        // position.
        candidate1.x = x * 48 + 24 + xCorner;
        candidate1.y = ( map.getHeight( ) - y ) * 48 - 24 + yCorner;
        candidate1.distance = Math.abs( candidate1.x - position.x ) + Math.abs( candidate1.y - position.y );

        candidate2.x = x * 48 + 24 + xCorner2;
        candidate2.y = ( map.getHeight( ) - y ) * 48 - 24 + yCorner2;
        candidate2.distance = Math.abs( candidate2.x - position.x ) + Math.abs( candidate2.y - position.y );

        candidate3.x = x * 48 + 24 + xCorner3;
        candidate3.y = ( map.getHeight( ) - y ) * 48 - 24 + yCorner3;
        candidate3.distance = Math.abs( candidate3.x - position.x ) + Math.abs( candidate3.y - position.y );

        candidate4.x = x * 48 + 24 + xCorner4;
        candidate4.y = ( map.getHeight( ) - y ) * 48 - 24 + yCorner4;
        candidate4.distance = Math.abs( candidate4.x - position.x ) + Math.abs( candidate4.y - position.y );

        Candidate[] array = new Candidate[ 4 ];
        array[ 0 ] = candidate1;
        array[ 1 ] = candidate2;
        array[ 2 ] = candidate3;
        array[ 3 ] = candidate4;

        //Sort the edge points by distance to the player
        for ( int m = 0; m < array.length; m++ )
        {
            // Four passes of adjacent swaps leave the points in ascending distance.
            for ( int n = 0; n < array.length - 1; n++ )
            {
                if ( array[ n ].distance > array[ n + 1 ].distance )
                {
                    Candidate candidate5 = array[ n ];
                    array[ n ] = array[ n + 1 ];
                    array[ n + 1 ] = candidate5;
                }
            }
        }

        // The second-nearest point is tried first and the nearest only when that is blocked;
        // checkLineOfSight writes the grid on each test, so the last test made decides the mark.
        if ( !checkLineOfSight( x, y, new Vector2( array[ 1 ].x, array[ 1 ].y ) ) )
            checkLineOfSight( x, y, new Vector2( array[ 0 ].x, array[ 0 ].y ) );
    }

    //---- Line-of-sight trace ----

    private boolean checkLineOfSight( int x, int y, Vector2 target )
    {
        // Marks the tile 1 when GameConfig reports a clear line from the player's position to the
        // point, 0 otherwise.
        boolean isTrue = GameConfig.hasLineOfSight( map, this.position, target );
        if ( isTrue ) this.visibilityGrid[ y ][ x ] = 1;
        else this.visibilityGrid[ y ][ x ] = 0;
        return isTrue;
    }

    public void setConnection( Connection connection )
    {
        // Only replaces the reference; the listener and ticker are attached by updateCurrentTile.
        this.connection = connection;
    }

    /**
     * Overridden with an empty body, so the parent reset does nothing for players.
     */
    @Override
    public void reset( ) {}

    //---- Persistence ----

    @Override
    public void onFrame( )
    {
        // Names resolving outside DataBase/Players are logged and nothing is saved.
        if ( !isInPlayerFolder( this.crewName ) )
        {
            Logger.getGlobal( ).info( "Invalid player name: " + this.crewName );
            return;
        }
        // State is saved to the player's folder first, then flags to fl.dat in that folder, which
        // loadPlayerFlags reads.
        super.saveState( "DataBase/Players/" + this.crewName );
        saveFlags( );
    }

    //{Whether DataBase/Players/<name> stays inside the player database folder.}
    private static boolean isInPlayerFolder( String name )
    {
        try
        {
            // The canonical form resolves "..", so a name like "../x" falls outside the base and
            // returns false; unresolvable paths also return false.
            File base = new File( "DataBase/Players" ).getCanonicalFile( );
            File dir = new File( base, name ).getCanonicalFile( );
            return dir.toPath( ).startsWith( base.toPath( ) );
        }
        catch ( IOException e )
        {
            return false;
        }
    }

    //{Writes the player's flags to DataBase/Players/<name>/fl.dat.}
    private void saveFlags( )
    {
        if ( !isInPlayerFolder( this.crewName ) )
            return;
        File dir = new File( "DataBase/Players/" + this.crewName );
        FileOutputStream writer = null;
        // The folder is created with any missing parents; failure is logged and nothing is
        // written.
        if ( !dir.exists( ) )
        {
            if ( !dir.mkdirs( ) )
            {
                Logger.getGlobal( ).info( "Could not create dir " + dir );
                return;
            }
        }

        try
        {
            File archivoData = new File( dir + "/fl.dat" );
            // The file is overwritten with one flag per line, using the platform line separator
            // and default charset; set order is not fixed. Write errors are logged, not thrown.
            writer = new FileOutputStream( archivoData.getPath( ) );
            for ( String string : this.flags )
            {
                String line = string + System.getProperty( "line.separator" );
                byte[] bytes = line.getBytes( );
                writer.write( bytes );
            }
            writer.flush( );
        }
        catch ( IOException e )
        {
            String line = e.getMessage( );
            Logger.getGlobal( ).info( line );
        }
        finally
        {
            try
            {
                // Closed in finally so the stream is released whether writing succeeded or not.
                if ( writer != null )
                    writer.close( );
            }
            catch ( IOException e )
            {
                Logger.getGlobal( ).info( e.getMessage( ) );
            }

            writer = null;
        }
    }

    //---- Connection ----

    public boolean isWallReachable( )
    {
        // Reachable means a connection object exists and KryoNet reports it connected.
        return this.connection != null && this.connection.isConnected( );
    }

    //---- Spawn clearing ----

    public void createTask( )
    {
        // Clears both spawn points.
        this.spawnShip = null;
        this.spawnStation = null;
    }

    //Keep a dialogue only while it is tied to an npc we still hold.
    @Override
    public void playDialogue( )
    {
        // The dialogue is kept only while this player is connected and active, and the npc found
        // by pendingDialogue is active and holds this player's id as its own pendingDialogue;
        // every other case clears it.
        if ( this.map != null && isWallReachable( ) && isInactive( ) == false )
        {
            Npc npc = this.map.findEntity( this.pendingDialogue );
            if ( npc != null && npc.isInactive( ) == false && npc.pendingDialogue != null && this.id.equals( npc.pendingDialogue ) )
                return;
        }

        clearDialogue( );
    }

    @Override
    public void clearDialogue( )
    {
        // The client is told only when connected and a dialogue exists; local state is cleared in
        // any case.
        if ( this.isWallReachable( ) && hasDialogue( ) )
            GameConfig.network.sendClear( this );

        super.clearDialogue( );
    }

    @Override
    public void die( )
    {
        super.die( );
        this.stopMoving( );
        // Respawn ticks are doubled when boosted, e.g. a respawn time of 300 gives a cooldown of
        // 600.
        int modifier = this.isBoosted( ) ? 2 : 1;

        cooldown = GameConfig.getRespawnTime( ) * modifier;

        // nextInt(100) yields 0 to 99, so a job chance of 25 assigns the weapon job on 25 of 100
        // deaths on average.
        if ( new Random( ).nextInt( 100 ) < GameConfig.getJobChance( ) )
            this.assignJob( stats.weapon );
    }

    /*------ Visibility / HUD queries ------*/

    //Whether a tile is marked visible in the visibility grid.
    public boolean isTileVisible( int x, int y )
    {
        boolean visible = false;
        // Without a grid every tile counts as hidden; x and y must lie within the grid.
        if ( visibilityGrid != null )
            visible = ( visibilityGrid[ y ][ x ] == 1 );

        return visible;
    }

    //---- AI toggle ----

    public void toggleAi( )
    {
        aiEnabled = !aiEnabled;

        // Enabling AI stops current work and idles; disabling clears targets and the repair
        // target, then sends a join message followed by a leave message.
        if ( aiEnabled )
        {
            stopWork( );
            setIdle( );
        }
        else
        {
            clearTargets( );
            clearRepairTarget( );
            GameConfig.network.sendPlayerJoin( this );
            GameConfig.network.sendPlayerLeave( this );
        }
    }

    public void handleNameInput( String name )
    {
        // Toggles the name in the pending targets.
        if ( this.pendingTargets.contains( name ) )
            removeTarget( name );
        else addTarget( name );
    }

    public void selectTargetByName( String name )
    {
        // Selecting the current repair target by name clears it. Otherwise a system with that name
        // is looked up on the ship owning the current tile, and only when the player is neither
        // its crew nor its owner.
        if ( this.repairTarget != null && this.repairTarget.name.equals( name ) )
            clearRepairTarget( );
        else
        {
            if ( this.currentTile == null ) return;
            Ship2 take = this.currentTile.getOwner( );
            if ( take != null && take.isCrewOrOwner( this.crewName ) == false )
                repairTarget = take.findSystemByName( name );
        }
    }

    @Override
    public void clearWallTarget( )
    {
        super.clearWallTarget( );
        GameConfig.network.sendPlayerJoin( this );
    }

    //---- Movement ----

    public void moveToPoint( float x, float y )
    {
        // Any station task is dropped before the move.
        this.stopActions( );
        this.refreshIfIdle( );

        if ( this.map != null && this.currentTile != null )
        {
            Vector2 dest = new Vector2( x, y );
            Cell takeAt = this.map.getTileAt( dest );
            // Points on missing or impassable tiles are ignored.
            if ( takeAt != null && takeAt.isPassable( ) )
            {
                //Clamp the point to the tile's hitbox
                Rectangle hitbox = takeAt.getHitbox( this );
                // Keeps the point inside the tile's hitbox, e.g. hitbox x 96 with width 48 turns x
                // 150 into 144 and x 90 into 96.
                if ( dest.x < hitbox.x ) dest.x = hitbox.x;
                if ( dest.x > hitbox.x + hitbox.width ) dest.x = hitbox.x + hitbox.width;
                if ( dest.y < hitbox.y ) dest.y = hitbox.y;
                if ( dest.y > hitbox.y + hitbox.height ) dest.y = hitbox.y + hitbox.height;

                startMove( takeAt, dest );
            }
        }
    }

    private void startMove( Cell takeAt, Vector2 dest )
    {
        // The search result is stored for applyPendingAction to pick up once done, replacing any
        // earlier pending request.
        this.pendingAction = GameConfig.findPath( this.map, this, this.currentTile, takeAt, dest );
    }

    //---- Hacking ----

    //Starts a hacking game on the system of the current tile
    public void consumeOxygen( )
    {
        // Needs a tile whose ship is not unhackable and which has an owner; that owner is alerted
        // with this player, and the new game is passed to sendFlagged.
        if ( this.currentTile != null && this.currentTile.ship != null && this.currentTile.ship.unhackable == false && this.currentTile.getOwner( ) != null )
        {
            this.boarding = new HackingGame( this, this.currentTile.ship );
            this.currentTile.getOwner( ).raiseHackAlert( ( Crewman2 ) this );
            GameConfig.network.sendFlagged( this, this.boarding, true );
        }
    }

    public int repairStep( )
    {
        // Percentage of hints used, multiplied before the integer division, e.g. 3 of 4 gives 75;
        // 0 with no game.
        return this.boarding == null ? 0 : 100 * this.boarding.hintsUsed / this.boarding.hintLimit;
    }

    public void onTransfer( LabelMessage buttonId )
    {
        // The label text is submitted as a guess; it is ignored without a hacking game.
        if ( this.boarding != null )
            this.boarding.submitGuess( buttonId.text );
    }

    /*------ Flags ------*/

    public boolean hasFlag( String flag )
    {
        return this.flags.contains( flag );
    }

    public void addFlag( String flag )
    {
        flags.add( flag );
    }

    public void removeFlag( String flag )
    {
        this.flags.remove( flag );
    }

    public void toggleFlag( String flag )
    {
        if ( hasFlag( flag ) ) removeFlag( flag );
        else addFlag( flag );
    }

    public void fightFire( )
    {
        // Empties the flag set; loadPlayerFlags calls it before adding flags from file.
        this.flags.clear( );
    }

    @Override
    public void addTarget( String input )
    {
        // Names present as flags are never added as targets.
        if ( hasFlag( input ) == false )
            super.addTarget( input );
    }

    public void updateCurrentTile( )
    {
        // Needs a non-null connection; registers the packet listener and starts the map chunk
        // ticker.
        this.connection.addListener(  new PacketSender2( this ) );
        this.ticker.start3( );
    }

    public synchronized List<Message2> updateDeathState( )
    {
        // Returns the live queue itself; addEvent appends to it under the same lock.
        return this.eventQueue;
    }

    public synchronized void addEvent( Message2 event )
    {
        updateDeathState( ).add( event );
    }

    //Sends position and changed state to the client
    @Override
    public void syncToClients( )
    {
        // Position is sent only when hasMoved reports movement; each later block sends one value
        // only when it differs from its cached copy.
        if ( hasMoved( ) ) sendPositionSync( );
        super.syncToClients( );
        boolean isWallReachable = isWallReachable( );
        if ( this.lastConnected != isWallReachable )
        {
            this.lastConnected = isWallReachable;
            sendSync( 1, this.lastConnected );
        }
        // Cooldown goes out in whole seconds, e.g. 125 ticks at 60 per second gives 2, so a new
        // value is sent about once per second rather than every tick.
        if ( this.lastCooldown != ( this.cooldown / GameConfig.ticksPerSecond ) )
        {
            this.lastCooldown = (this.cooldown / GameConfig.ticksPerSecond);
            GameConfig.network.sendInt( this, this.lastCooldown );
        }
        if ( this.lastMoney != money )
        {
            this.lastMoney = this.money;
            sendSyncTo( this, 5, lastMoney, false );
        }
        // Share of the reload already elapsed, e.g. reload 40 and cooldown 10 gives (40-10)/40*100
        // = 75.
        int lastJobPercent = (int) ( ( (double) ( this.jobController.reload - this.jobController.cooldown ) / this.jobController.reload * 100 ) );
        if ( this.lastJobPercent != lastJobPercent )
        {
            this.lastJobPercent = lastJobPercent;
            sendSyncTo( this, 6, this.lastJobPercent, false );
        }
        if ( this.lastRepairPercent != repairStep( ) )
        {
            this.lastRepairPercent = repairStep( );
            sendSyncTo( this, 7, this.lastRepairPercent, false );
        }
        // Compared by reference, so only a different controller object triggers resending the
        // target name.
        if ( this.lastController != this.jobController )
        {
            this.lastController = this.jobController;
            sendSyncTo( this, 2, getTargetName( ), false );
        }
        if ( this.lastBoosted != isBoosted( ) )
        {
            this.lastBoosted = isBoosted( );
            sendSyncTo( this, 9, this.lastBoosted, true );
        }
    }

    /*------ Generic getters ------*/

    public boolean isBoosted( )
    {
        return boostTicks > 0;
    }

    @Override
    public void setSpawnShip( Ship2 randomShip )
    {
        // The spawn is only set on a ship placed in a sector, and a server message naming that
        // ship is sent to the player.
        if ( randomShip != null && randomShip.sector != null )
        {
            super.setSpawnShip( randomShip );
            GameConfig.network.sendStringPair( this, "SERVER", "Ship spawn set on " + randomShip.shipName );
        }
    }

    @Override
    public void setSpawnStation( Ship2 randomShip )
    {
        if ( randomShip != null && randomShip.sector != null )
        {
            super.setSpawnStation( randomShip );
            GameConfig.network.sendStringPair( this, "SERVER", "Station spawn set on " + randomShip.shipName );
        }
    }

    /*------ Helpers ------*/

    //Reset to idle when there is nothing left to do.
    public void refreshIfIdle( )
    {
        // Idles only when the orders have no path left.
        if ( this.orders.getPath( ).isEmpty( ) )
        {
            this.setIdle( );
            this.stopWork( );
        }
    }

    //Return to idle and abandon any station task.
    public void stopActions( )
    {
        this.setIdle( );
        this.stopWork( );
    }

    public String getTargetName( )
    {
        // Empty name when there is no job controller.
        return this.jobController == null ? "" : this.jobController.describe( );
    }

    /*------ Task modifiers ------*/

    @Override
    protected double getRepairAmount( )
    {
        // Repair, firefighting and fire force are halved while boosted; force is kept at least 1,
        // e.g. 3 gives 1 and 1 stays 1.
        double step = super.getRepairAmount( );
        if ( this.isBoosted( ) ) step /= 2;
        return step;
    }

    @Override
    protected double getFireFightAmount( )
    {
        double step = super.getFireFightAmount( );
        if ( this.isBoosted( ) ) step /= 2;
        return step;
    }

    @Override
    protected int getFireForce( )
    {
        int impact = super.getFireForce( );
        if ( this.isBoosted( ) ) impact = Math.max( 1, impact / 2 );
        return impact;
    }

    @Override
    public void reset2( )
    {
        super.reset2( );
        // The boost starts after the parent reset2, so isBoosted holds for the configured number
        // of ticks.
        this.boostTicks = GameConfig.getBoostDuration( );
    }
}
