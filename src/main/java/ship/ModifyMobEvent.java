/*
 * Applies the configured changes to crewmen that pass the event's filter, then runs the chained
 * events. Targets come from the crew list when it has entries, otherwise from the entities that
 * each ship's sector reports inside that ship. Each changed crewman's sector is merged once into
 * the MODIFIED_LEVELS parameter. setParameter fills the fields from name/value pairs before
 * execute is called.
 */
package ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

public class ModifyMobEvent extends BaseEvent {
  public String giveScrap;
  public String takeScrap;
  public int giveHealth;
  public int takeHealth;
  public int giveOxygen;
  public int takeOxygen;
  public Vector2 position;
  public boolean randomPosition;
  public String weapon;
  public String npcDialogue;
  public String npcRemoteDialogue;
  /**
   * When true, chained events receive only the crewmen this event changed and no ships; otherwise
   * they get the original ships and crew.
   */
  private boolean chainEventsToModified;

  public ModifyMobEvent() {
    type = EventType2.MODIFY_MOB;
  }

  @Override
  public HashMap<String, Object> execute(Sector3 sector, List<Ship2> ships, List<Crewman2> crew, HashMap<String, Object> eventParameters) {
    HashSet<Sector3> modifiedLevels = new HashSet<>();
    List<Crewman2> modifiedCrew = new ArrayList<>();
    // A non-empty crew list takes precedence; ships are consulted only when it is null or empty.
    if (crew != null && !crew.isEmpty()) {
      for (Crewman2 crewman2 : crew) {
        if (this.matches(crewman2.map, null, crewman2)) {
          applyChanges(crewman2, eventParameters);
          modifiedCrew.add(crewman2);
          if (crewman2.map != null) modifiedLevels.add(crewman2.map);
        }
      }
    }
    else if (ships != null && !ships.isEmpty()) {
      // A set, so a crewman returned for more than one ship is changed once.
      HashSet<Crewman2> set = new HashSet<>();
      for (Ship2 ship2 : ships) {
        if (ship2.sector == null) continue;
        set.addAll(ship2.sector.getEntitiesIn(ship2));
      }
      for (Crewman2 crewman2 : set) {
        if (this.matches(crewman2.map, null, crewman2)) {
          applyChanges(crewman2, eventParameters);
          modifiedCrew.add(crewman2);
          if (crewman2.map != null) modifiedLevels.add(crewman2.map);
        }
      }
    }
    for (Sector3 sector2 : modifiedLevels) {
      this.mergeValue(eventParameters, "MODIFIED_LEVELS", sector2);
    }
    // Chained events run only if at least one crewman matched.
    if (!modifiedCrew.isEmpty()) {
      super.execute(sector, chainEventsToModified ? null : ships, chainEventsToModified ? modifiedCrew : crew, eventParameters);
    }
    return eventParameters;
  }

  private void applyChanges(Crewman2 crew, HashMap<String, Object> eventParameters) {
    // Scrap amounts are resolved per crewman, so they can differ between targets; only the net is
    // added, e.g. give 10 and take 3 adds 7 to money.
    int give = resolveInt(giveScrap, crew, null, crew.map, eventParameters);
    int take = resolveInt(takeScrap, crew, null, crew.map, eventParameters);
    crew.money += give - take;
    crew.heal(giveHealth);
    crew.takeDamage(takeHealth);
    crew.oxygen += giveOxygen - takeOxygen;
    // A random position overrides a fixed pos when both are set; a new Vector2 keeps the crewman
    // from sharing the event's instance.
    if (randomPosition) {
      crew.position = GameConfig.randomPosition();
    }
    else if (position != null) {
      crew.position = new tk.renvivex.spaceteamserver.Vector2(position.x, position.y);
    }
    if (weapon != null) {
      crew.assignJob(weapon);
    }
    if (npcDialogue != null) {
      crew.dialogue = GameConfig.dialogues.get(npcDialogue);
    }
    if (npcRemoteDialogue != null) {
      crew.remoteDialogue = GameConfig.dialogues.get(npcRemoteDialogue);
    }
  }

  @Override
  public void setParameter(String name, String value) {
    if (name.equalsIgnoreCase("give_scrap")) {
      giveScrap = value;
    }
    else if (name.equalsIgnoreCase("take_scrap")) {
      takeScrap = value;
    }
    else if (name.equalsIgnoreCase("give_health")) {
      // Numeric fields use Integer.parseInt, so a non-numeric value throws NumberFormatException
      // to the caller.
      giveHealth = Integer.parseInt(value);
    }
    else if (name.equalsIgnoreCase("take_health")) {
      takeHealth = Integer.parseInt(value);
    }
    else if (name.equalsIgnoreCase("give_oxygen")) {
      giveOxygen = Integer.parseInt(value);
    }
    else if (name.equalsIgnoreCase("take_oxygen")) {
      takeOxygen = Integer.parseInt(value);
    }
    else if (name.equalsIgnoreCase("random_pos")) {
      // Only "1" or "true", in any case, enable a flag; any other value clears it.
      randomPosition = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }
    else if (name.equalsIgnoreCase("npc_dialogue")) {
      npcDialogue = value;
    }
    else if (name.equalsIgnoreCase("npc_remote_dialogue")) {
      npcRemoteDialogue = value;
    }
    else if (name.equalsIgnoreCase("pos")) {
      // Expects "x:y", e.g. "3.5:7" gives (3.5, 7.0); any other number of parts leaves position
      // unchanged.
      String[] coords = value.split(":");
      if (coords.length == 2) {
        position = new tk.renvivex.spaceteamserver.Vector2(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
      }
    }
    else if (name.equalsIgnoreCase("chain_events_to_modified")) {
      chainEventsToModified = "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }
    else if (name.equalsIgnoreCase("weapon")) {
      weapon = value;
    }
    else super.setParameter(name, value);
  }
}
