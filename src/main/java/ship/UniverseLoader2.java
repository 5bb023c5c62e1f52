/*
 * Loads one universe sector from text files in a directory named after its coordinates: ships,
 * players, NPCs, debris and jump trails, in that order, handing what each builds to the Sector3.
 * Every loader works the same way. It returns if its file is absent, reads the file line by line,
 * trims each line, skips lines starting with "--" and parses fields separated by ';'. IOExceptions
 * are logged to the global Logger and the readers are closed in finally, but number-parsing and
 * index errors are not caught and leave the method. All methods are static and keep no state
 * between calls.
 */
package ship;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.ModelManager;
import tk.renvivex.spaceteamserver.Vector2;

public class UniverseLoader2
{
  public UniverseLoader2()
  {
  }


  /**
   * Builds the directory from the coordinates, so sector (2, 5) reads from DataBase/Universe/X2Y5,
   * and then calls the loaders in a fixed order.
   */
  public static void loadSector(ModelManager models, Sector3 sector, int sectorX, int sectorY)
  {
    String directory = "DataBase/Universe/X" + sectorX + "Y" + sectorY;
    loadShips(sector, directory);
    loadPlayers(models, sector, directory);
    loadNpcs(models, sector, directory);
    loadDebris(models, sector, directory);
    loadTrails(models, sector, directory);
  }


  /**
   * Reads players.dat, where each line has the form "x;y;rest". The rest is handed unchanged to
   * the PlayerShip constructor, and the ship gets its saved data from DataLoader2 before it joins
   * the sector.
   */
  public static void loadPlayers(ModelManager models, Sector3 sector, String directory)
  {
    String filename = directory + "/players.dat";
    File file = new File(filename);
    // A missing file just means the sector has no players, and nothing is logged.
    if (file.exists() == false)
    {
      return;
    }
    
    InputStreamReader reader = null;
    BufferedReader bufferedReader = null;
    
    try
    {
      // No charset is given, so the file is decoded with the platform default encoding.
      reader = new InputStreamReader(new FileInputStream(filename));
      bufferedReader = new BufferedReader(reader);
    
      String line = bufferedReader.readLine();
      
      // This scratch vector is reused for every line; each player gets its own new Vector2 below,
      // so no entity ever holds the scratch object.
      Vector2 position = new Vector2();
      Vector2 lastPosition = null;
      
      while (line != null)
      {
        line = line.trim();
        
        // Because the line is trimmed first, indented "--" lines are skipped too. A blank line is
        // not skipped, and its missing ';' makes substring throw StringIndexOutOfBoundsException,
        // which is not caught here.
        if (line.startsWith("--") == false)
        {
          String block = line; 
          int index = block.indexOf(";");
          
          // For example, "12.5;-3;abc" gives x 12.5, y -3 and block "abc". Everything after the
          // second ';' stays in block, including any further semicolons.
          position.x = Double.parseDouble(block.substring(0, index));
          block = block.substring(index + 1);
          index = block.indexOf(";");
          
          position.y = Double.parseDouble(block.substring(0, index));
          block = block.substring(index + 1);
          
          PlayerShip player = new PlayerShip(models, sector, block, null);
          player.position = new Vector2(position.x, position.y);
          // The data is loaded before addPlayer, so the sector receives a ship that already holds
          // its saved data.
          DataLoader2.loadPlayerData(player);
          
          sector.addPlayer(player);
        }
                
        line = bufferedReader.readLine();  
      }
    }
    catch (IOException e) 
    {
      // Only I/O errors reach this handler; NumberFormatException and index errors go to the
      // caller after finally runs.
      Logger.getGlobal().info(e.getMessage());
    }
    finally
    {
      if (bufferedReader != null)
      {
        try 
        {
          // Closing the BufferedReader also closes the reader and file stream it wraps, so the
          // second close below runs on a reader that is already closed.
          bufferedReader.close();
        }
        catch (IOException e) 
        {
          Logger.getGlobal().info(e.getMessage());
        }         
      }

      if (reader != null)
      {
        try 
        {
          reader.close();         
        }
        catch (IOException e) 
        {
          Logger.getGlobal().info(e.getMessage());
        }         
      }      
    }
  }


