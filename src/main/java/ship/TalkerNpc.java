package ship;

import java.util.ArrayList;
import java.util.Random;
import tk.renvivex.spaceteamserver.DataFiles;

/**
 * Every timerTicks, sends the configured messages, either as a ship communique or as crew chat.
 */
public class TalkerNpc extends NpcBehavior {
    // Separator between messages in the MES parameter
    private static final String messageSeparator = "@@@";

    // Timer, in ticks, for scheduled speech
    private int timerTicks = 60 * DataFiles.ticksPerSecond;

    // Count of ticks since the last speech
    private int tickCount = 0;

    // indicates that a single random message is sent each time
    private boolean randomOrder;

    // indicates that messages will be sent to ship console
    private boolean shipMode;

    // Messages to be sent
    private ArrayList<String> messages =
            new ArrayList<String>();

    public TalkerNpc() {
        super();
        aiType = AiType.NPC_TALKER;
    }

    @Override
    public boolean isSatisfied() {
        if (ship == null || ship.world == null || ship.dying) {
            return false; // do nothing for bad states
        }
        // The counter waits timerTicks calls and sends on the next one, so the period is
        // timerTicks + 1 calls.
        if (tickCount < timerTicks) {
            tickCount += 1;
            return false; // wait for timer threshold
        }
        tickCount = 0;

        // Send message
        sendMessages();

        // Always false, so this behaviour never takes the tick from other AIs.
        return false;
    }

    private void sendMessages() {
        // If there is more than one message to send now,
        // then the random option could be in play
        if (randomOrder && messages.size() > 1) {
            sendMessage(messages.get(new Random().nextInt(messages.size())));
        } else {
            for (String msg : messages) {
                sendMessage(msg);
            }
        }
    }

    private void sendMessage(String msg) {
        if (shipMode) {
            // Send this message as a ship communique -- if there is a ship!
			if (ship.tile == null || ship.tile.getShip() == null) {
				return;
			}
			
            DataFiles.shipMode(ship.world, ship.tile.getShip(), ship.name, msg);
        } else {
            DataFiles.crewMode(ship.world, ship.name, msg);
        }
    }
    
    @Override
    public void copyInto(NpcBehavior copy) {
        // Messages are appended, so any already in the copy remain.
        super.copyInto(copy);
        ((TalkerNpc)copy).messages.addAll(messages);
        ((TalkerNpc)copy).timerTicks = timerTicks;
        ((TalkerNpc)copy).randomOrder = randomOrder;
        ((TalkerNpc)copy).shipMode = shipMode;
    }

    @Override
    public String serialize() {
        // Every message is followed by the separator. setParameter skips the empty trailing piece,
        // so the output reads back.
        return super.serialize() +
                "MES=" + getMessagesString() +
                ";TIMER=" + getTimer() + ";" +
                "SHIP=" + getShipFlag() + ";" +
                "RAND=" + getRandomFlag() + ";";
    }
    
    private int getRandomFlag() {
        return randomOrder ? 1 : 0;
    }
    
    private int getShipFlag() {
        return shipMode ? 1 : 0;
    }

    private int getTimer() {
        // Integer division. Values set through TIMER are whole seconds, so they come back exactly.
        return timerTicks / DataFiles.ticksPerSecond;
    }

    private String getMessagesString() {
		String result = "";
        for (String msg : messages) {
            result += msg + messageSeparator;
        }
        return result;
    }
    
    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("MES")) {
            for (String s : value.split(messageSeparator)) {
                if (!s.trim().isEmpty()) {
                    // Whitespace-only pieces are skipped. Kept messages are not trimmed.
                    addMessage(s);
                }
            }
        } else if (name.equalsIgnoreCase("TIMER")) {
            // TIMER is given in seconds. Non-numeric text throws NumberFormatException.
            this.timerTicks = Integer.parseInt(value) * DataFiles.ticksPerSecond;
        } else if (name.equalsIgnoreCase("RAND")) {
            // Only "1" turns the option on, and any other value turns it off.
            this.randomOrder = "1".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("SHIP")) {
            this.shipMode = "1".equalsIgnoreCase(value);
        }
        else {
            super.setParameter(name, value);
        }
    }

    private void addMessage(String s) {
        if (messages == null) {
            messages = new ArrayList<String>();
        }
        messages.add(s);
    }
    
    @Override
    public void finish() {
        // No cleanup needed.
    }
}
