/*
 * Message-carrying sector event whose own execute only repeats the inherited execute a drawn
 * number of times when its conditions hold; the message lists, level and chance are just stored
 * from parameters here.
 */
package ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tk.renvivex.spaceteamserver.DataFiles;

public class MessageEvent extends ScriptEvent {

  /** Messages set by the "trigger_message" parameter. **/
  public ArrayList<String> triggerMessages = new ArrayList<String>();
  /** Messages set by the "broadcast_message" parameter. **/
  public ArrayList<String> broadcastMessages = new ArrayList<String>();

  public int level; 
  /** Chance, defaults to 100 **/
  public int chance = 100; 

  public MessageEvent() {
    super();
    this.type = EventType.SECTOR_EVENT;
  }

  /**
   * Recreates the list if the public field was set to null. Each repeated trigger_message key
   * appends rather than replaces.
   */
  public void addTriggerMessage(String msg) {
    if (this.triggerMessages == null) {
      this.triggerMessages = new ArrayList<String>();
    }
    this.triggerMessages.add(msg);
  }

  public void addBroadcastMessage(String msg) {
    if (this.broadcastMessages == null) {
      this.broadcastMessages = new ArrayList<String>();
    }
    this.broadcastMessages.add(msg);
  }

  @Override
  public HashMap<String, Object> execute(Sector sector, List<Ship> ships, 
        List<Crewman> crew, HashMap<String, Object> params) {

    if (this.conditionsMet(sector, ships, crew)) {
      int ttimes = DataFiles.randomRange(this.minEventQty, this.maxEventQty);
      for (int i = 0; i < ttimes; i++) {
        super.execute(sector, ships, crew, params); 
      }
    }
    return params;
  }

  @Override
  public void setParameter(String k, String v) {
    // level and chance go through Integer.parseInt, so a non-numeric value throws; chance stays
    // 100 when never given.
    if (k.equalsIgnoreCase("trigger_message")) {
      this.addTriggerMessage(v);
    } else if (k.equalsIgnoreCase("broadcast_message")) {
      this.addBroadcastMessage(v);
    } else if (k.equalsIgnoreCase("level")) {
      level = Integer.parseInt(v);
    } else if (k.equalsIgnoreCase("chance")) {
      chance = Integer.parseInt(v);
    } else {
      super.setParameter(k, v);
    }
  }
}
