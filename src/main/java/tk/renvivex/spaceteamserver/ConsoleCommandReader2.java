/*
 * Reads operator commands from the system console in a loop and dispatches each one to static
 * DataFiles operations such as save, ban, mute, kick, reset and logging toggles. Lines that match
 * no command and don't start with "/" are broadcast as chat from SERVER. Typing /exit in any case
 * ends the loop, and the server is then shut down.
 */
package tk.renvivex.spaceteamserver;

import java.io.Console;
import java.util.logging.Logger;

public class ConsoleCommandReader2 implements Runnable {
    DataFiles server;
    public ConsoleCommandReader2(DataFiles server) {
        this.server = server;
    }
    
    @Override
    public void run() {
        String input = "";
        Console c = System.console();
        // The exit test runs before each read, so the "/exit" line itself still passes once
        // through the chain below before the loop stops.
        while (!"/Exit".equalsIgnoreCase(input)) {
            input = c.readLine();
            // A null read, such as at end of input, becomes "" so the comparisons below don't
            // dereference null.
            if (input == null) input = "";
            if ("/help".equalsIgnoreCase(input))
                DataFiles.printHelp();
            else if ("/save".equalsIgnoreCase(input))
                DataFiles.save();
            else if ("/online".equalsIgnoreCase(input))
                Logger.getGlobal().info("ONLINE: " + DataFiles.getOnlineNames(true));
            else if (input.toUpperCase().startsWith("/BAN") && !input.toUpperCase().startsWith("/BANIP")) {
                // The text after the command word is trimmed, and an empty name does nothing; the
                // branches below follow the same pattern.
                String pl = input.substring("/BAN".length()).trim();
                if (!pl.isEmpty()) DataFiles.banPlayer(pl);
            } else if (input.toUpperCase().startsWith("/UNBAN") && !input.toUpperCase().startsWith("/UNBANIP")) {
                String pl = input.substring("/UNBAN".length()).trim();
                if (!pl.isEmpty()) DataFiles.unbanPlayer(pl);
            } else if (input.toUpperCase().startsWith("/BANIP")) {
                String pl = input.substring("/BANIP".length()).trim();
                if (!pl.isEmpty()) DataFiles.banIp(pl);
            } else if (input.toUpperCase().startsWith("/UNBANIP")) {
                String pl = input.substring("/UNBANIP".length()).trim();
                if (!pl.isEmpty()) DataFiles.unbanIp(pl);
            } else if (input.toUpperCase().startsWith("/MUTE")) {
                String pl = input.substring("/MUTE".length()).trim();
                if (!pl.isEmpty()) DataFiles.mutePlayer(pl);
            } else if (input.toUpperCase().startsWith("/UNMUTE")) {
                String pl = input.substring("/UNMUTE".length()).trim();
                if (!pl.isEmpty()) DataFiles.unmutePlayer(pl);
            } else if (input.toUpperCase().startsWith("/KICK")) {
                String pl = input.substring("/KICK".length()).trim();
                if (!pl.isEmpty()) DataFiles.kickPlayer(pl);
            } else if (input.toUpperCase().startsWith("/EXECUTE")) {
                 String cmd = input.substring("/EXECUTE".length()).trim();
                 if (!cmd.isEmpty()) DataFiles.executeCommand(cmd);
            } else if ("/reset".equalsIgnoreCase(input)) {
                // With a reset already pending, /reset runs the full reset; otherwise it runs the
                // soft reset.
                if (DataFiles.pendingReset)
                    DataFiles.resetServer(true);
                else
                    DataFiles.softReset();
            } else if ("/extlogs".equalsIgnoreCase(input)) {
                // Toggles by writing the opposite of the current setting, 0 or 1, into the
                // SHOW_LOGS parameter.
                DataFiles.setParameter("SHOW_LOGS", DataFiles.isExtendedLogging() ? 0 : 1);
                Logger.getGlobal().info("Extended logging is set to " + DataFiles.isExtendedLogging());
            } else if ("/testmode".equalsIgnoreCase(input)) {
                DataFiles.testMode = !DataFiles.testMode;
                Logger.getGlobal().info("Test mode is set to " + DataFiles.testMode);
            } else if (!DataFiles.handleCommand(input) && !input.startsWith("/"))
                DataFiles.sendMessage("SERVER", input);
        }
        // Runs once the loop has seen /exit.
        DataFiles.shutdown();
    }
}
