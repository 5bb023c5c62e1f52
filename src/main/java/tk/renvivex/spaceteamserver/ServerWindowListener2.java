/*
 * When the server window is asked to close, logs it and shuts the server down through the static
 * DataFiles.shutdown, the same call the console's /exit leads to.
 */
package tk.renvivex.spaceteamserver;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ServerWindowListener2 extends WindowAdapter {

    final DataFiles server;

    public ServerWindowListener2 (DataFiles server) {
        super();
        this.server = server;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        DataFiles.logger.info("Server window closed");
        DataFiles.shutdown();
    }
}
