/*
 * Stores a named dialogue's messages keyed by message id, and finds the starting message by
 * looking up the stored start id in that map.
 */
package ship;

import java.util.HashMap;

public class Dialogue {
    
    public String name;
    
    public HashMap<String, TagInfo> messages = new HashMap<>();
    
    public String startMessageId;
    
    public TagInfo getStartMessage() {
        return messages.get(startMessageId);
    }
    
    public TagInfo getMessage(String id) {
        return messages.get(id);
    }
    
    public void addMessage(TagInfo message) {
        // A message whose id is already present replaces the earlier one.
        messages.put(message.id, message);
    }
    
}
