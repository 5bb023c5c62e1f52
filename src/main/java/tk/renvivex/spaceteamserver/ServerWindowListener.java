/*
 * Closing the server window logs the event through GameConfig's logger and then calls
 * GameConfig.shutdown, the same call the console reader makes after /Exit.
 */
package tk.renvivex.spaceteamserver;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ServerWindowListener extends WindowAdapter 
{
    final GameConfig server;
    
    public ServerWindowListener(GameConfig sm)
    {
        super();
        server = sm;
    }

    @Override
    public void windowClosing(WindowEvent e) 
    {
    	GameConfig.logger.info("Server window closed");
        GameConfig.shutdown();
    }
}
