/*
 * Represents a dialogue reply: its id, the id of the message it leads to, its text, an optional
 * regex, and checks that must all pass or of which any one may pass. The copy constructor gives
 * the copy its own condition list, holding the same check objects as the original.
 */
package ship;

import java.util.ArrayList;
import java.util.List;

public class SourceInfo {
	
	public String replyId;
	
	public String nextId;
	
	public String text;
	
	public List<Check> conditions = new ArrayList<>();
        
        public boolean anyCondition;
        
        public String regex = "";
				
	public SourceInfo(String id, String nextId, String text) {
		super();
		this.replyId = id;
		this.nextId = nextId;
		this.text = text;
	}
    
        
        public SourceInfo(SourceInfo parent) {
            this(parent.replyId, parent.nextId, parent.text);
            conditions.addAll(parent.conditions);
            anyCondition = parent.anyCondition;
            regex = parent.regex;
        }

        public void addCondition(Check cond) {
            conditions.add(cond);
        }

    /**
     * With anyCondition false every check must pass; with it true one passing check is enough. An
     * empty list gives true in all-mode and false in any-mode. Example: in any-mode, checks [fail,
     * pass] return true at the second check.
     */
    public boolean meetsConditions(Sector3 map, Ship2 ship, Crewman2 player) {
        for (Check cond: conditions) {
            boolean result = true;
            if (!cond.test(map, ship, player)) {
                result = false;
            }
            if (!result && !anyCondition) {
                return false;
            }
            if (result && anyCondition) {
                return true;
            }
        }
        
        return !anyCondition;
    }
    
    public boolean meetsConditions(PlayerShip player, Npc npc) {
        for (Check cond: conditions) {
            boolean result = true;
            // Each check runs against the player or the npc, chosen by its usePlayer flag, with
            // that crewman's map and no ship.
            Crewman2 m = cond.usePlayer?player:npc;
            if (!cond.test(m.map, null, m)) {
                result = false;
            }
            if (!result && !anyCondition) {
                return false;
            }
            if (result && anyCondition) {
                return true;
            }
        }
        
        return !anyCondition;
    }    

	public boolean isSkip() {
		return text.startsWith("[SKIP]");
	}

	public boolean isAction() {
		return text.startsWith("[ACTION]");
	}

	public boolean isInput() {
		return text.startsWith("[INPUT]");
	}
        
        public String flagSuffix() {
            // Example: regex "[0-9]+" gives the suffix ":::[0-9]+"; the default empty regex gives
            // no suffix.
            return (regex.isEmpty()?"":":::"+regex);
        }
    
    
}
