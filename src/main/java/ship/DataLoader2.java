/*
 * Loads crew definitions from text files of key=value lines into a Crewman2, PlayerShip or Npc.
 * The entry points first check that the name stays inside its database folder, then build the file
 * path. loadData reads every line and dispatches on the key, and AI lines are parsed further into
 * an AiRule with optional Check conditions. For players the flag file is loaded after the data
 * file.
 */
package ship;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.SectorInfo;

//Reads the player/NPC definition files line by line
public class DataLoader2
{

    //Reads the NPC definition: DataBase/NPCs/<name>/data.dat
    public static void loadNpcData( final Npc npc )
    {
        // Ids that resolve outside DataBase/NPCs, such as one containing "..", are logged and
        // nothing is read.
        if ( !isInFolder( "DataBase/NPCs", npc.id ) )
        {
            Logger.getGlobal( ).info( "Invalid NPC name: " + npc.id );
            return;
        }
        String dir = "DataBase/NPCs/" + npc.id + "/data.dat";
        loadData( npc, dir  );
    }

    //Reads a crew definition file into the given crew.
    public static void loadData( final Crewman2 cm, String dir  )
    {
        ArrayList<String> lines = GameConfig.readLines( dir );

        // An empty result, from a missing or blank file, is logged and leaves the crew unchanged.
        if ( lines.isEmpty( ) )
        {
            Logger.getGlobal( ).info( "data not found: " + dir );
            return;
        }

        for ( String line : lines )
        {
            // Lines with no '=' are skipped, and only the text between the first and second '=' is
            // the value, so "MONEY=5=6" gives 5; AI lines are parsed again from the whole line
            // below. Keys and values are trimmed, and keys match ignoring case.
            String[] keyVal = line.split( "=" );
            if ( keyVal.length < 2 )
                continue;

            final String key = keyVal[ 0 ].trim( );
            final String value = keyVal[ 1 ].trim( );

            if ( "POS".equalsIgnoreCase( key ) )
            {
                // Format is "x:y", e.g. "120.5:48" sets x to 120.5 and y to 48; a malformed number
                // throws out of loadData, and the remaining lines are not read.
                String[] xy = value.split( ":" );
                cm.position.x = Double.parseDouble( xy[ 0 ] );
                cm.position.y = Double.parseDouble( xy[ 1 ] );
            }
            
            else if ( "NAME".equalsIgnoreCase( key ) )
            {
                // A PlayerShip keeps the name it was created with.
                if ( !( cm instanceof PlayerShip ) )
                    cm.crewName = value;
            }
            
            else if ( "WEAPON".equalsIgnoreCase( key ) )
                cm.assignJob( value );
            
            else if ( "RACE".equalsIgnoreCase( key ) )
                cm.setStats( GameConfig.parseRace( value ) );

            else if ( "HPOINTS".equalsIgnoreCase( key ) )
                cm.hitPoints = Integer.parseInt( value );
            
            else if ( "SHIELD".equalsIgnoreCase( key ) )
                cm.currentPriority = Integer.parseInt( value );
            
            else if ( "SPAWN_SHIP".equalsIgnoreCase( key ) )
                cm.spawnShip = SectorInfo.parse( value );
            
            else if ( "SPAWN_STATION".equalsIgnoreCase( key ) )
                cm.spawnStation = SectorInfo.parse( value );

            else if ( "MONEY".equalsIgnoreCase( key ) )
                cm.money = Integer.parseInt( value );
            
            else if ( "DIALOGUE".equalsIgnoreCase( key ) )
                cm.dialogue = GameConfig.dialogues.get( value );

            else if ( "REMOTE_DIALOGUE".equalsIgnoreCase( key ) )
                cm.remoteDialogue = GameConfig.dialogues.get( value );

            //AI rule with optional CONDITIONS separated by &&&
            else if ( "AI".equalsIgnoreCase( key ) )
            {
                // Format: AI=<type>;key=value;...CONDITIONS=<check>;key=value&&&<check>;key=value.
                // E.g. "AI=T;a=1;CONDITIONS=C;b=2" gives temps[0] "AI=T;a=1;", which becomes
                // "T;a=1;" and splits into ["T","a=1"]: T picks the rule type and a=1 goes to
                // parseProperties, which skips the type token.
                String[] temps = line.split( "CONDITIONS=" );
                String substring = temps[ 0 ];
                substring = substring.substring( substring.indexOf( "=" ) + 1 );
                String[] split = substring.split( ";" );

                AiType2 aiType = GameConfig.parseAiType( split[ 0 ] );
                AiRule ai = GameConfig.createAi( aiType );
                // Properties are parsed only when at least one token follows the type.
                if ( ai != null && split.length > 1 )
                    ai.parseProperties( split );

                if ( temps.length > 1 )
                {
                    String conditionsString = temps[ 1 ];
                    String[] conditions = conditionsString.split( "&&&" );
                    for ( String condition : conditions )
                    {
                        String[] parts = condition.split( ";" );
                        Check condition2 = GameConfig.createCheck( GameConfig.parseConditionType( parts[ 0 ] ) );
                        // A condition with no properties after its type, or whose type yields no
                        // Check, is dropped.
                        if ( condition2 != null && parts.length > 1 )
                        {
                            condition2.setProperties( parts );
                            ai.addCondition( condition2 );
                        }
                    }
                }

                // The rule is added whether or not any condition was attached.
                cm.addTask( ai );
            }
        }
    }

    //Reads the player ship definition: DataBase/Players/<name>/data.dat
    public static void loadPlayerData( final PlayerShip player )
    {
        if ( !isInFolder( "DataBase/Players", player.crewName ) )
        {
            Logger.getGlobal( ).info( "Invalid player name: " + player.crewName );
            return;
        }
        String dir = "DataBase/Players/" + player.crewName + "/data.dat";
        loadData( player, dir );
        // Flags are read only after the data file has been applied.
        loadPlayerFlags( player );       
    }

    //Reads the player's flags: DataBase/Players/<name>/fl.dat (one flag per line)
    public static void loadPlayerFlags( final PlayerShip player )
    {
        // Checked again because this public method can be called on its own.
        if ( !isInFolder( "DataBase/Players", player.crewName ) )
            return;
        String dir = "DataBase/Players/" + player.crewName + "/fl.dat";
        ArrayList<String> lines = GameConfig.readLines( dir );
        if ( lines.isEmpty( ) )
            return;

        // Existing flags are cleared only when the file has lines, so a missing or empty file
        // keeps the flags in memory.
        player.fightFire( );

        for ( String flag : lines )
            player.addFlag( flag );
    }

    //Whether <folder>/<name> stays inside the database folder
    private static boolean isInFolder( String folder, String name )
    {
        try
        {
            File base = new File( folder ).getCanonicalFile( );
            File dir = new File( base, name ).getCanonicalFile( );
            // Canonical paths resolve ".." and symbolic links, so the real target is compared with
            // the real base.
            return dir.toPath( ).startsWith( base.toPath( ) );
        }
        catch ( IOException e )
        {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }
}
