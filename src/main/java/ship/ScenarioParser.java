/*
 * SAX handler that turns a scenario XML file into events registered with GameConfig. For each
 * opening element (event, ship, ship AI, randomizer, random systems, NPC, NPC AI, debris, debris
 * item, condition), startElement puts a new builder in that kind's slot field and applies all of
 * its attributes. A matching *_param element adds its attributes to whatever that slot already
 * holds. endElement attaches the finished builder to its enclosing one and clears the slot; only a
 * closing event registers anything with GameConfig. A child is attached only if its parent's slot
 * is still filled when the child closes.
 */
package ship;

import java.io.File;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.ModelBase;

public class ScenarioParser extends DefaultHandler {

	/**
	 * There is one slot per element kind. Each slot holds the object being built between its start
	 * and end tags.
	 */
	private BaseEvent currentEvent;
	private ShipTemplate currentShip;
	private NpcTemplate currentNpc;
	private DebrisEvent currentDebris;
	private ConditionalOrder currentShipAi;
	private RandomShipSpawner currentRandomizer;
	private RandomSystems currentRandomSystems;
	private AiRule currentNpcAi;
	private ModelBase currentDebrisSystem;
	private Check currentCondition;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The event tag's type attribute selects the concrete event. An unknown type clears the
		// slot, so every following param and child is dropped until the next event tag. The
		// attribute loop also runs for the opening tag, so type itself reaches setParameter.
		if (qName.equalsIgnoreCase("event") || qName.equalsIgnoreCase("event_param")) {
			if (qName.equalsIgnoreCase("event")) {
				EventType2 type = GameConfig.parseEventType(attributes.getValue("type"));
				if (type == null)
					clearEvent();
				else
					currentEvent = GameConfig.createEvent(type);
			}
			if (currentEvent != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					currentEvent.setParameter(attributes.getLocalName(i), attributes.getValue(i));
				}
			}
		} else if (qName.equalsIgnoreCase("add_ship") || qName.equalsIgnoreCase("ship_param")) {
			// Every add_ship starts a fresh template and replaces any that was never closed.
			if (qName.equalsIgnoreCase("add_ship")) {
				currentShip = new ShipTemplate();
			}
			if (currentShip != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					currentShip.setAttribute(attributes.getLocalName(i), attributes.getValue(i));
				}
			}
		} else if (qName.equalsIgnoreCase("ship_ai") || qName.equalsIgnoreCase("ship_ai_param")) {
			if (qName.equalsIgnoreCase("ship_ai")) {
				AiType2 type = GameConfig.parseAiType(attributes.getValue("type"));
				if (type == null)
					clearShipAi();
				else
					currentShipAi = GameConfig.createAi(type);
			}
			if (currentShipAi != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					currentShipAi.setParameter(attributes.getLocalName(i), attributes.getValue(i));
				}
			}
		} else if (qName.equalsIgnoreCase("ship_randomizer") || qName.equalsIgnoreCase("ship_randomizer_param")) {
			if (qName.equalsIgnoreCase("ship_randomizer")) {
				currentRandomizer = new RandomShipSpawner();
			}
			if (currentRandomizer != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					currentRandomizer.setProperty(attributes.getLocalName(i), attributes.getValue(i));
				}
			}
		} else if (qName.equalsIgnoreCase("ship_random_systems") || qName.equalsIgnoreCase("ship_random_systems_param")) {
			if (qName.equalsIgnoreCase("ship_random_systems")) {
				currentRandomSystems = new RandomSystems();
			}
			if (currentRandomSystems != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					currentRandomSystems.setAttribute(attributes.getLocalName(i), attributes.getValue(i));
				}
			}
		} else if (qName.equalsIgnoreCase("spawn_npc_on_ship") || qName.equalsIgnoreCase("spawn_npc")
				|| qName.equalsIgnoreCase("npc_param")) {
			// Both NPC tags share one slot; endElement decides whether the NPC joins a ship
			// template or a SpawnNpcEvent.
			if (qName.equalsIgnoreCase("spawn_npc_on_ship") || qName.equalsIgnoreCase("spawn_npc")) {
				currentNpc = new NpcTemplate();
			}
			if (currentNpc != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					currentNpc.setAttribute(attributes.getLocalName(i), attributes.getValue(i));
				}
			}
		} else if (qName.equalsIgnoreCase("npc_ai") || qName.equalsIgnoreCase("npc_ai_param")) {
			if (qName.equalsIgnoreCase("npc_ai")) {
				AiType2 type = GameConfig.parseAiType(attributes.getValue("type"));
				if (type == null)
					clearNpcAi();
				else
					currentNpcAi = GameConfig.createAi(type);
			}
			if (currentNpcAi != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					currentNpcAi.setParameter(attributes.getLocalName(i), attributes.getValue(i));
				}
			}
		} else if (qName.equalsIgnoreCase("add_debris") || qName.equalsIgnoreCase("debris_param")) {
			if (qName.equalsIgnoreCase("add_debris")) {
				currentDebris = new DebrisEvent();
			}
			if (currentDebris != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					currentDebris.setParameter(attributes.getLocalName(i), attributes.getValue(i));
				}
			}
		} else if (qName.equalsIgnoreCase("debris_item") || qName.equalsIgnoreCase("debris_item_param")) {
			if (qName.equalsIgnoreCase("debris_item")) {
				// Only items whose item_type is SHIP_SYSTEM build a system, using the model named
				// in system_model.
				TargetKind type = GameConfig.parseTargetKind(attributes.getValue("item_type"));
				if (type == TargetKind.SHIP_SYSTEM) {
					currentDebrisSystem = GameConfig.createSystem(attributes.getValue("system_model"));
				}
			}
			if (currentDebrisSystem != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					currentDebrisSystem.setParameter(attributes.getLocalName(i), attributes.getValue(i));
				}
			}
		} else if (qName.equalsIgnoreCase("condition") || qName.equalsIgnoreCase("npc_ai_condition")
				|| qName.equalsIgnoreCase("ship_ai_condition") || qName.equalsIgnoreCase("condition_param")) {
			if (qName.equalsIgnoreCase("condition") || qName.equalsIgnoreCase("npc_ai_condition") ||
					qName.equalsIgnoreCase("ship_ai_condition")) {
				// All three condition tags fill the same slot; the tag name decides in endElement
				// whether the check goes to the event, the NPC AI or the ship AI.
				currentCondition = GameConfig.createCheck(GameConfig.parseConditionType(attributes.getValue("type")));
			}
			if (currentCondition != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					currentCondition.setProperty(attributes.getLocalName(i), attributes.getValue(i));
				}
			}
		}
	}

	private void clearCondition() {
		currentCondition = null;
	}

	private void clearNpcAi() {
		currentNpcAi = null;
	}

	private void clearShipAi() {
		currentShipAi = null;
	}

	private void clearRandomSystems() {
		currentRandomSystems = null;
	}

	private void clearRandomizer() {
		currentRandomizer = null;
	}

	private void clearDebrisSystem() {
		currentDebrisSystem = null;
	}

	/**
	 * Element text is ignored, so all scenario data must travel in attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("event")) {
			// Registration happens as each event closes. An event whose type was unknown leaves
			// the slot null and is only logged.
			if (currentEvent != null) {
				GameConfig.registerEvent(currentEvent);
				clearEvent();
			} else {
				Logger.getGlobal().info("Error loading event");
			}
		} else if (qName.equalsIgnoreCase("add_ship")) {
			// A ship is attached only under a SpawnShipEvent, but the slot is cleared whenever any
			// event is open.
			if (currentEvent != null) {
				if (currentEvent instanceof SpawnShipEvent) {
					if (currentShip != null)
						((SpawnShipEvent) currentEvent).ships.add(currentShip);
				}
				clearShip();
			}
		} else if (qName.equalsIgnoreCase("ship_ai")) {
			// Under a SpawnShipEvent the AI goes to the current ship template; under a
			// ShipModifier2 it goes straight into shipAis. Under other event kinds it is cleared
			// without being attached.
			if (currentShipAi != null) {
				if (currentEvent instanceof SpawnShipEvent) {
					if (currentShip != null)
						currentShip.npcAis.add(currentShipAi);
				} else if (currentEvent instanceof ShipModifier2) {
					((ShipModifier2) currentEvent).shipAis.add(currentShipAi);
				}
				clearShipAi();
			}
		} else if (qName.equalsIgnoreCase("ship_random_systems")) {
			if (currentRandomSystems != null) {
				if (currentRandomizer != null) {
					currentRandomizer.addEntry(currentRandomSystems);
				}
				clearRandomSystems();
			}
		} else if (qName.equalsIgnoreCase("ship_randomizer")) {
			// The randomizer becomes the ship template's randomizer under a SpawnShipEvent, or the
			// modifier's systemInstaller under a ShipModifier2.
			if (currentRandomizer != null) {
				if (currentEvent instanceof SpawnShipEvent) {
					if (currentShip != null)
						currentShip.randomizer = currentRandomizer;
				} else if (currentEvent instanceof ShipModifier2) {
					((ShipModifier2) currentEvent).systemInstaller = currentRandomizer;
				}
				clearRandomizer();
			}
		} else if (qName.equalsIgnoreCase("spawn_npc_on_ship")) {
			// This needs an enclosing add_ship that is still open; the NPC slot is cleared either
			// way.
			if (currentShip != null && currentNpc != null) {
				currentShip.npcs.add(currentNpc);
			}
			clearNpc();
		} else if (qName.equalsIgnoreCase("spawn_npc")) {
			// Top-level NPCs are kept only by a SpawnNpcEvent.
			if (currentEvent != null) {
				if (currentEvent instanceof SpawnNpcEvent) {
					if (currentNpc != null) {
						((SpawnNpcEvent) currentEvent).spawns.add(currentNpc);
					}
				}
				clearNpc();
			}
		} else if (qName.equalsIgnoreCase("npc_ai")) {
			if (currentNpcAi != null) {
				if (currentNpc != null) {
					currentNpc.ais.add(currentNpcAi);
				}
			}
			clearNpcAi();
		} else if (qName.equalsIgnoreCase("add_debris")) {
			if (currentEvent != null) {
				if (currentEvent instanceof SpawnDebrisAction) {
					if (currentDebris != null) {
						((SpawnDebrisAction) currentEvent).debris.add(currentDebris);
					}
				}
				clearDebris();
			}
		} else if (qName.equalsIgnoreCase("debris_item")) {
			// The system built for this item is handed to the debris through addShip, and the slot
			// is then cleared for the next item.
			if (currentDebris != null) {
				currentDebris.addShip(currentDebrisSystem);
				clearDebrisSystem();
			}
		} else if (qName.equalsIgnoreCase("condition")) {
			// Invalid event conditions are logged with the event name and the condition type.
			if (currentEvent != null && currentCondition != null) {
				if (currentCondition.isValid()) {
					currentEvent.addCondition(currentCondition);
				} else {
					Logger.getGlobal().info("Error. Event: " + currentEvent.name + " - "
							+ "condition " + currentCondition.type + " is invalid!");
				}
			}
			clearCondition();
		} else if (qName.equalsIgnoreCase("npc_ai_condition")) {
			// Invalid AI conditions are discarded without any log message.
			if (currentNpcAi != null && currentCondition != null) {
				if (currentCondition.isValid()) {
					currentNpcAi.addCondition(currentCondition);
				}
			}
			clearCondition();
		} else if (qName.equalsIgnoreCase("ship_ai_condition")) {
			if (currentShipAi != null && currentCondition != null) {
				if (currentCondition.isValid()) {
					currentShipAi.addCondition(currentCondition);
				}
			}
			clearCondition();
		}
	}

	private void clearDebris() {
		currentDebris = null;
	}

	private void clearNpc() {
		currentNpc = null;
	}

	private void clearShip() {
		currentShip = null;
	}

	private void clearEvent() {
		currentEvent = null;
	}

	/**
	 * Slots are cleared before parsing starts. Because events register as their end tags arrive,
	 * an exception partway through the file leaves the events already registered in place and only
	 * logs the message.
	 */
	public void load(File file) {
		reset();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Scenario files need no external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();

			saxParser.parse(file, this);
		} catch (Exception e) {
			Logger.getGlobal().info(e.getMessage());
			reset();
		}
	}

	private void reset() {
		clearEvent();
		clearShip();
		clearShipAi();
		clearNpc();
		clearNpcAi();
	}
}
