/*
 * Carries an AI entry's name, and optionally a target string, as a message; only the entry's name
 * is copied, never the entry itself.
 */
package ship;

public class AiEntryMessage
extends Message2 {
    public String name;
    public String target;

    public AiEntryMessage() {
    }

    public AiEntryMessage(AiEntry entry) {
        this.name = entry.name;
    }

    public AiEntryMessage(AiEntry entry, String target) {
        this.name = entry.name;
        this.target = target;
    }
}