  /**
   * Reads npcs.dat in the same format as players.dat. Each Npc is filled by DataLoader2 and then
   * added through addMob.
   */
  public static void loadNpcs(ModelManager models, Sector3 sector, String directory)
  {
    String filename = directory + "/npcs.dat";
    File file = new File(filename);
    if (file.exists() == false)
    {
      return;
    }
    
    InputStreamReader reader = null;
    BufferedReader bufferedReader = null;
    
    try
    {
      reader = new InputStreamReader(new FileInputStream(filename));
      bufferedReader = new BufferedReader(reader);
    
      String line = bufferedReader.readLine();
      
      Vector2 position = new Vector2();
      Vector2 lastPosition = null;
      
      while (line != null)
      {
        line = line.trim();
        
        if (line.startsWith("--") == false)
        {
          String block = line; 
          int index = block.indexOf(";");
          
          position.x = Double.parseDouble(block.substring(0, index));
          block = block.substring(index + 1);
          index = block.indexOf(";");
          
          position.y = Double.parseDouble(block.substring(0, index));
          block = block.substring(index + 1);
          
          // Unlike the player loader, block is trimmed here, so the line "1;2; guard " passes
          // "guard".
          Npc crewman = new Npc(models, sector, block.trim(), null);
          crewman.position = new Vector2(position.x, position.y);
          DataLoader2.loadNpcData(crewman);
          
          sector.addMob(crewman);
        }
                
        line = bufferedReader.readLine();  
      }
    }
    catch (IOException e) 
    {
      Logger.getGlobal().info(e.getMessage());
    }
    finally
    {
      if (bufferedReader != null)
      {
        try 
        {
          bufferedReader.close();
        }
        catch (IOException e) 
        {
          Logger.getGlobal().info(e.getMessage());
        }         
      }

      if (reader != null)
      {
        try 
        {
          reader.close();         
        }
        catch (IOException e) 
        {
          Logger.getGlobal().info(e.getMessage());
        }         
      }      
    }
  }
  

  /**
   * Reads debris.dat, one piece per line; the fields are split on ';' and handed as an array to
   * Player2.load.
   */
  public static void loadDebris(ModelManager models, Sector3 sector, String directory)
  {
    String filename = directory + "/debris.dat";
    File file = new File(filename);
    if (file.exists() == false)
    {
      return;
    } 

    InputStreamReader reader = null;
    BufferedReader bufferedReader = null;
    
    try
    {
      reader = new InputStreamReader(new FileInputStream(filename));
      bufferedReader = new BufferedReader(reader);
    
      String line = bufferedReader.readLine();
      
      Player2 debris = null;
      
      while (line != null)
      {
        line = line.trim();
        
        if (line.startsWith("--") == false)
        {
          // split drops trailing empty strings, so "a;b;;" yields two fields. Lines with fewer
          // than nine fields are skipped and are logged only in debug mode.
          String[] array = line.split(";");
          
          if (array.length < 9)
          {
            if (GameConfig.isDebug() == true)
            {
              Logger.getGlobal().info("Unable to load debris piece in level " + directory);
            }
          }
          else
          {
            // A new object is made for each line, so every piece added is distinct even though the
            // variable outlives the loop body.
            debris = new Player2();
            debris.load(array);
            sector.addDebris(debris);
          }
        }
                
        line = bufferedReader.readLine();  
      }
    }
    catch (IOException e) 
    {
      Logger.getGlobal().info(e.getMessage());
    }
    finally
    {
      if (bufferedReader != null)
      {
        try 
        {
          bufferedReader.close();
        }
        catch (IOException e) 
        {
          Logger.getGlobal().info(e.getMessage());
        }         
      }

      if (reader != null)
      {
        try 
        {
          reader.close();         
        }
        catch (IOException e) 
        {
          Logger.getGlobal().info(e.getMessage());
        }         
      }      
    }
  }
  

