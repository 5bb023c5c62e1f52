/*
 * Makes an NPC send chat messages on a tick timer. canRun pauses while aiEnabled is set and
 * otherwise counts up to interval. It then sends every message or, with randomMessage and more
 * than one message, a single random one. It always returns false, so it never takes the NPC's
 * turn. With shipChat, messages go to the ship under the owner and are skipped when the owner is
 * on no ship; otherwise the map-level sendChat is used. Messages travel in one MES value joined by
 * @@@.
 */
package ship;

import java.util.ArrayList;
import java.util.Random;
import tk.renvivex.spaceteamserver.GameConfig;

public class TalkerNpc2 extends AiRule {
    private ArrayList<String> messages = new ArrayList<>();
    /**
     * Ticks between rounds. TIMER sets it in whole seconds.
     */
    private int interval = 60 * GameConfig.ticksPerSecond;
    private int elapsed;
    private boolean randomMessage;
    private boolean shipChat;
    private static final String MESSAGE_SEPARATOR = "@@@";

    public TalkerNpc2() {
        aiType = AiType2.NPC_TALKER;
    }

    @Override
    public boolean canRun() {
        if (owner == null || owner.map == null || owner.aiEnabled) {
            return false;
        }

        // As with the event timer, a round is sent on the call after elapsed reaches interval, so
        // the period is interval + 1 calls.
        if (elapsed < interval) {
            elapsed++;
        } else {
            elapsed = 0;
            fireMessages();
        }

        return false;
    }

    private void fireMessages() {
        if (randomMessage && messages.size() > 1) {
            String msg = messages.get(new Random().nextInt(messages.size()));
            sendMessage(msg);
        } else {
            for (String msg : messages) {
                sendMessage(msg);
            }
        }
    }

    private void sendMessage(String msg) {
        if (shipChat) {
            if (owner.currentTile == null || owner.currentTile.getOwner() == null) {
                return;
            }
            GameConfig.sendChat(owner.map, owner.currentTile.getOwner(), owner.crewName, msg);
        } else {
            GameConfig.sendChat(owner.map, owner.crewName, msg);
        }
    }

    @Override
    public void copyTo(AiRule ai) {
        super.copyTo(ai);
        ((TalkerNpc2)ai).messages.addAll(messages);
        ((TalkerNpc2)ai).interval = interval;
        ((TalkerNpc2)ai).randomMessage = randomMessage;
        ((TalkerNpc2)ai).shipChat = shipChat;
    }

    @Override
    public String serialize() {
        // Each message is followed by the separator, so MES ends with @@@. On parsing, split drops
        // that trailing empty piece and the list reads back the same.
        return super.serialize() + "MES=" + messagesText() + ";" +
                "TIMER=" + intervalSeconds() + ";" +
                "SHIP=" + shipFlag() + ";" +
                "RAND=" + randomFlag() + ";";
    }

    private int randomFlag() {
        return randomMessage ? 1 : 0;
    }

    private int shipFlag() {
        return shipChat ? 1 : 0;
    }

    private int intervalSeconds() {
        return interval / GameConfig.ticksPerSecond;
    }

    private String messagesText() {
        String log = "";
        for (String msg : messages) {
            log += msg + MESSAGE_SEPARATOR;
        }
        return log;
    }

    @Override
    public void setParameter(String name, String value) {
        if (name.equalsIgnoreCase("MES")) {
            // split takes a regular expression, and @ is not special in one, so @@@ matches
            // literally. Blank pieces, including a leading empty one, are discarded.
            String[] msgs = value.split(MESSAGE_SEPARATOR);

            for (String msg : msgs) {
                if (!msg.trim().isEmpty()) {
                    addMessage(msg);
                }
            }
        } else if (name.equalsIgnoreCase("TIMER")) {
            // Integer.parseInt throws NumberFormatException on a value that is not a whole number.
            interval = GameConfig.ticksPerSecond * Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("RAND")) {
            randomMessage = "1".equalsIgnoreCase(value);
        } else if (name.equalsIgnoreCase("SHIP")) {
            shipChat = "1".equalsIgnoreCase(value);
        } else {
            super.setParameter(name, value);
        }
    }

    private void addMessage(String text) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(text);
    }

    @Override
    public void finish() {

    }
}
