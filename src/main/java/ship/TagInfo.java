/*
 * Models one dialogue message and prepares copies of it for use with a player and an NPC. The copy
 * constructor gives the copy new SourceInfo objects for its replies, and filterReplies removes
 * replies whose checks fail. applyEvents runs the message's events and keeps the variables they
 * return. resolveTexts then expands placeholders in the message and reply texts. [SECTOR] is only
 * replaced when an earlier applyEvents call stored it as a String.
 */
package ship;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;

// A dialogue message with its replies and events.
public class TagInfo {
	
	
	/**
	 * Filled by applyEvents and read by expandPlaceholders; only the "[SECTOR]" key with a String
	 * value is used here.
	 */
	private final HashMap<String, Object> variables = new HashMap<>();
        
        public String id;
	
	public String text;
	
	public boolean randomEvent;

	public List<String> events = new ArrayList<>();
	
	public HashMap<String, SourceInfo> replies = new HashMap<>();
        
        public boolean skippable;
	
	public TagInfo(String id, String text) {
		this.id = id;
		this.text = text;
	}
	
    public TagInfo(TagInfo parent) {
        super();
        this.id = parent.id;
        this.text = parent.text;
        // The events list is shared with the parent rather than duplicated, while each reply is
        // copied.
        this.events = parent.events;
        this.skippable = parent.skippable;
        for (Map.Entry<String, SourceInfo> en: parent.replies.entrySet()) {
        	addReply(new SourceInfo(en.getValue()));
        }
    }
    
    
    public void addReply(SourceInfo reply) {
    	// A duplicate reply id is logged, and the new reply then replaces the old one.
    	if (replies.containsKey(reply.replyId)) {
    		Logger.getGlobal().info("Error! More than 1 reply with id "+reply.replyId+" in dialogue message id "+id+"  with text "+text);
    	}
        replies.put(reply.replyId, reply);
    }
    
    public void filterReplies(PlayerShip player, Npc npc) {
    	Iterator<SourceInfo> it = replies.values().iterator();
    	while (it.hasNext()) {
    		SourceInfo r = it.next();
    		// Removes replies through the iterator, which changes this message's reply map; the
    		// copy constructor gives a copy its own map to filter.
    		if (!r.meetsConditions(player, npc)) {
    			it.remove();
    		}
    	}
    }
    
    
    /**
     * Builds a string for the reply set that does not depend on map order. Each reply becomes its
     * id, ":::", its text and regex suffix, then ";;;", and the entries are sorted before joining.
     * Example: replies b "No" and a "Yes" give "a:::Yes;;;b:::No;;;".
     */
    public String signature() {
    	List<String> resu = new ArrayList<String>();
    	String ge = "";
    	for (SourceInfo re: replies.values()) {
    		resu.add(re.replyId+":::"+re.text+re.flagSuffix()+";;;");
    	}
    	Collections.sort(resu);
    	for (String r: resu) {
    		ge += r;
    	}
    	return ge;
    }

    public SourceInfo getReply(String replyId) {
        return replies.get(replyId);
    }

    public void resolveTexts(PlayerShip player, Npc npc) {
    	// Without both an NPC and a player, the texts are left unchanged.
    	if (npc == null || player == null) {
    		return;
    	}
        // Underscores become spaces after expansion, so "go_home" is shown as "go home".
        text = expandPlaceholders(text,npc, player).replace("_", " ");
        for (SourceInfo re: replies.values()) {
        	re.text = expandPlaceholders(re.text, npc, player).replace("_", " ");
        }
    }
    
    
    
    public String expandPlaceholders(String s, Npc npc, PlayerShip player) {
    	// Resolves placeholders with the NPC, the player, the NPC's current room and the player's
    	// map as context.
    	String resu = GameConfig.resolveText(s, npc, player, npc.getCurrentRoom(), player.map );
    	Object sec = null;
    	if (variables != null) {
    		sec = variables.get("[SECTOR]");
    	}
    	if (resu.contains("[SECTOR]") && sec instanceof String) {
    		resu = resu.replace("[SECTOR]", (String)sec);
    	}
    	return resu;
    }

    // the first character tells whether the event targets the NPC ("1") or the player ("0")
    public void addEvent(String event, boolean player) {
        events.add((player?"1":"0")+event);
    }

    public void applyEvents(PlayerShip player, Npc npc) {
    	// Variables from an earlier call are discarded first, and a later event overwrites keys
    	// set by an earlier one.
    	variables.clear();
        for (String s:events) {
        	// The first character is the target flag and the rest is the event id; an id not found
        	// in GameConfig.events is logged and skipped.
        	BaseEvent e = GameConfig.events.get(s.substring(1));
        	if (e == null) {
        		Logger.getGlobal().info("Error event not found "+s.substring(1));
        		continue;
        	}
        	boolean isPlayer = "1".equalsIgnoreCase(s.substring(0,1));
            Crewman2 m =  isPlayer?npc:player;
            variables.putAll(GameConfig.applyEvent(e, m.map, null, m, npc.pendingText));
        }
    }



	public boolean isAction() {
		return text.startsWith("[ACTION]");
	}
    
}