  /**
   * Reads trails.dat the same way as debris.dat, but each line needs at least eight fields and
   * becomes a UnitSnapshot added with addTrail.
   */
  public static void loadTrails(ModelManager models, Sector3 sector, String directory)
  {
    String filename = directory + "/trails.dat";
    File file = new File(filename);
    if (file.exists() == false)
    {
      return;
    } 

    InputStreamReader reader = null;
    BufferedReader bufferedReader = null;
    
    try
    {
      reader = new InputStreamReader(new FileInputStream(filename));
      bufferedReader = new BufferedReader(reader);
    
      String line = bufferedReader.readLine();
      
      UnitSnapshot disturbance = null;
      
      while (line != null)
      {
        line = line.trim();
        
        if (line.startsWith("--") == false)
        {
          String[] array = line.split(";");
          
          // A short line is skipped instead of stopping the whole file, and the message appears
          // only when GameConfig reports debug mode.
          if (array.length < 8)
          {
            if (GameConfig.isDebug() == true)
            {
              Logger.getGlobal().info("Unable to load jump trail in level " + directory);  
            }
          }
          else
          {
            disturbance = new UnitSnapshot();
            disturbance.load(array);
            
            sector.addTrail(disturbance);
          }
        }
                
        line = bufferedReader.readLine();  
      }
    }
    catch (IOException e) 
    {
      Logger.getGlobal().info(e.getMessage());
    }
    finally
    {
      if (bufferedReader != null)
      {
        try 
        {
          bufferedReader.close();
        }
        catch (IOException e) 
        {
          Logger.getGlobal().info(e.getMessage());
        }         
      }

      if (reader != null)
      {
        try 
        {
          reader.close();         
        }
        catch (IOException e) 
        {
          Logger.getGlobal().info(e.getMessage());
        }         
      }      
    }
  }
  

  /**
   * Reads ships.dat lines of the form "x;y;name", loads the named ship through ShipLoader2 and
   * places it in the sector; this loader takes no ModelManager.
   */
  public static void loadShips(Sector3 sector, String directory)
  {
    String filename = directory + "/ships.dat";
    File file = new File(filename);
    if (file.exists() == false)
    {
      return;
    }
    
    InputStreamReader reader = null;
    BufferedReader bufferedReader = null;
    
    try
    {
      reader = new InputStreamReader(new FileInputStream(filename));
      bufferedReader = new BufferedReader(reader);
    
      String line = bufferedReader.readLine();
      
      Vector2 position = new Vector2();
      Ship2 model = null;
      
      while (line != null)
      {
        line = line.trim();
        
        if (line.startsWith("--") == false)
        {
          // A line with fewer than three fields throws ArrayIndexOutOfBoundsException, which is
          // not caught here.
          String[] args = line.split(";");
          
          // The stored coordinates are shifted by +1 in x and -1 in y, so "10;20;scout" places the
          // ship at (11, 19).
          position.x = Double.parseDouble(args[0]) + 1;
          position.y = Double.parseDouble(args[1]) - 1;
          
          // When the loader returns null, the line is skipped without any log entry.
          model = ShipLoader2.loadShipByName(args[2]);
          
          if (model != null)
          {
            // The same position object is passed for every ship and is overwritten when the next
            // line is read.
            sector.addShip(model, position);
          }
        }
                
        line = bufferedReader.readLine();  
      }
    }
    catch (IOException e) 
    {
      Logger.getGlobal().info(e.getMessage());
    }
    finally
    {
      if (bufferedReader != null)
      {
        try 
        {
          bufferedReader.close();
        }
        catch (IOException e) 
        {
          Logger.getGlobal().info(e.getMessage());
        }         
      }

      if (reader != null)
      {
        try 
        {
          reader.close();         
        }
        catch (IOException e) 
        {
          Logger.getGlobal().info(e.getMessage());
        }         
      }      
    }
  }
}
