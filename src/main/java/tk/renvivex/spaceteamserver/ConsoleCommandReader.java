/*
 * Runs a blocking loop on the system console that reads operator lines and sends each one to
 * static GameConfig actions. The loop stops once a line equal to "/Exit" in any case has been
 * handled, and the server is then shut down. Named commands match in any case, either as whole
 * lines or as prefixes. A prefix command's argument is the trimmed rest of the line, and the
 * command is skipped when that argument is empty. Lines that no branch claims are offered to
 * GameConfig.handleCommand, and text that handleCommand rejects and that does not start with "/"
 * is broadcast as a chat message from SERVER.
 */
package tk.renvivex.spaceteamserver;

import java.io.Console;
import java.util.logging.Logger;

public class ConsoleCommandReader implements Runnable
{
    GameConfig server;
    
    public ConsoleCommandReader(GameConfig sm)
    {
        server = sm;
    }
    
    @Override
    public void run()
    {
        Console cons = System.console();
        String line = "";
        // The check runs before each read, so the /Exit line itself still passes through the chain
        // below. No named branch claims it, so it reaches handleCommand before the loop ends.
        while(!"/Exit".equalsIgnoreCase(line))
        {
            line = cons.readLine();
            // End of input gives null, which is treated as an empty line. It fails every named
            // command and falls through to the last branch.
            if(line == null)
               line = "";

            if("/help".equalsIgnoreCase(line))
                GameConfig.printHelp();
            else
            if("/save".equalsIgnoreCase(line))
                GameConfig.saveWorld();
            else
            if("/online".equalsIgnoreCase(line))
                Logger.getGlobal().info("ONLINE: " + GameConfig.listOnline(true));
            else
            if(line.toUpperCase().startsWith("/BAN") && !line.toUpperCase().startsWith("/BANIP"))
            {
                // /BANIP lines are excluded above so that their own branch further down handles
                // them. Example: "/ban Bob " bans "Bob".
                String statement = line.substring("/BAN".length()).trim();
                if(!statement.isEmpty())
                    GameConfig.banPlayer(statement);
            }
            else
            if(line.toUpperCase().startsWith("/UNBAN") && !line.toUpperCase().startsWith("/UNBANIP"))
            {
                // /UNBANIP lines are excluded above for the same reason, leaving them to their own
                // branch.
                String statement = line.substring("/UNBAN".length()).trim();
                if(!statement.isEmpty())
                    GameConfig.unbanPlayer(statement);
            }
            else
            if(line.toUpperCase().startsWith("/BANIP"))
            {
                // This branch is reached only for /BANIP lines, because the /BAN branch above
                // refused them.
                String statement = line.substring("/BANIP".length()).trim();
                if(!statement.isEmpty())
                    GameConfig.banIp(statement);
            }
            else
            if(line.toUpperCase().startsWith("/UNBANIP"))
            {
                String statement = line.substring("/UNBANIP".length()).trim();
                if(!statement.isEmpty())
                    GameConfig.unbanIp(statement);
            }
            else
            if(line.toUpperCase().startsWith("/MUTE"))
            {
                // "/UNMUTE" does not start with "/MUTE", so this branch never captures unmute
                // lines.
                String statement = line.substring("/MUTE".length()).trim();
                if(!statement.isEmpty())
                    GameConfig.mutePlayer(statement);
            }
            else
            if(line.toUpperCase().startsWith("/UNMUTE"))
            {
                String statement = line.substring("/UNMUTE".length()).trim();
                if(!statement.isEmpty())
                    GameConfig.unmutePlayer(statement);
            }
            else
            if(line.toUpperCase().startsWith("/KICK"))
            {
                String statement = line.substring("/KICK".length()).trim();
                if(!statement.isEmpty())
                    GameConfig.kickPlayer(statement);
            }
            else            
            if(line.toUpperCase().startsWith("/EXECUTE"))
            {
                // Everything after the prefix is passed as one string to executeCommand.
                String statement = line.substring("/EXECUTE".length()).trim();
                if(!statement.isEmpty())
                    GameConfig.executeCommand(statement);
            }
            else            
            if("/reset".equalsIgnoreCase(line))
            {
                // A game in progress is ended with endGame(true); otherwise the game is reset
                // directly.
                if(server.gameRunning)
                    GameConfig.endGame(true);
                else
                    GameConfig.resetGame();
            }
            else
            if("/extlogs".equalsIgnoreCase(line))
            {
                // Flips SHOW_LOGS to 0 or 1 based on the current isLogging value. The log line
                // below reads isLogging again after the change.
                GameConfig.setSetting("SHOW_LOGS", GameConfig.isLogging() ? 0 : 1);
                Logger.getGlobal().info("Extended logging is set to " + GameConfig.isLogging());
            }
            else
            if("/testmode".equalsIgnoreCase(line))
            {
                GameConfig.testMode = !GameConfig.testMode;
                Logger.getGlobal().info("Test mode is set to " + GameConfig.testMode);
            }
            else
    		if (!GameConfig.handleCommand(line) && !line.startsWith("/"))
                    GameConfig.sendMessage("SERVER", line);
        }
        // Reached only after the /Exit line has gone through the chain above.
        GameConfig.shutdown();
    }
}
