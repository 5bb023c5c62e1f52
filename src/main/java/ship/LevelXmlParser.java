/*
 * SAX handler that turns a level XML file into script events and registers each finished event
 * with DataFiles. Each opening tag creates the object for its kind, or clears that kind's slot on
 * an unknown type, and feeds all of its attributes to that object; the matching *_param tag adds
 * more attributes to the object already open. Each closing tag attaches the finished object to its
 * parent slot and clears its own, and the closing event tag registers the event. The current*
 * fields hold one open object per kind, so nesting order in the file decides which parent a child
 * joins.
 */
package ship;

import java.io.File;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LevelXmlParser extends DefaultHandler
{

    /**
     * Event being built; null after an unknown type, so its parameters are skipped and the closing
     * tag logs an error instead of registering.
     */
    private ScriptEvent currentEvent;
    private ShipSpawnRule currentShip;
    private MobTemplate currentNpc;
    private DebrisSpawn currentDebris;
    private Condition3 currentShipAi;
    private OptionalEquipment currentRandomizer;
    private CrewSpawnRule currentRandomSystems;
    private NpcBehavior currentNpcAi;
    private tk.renvivex.spaceteamserver.NamedParticipant currentDebrisItem;
    private Condition currentCondition;

    /**
     * Dispatches on the qualified element name, compared case-insensitively; the namespace URI and
     * local-name arguments are not used. Attributes are handed on keyed by getLocalName, and each
     * receiver decides how to match them.
     */
    @Override
    public void startElement(String s, String s1, String elementName, Attributes attributes)
    {
        if (elementName.equalsIgnoreCase("event") || elementName.equalsIgnoreCase("event_param"))
        {
            // Only the opening event tag chooses the class; event_param reuses the event already
            // open.
            if (elementName.equalsIgnoreCase("event"))
            {
                EventType type = tk.renvivex.spaceteamserver.DataFiles.parseEventType(attributes.getValue("type"));
                // Clearing the slot keeps the attributes below from being applied to a stale
                // event.
                if (type == null)
                {
                    clearEvent();
                }
                else
                {
                    currentEvent = tk.renvivex.spaceteamserver.DataFiles.createEvent(type);
                }
            }

            if (currentEvent != null)
            {
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    // The "type" attribute is passed too; ScriptEvent.setParameter accepts TYPE
                    // without logging.
                    currentEvent.setParameter(attributes.getLocalName(i), attributes.getValue(i));
                }
            }
        }
        else if (elementName.equalsIgnoreCase("add_ship") || elementName.equalsIgnoreCase("ship_param"))
        {
            if (elementName.equalsIgnoreCase("add_ship"))
            {
                // Ships have no type lookup, so a new rule is created for every add_ship tag.
                currentShip = new ShipSpawnRule();
            }

            if (currentShip != null)
            {
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    currentShip.setParameter(attributes.getLocalName(i), attributes.getValue(i));
                }
            }
        }
        else if (elementName.equalsIgnoreCase("ship_ai") || elementName.equalsIgnoreCase("ship_ai_param"))
        {
            if (elementName.equalsIgnoreCase("ship_ai"))
            {
                // Ship AI classes come from the "type" attribute; an unknown one clears the slot
                // and its parameters are skipped.
                AiType ai = tk.renvivex.spaceteamserver.DataFiles.parseAiType(attributes.getValue("type"));
                if (ai == null)
                {
                    clearShipAi();
                }
                else
                {
                    currentShipAi = tk.renvivex.spaceteamserver.DataFiles.createShipAi(ai);
                }
            }

            if (currentShipAi != null)
            {
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    currentShipAi.setParameter(attributes.getLocalName(i), attributes.getValue(i));
                }
            }
        }
        else if (elementName.equalsIgnoreCase("ship_randomizer") || elementName.equalsIgnoreCase("ship_randomizer_param"))
        {
            if (elementName.equalsIgnoreCase("ship_randomizer"))
            {
                // The randomizer receives attributes through setAttribute rather than
                // setParameter.
                currentRandomizer = new OptionalEquipment();
            }

            if (currentRandomizer != null)
            {
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    currentRandomizer.setAttribute(attributes.getLocalName(i), attributes.getValue(i));
                }
            }
        }
        else if (elementName.equalsIgnoreCase("ship_random_systems") || elementName.equalsIgnoreCase("ship_random_systems_param"))
        {
            if (elementName.equalsIgnoreCase("ship_random_systems"))
            {
                // Random-system groups are CrewSpawnRule objects that the closing tag hands to the
                // open randomizer.
                currentRandomSystems = new CrewSpawnRule();
            }

            if (currentRandomSystems != null)
            {
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    currentRandomSystems.setParameter(attributes.getLocalName(i), attributes.getValue(i));
                }
            }
        }
        else if (elementName.equalsIgnoreCase("spawn_npc_on_ship") || elementName.equalsIgnoreCase("spawn_npc") ||
                elementName.equalsIgnoreCase("npc_param"))
        {
            // Both NPC tags build the same MobTemplate; the closing tag decides whether it joins
            // the ship's crews or the event.
            if (elementName.equalsIgnoreCase("spawn_npc_on_ship") || elementName.equalsIgnoreCase("spawn_npc"))
            {
                currentNpc = new MobTemplate();
            }

            if (currentNpc != null)
            {
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    currentNpc.setParameter(attributes.getLocalName(i), attributes.getValue(i));
                }
            }
        }
        else if (elementName.equalsIgnoreCase("npc_ai") || elementName.equalsIgnoreCase("npc_ai_param"))
        {
            if (elementName.equalsIgnoreCase("npc_ai"))
            {
                // NPC AI uses the same AiType lookup as ship AI but createNpcAi to build it.
                AiType ai = tk.renvivex.spaceteamserver.DataFiles.parseAiType(attributes.getValue("type"));
                if (ai == null)
                {
                    clearNpcAi();
                }
                else
                {
                    currentNpcAi = tk.renvivex.spaceteamserver.DataFiles.createNpcAi(ai);
                }
            }

            if (currentNpcAi != null)
            {
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    currentNpcAi.setParameter(attributes.getLocalName(i), attributes.getValue(i));
                }
            }
        }
        else if (elementName.equalsIgnoreCase("add_debris") || elementName.equalsIgnoreCase("debris_param"))
        {
            if (elementName.equalsIgnoreCase("add_debris"))
            {
                // The DebrisSpawn collects debris_param attributes and debris_item children until
                // its closing tag.
                currentDebris = new DebrisSpawn();
            }

            if (currentDebris != null)
            {
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    currentDebris.setParameter(attributes.getLocalName(i), attributes.getValue(i));
                }
            }
        }
        else if (elementName.equalsIgnoreCase("debris_item") || elementName.equalsIgnoreCase("debris_item_param"))
        {
            if (elementName.equalsIgnoreCase("debris_item"))
            {
                // Only SHIP_SYSTEM items are built, from the "system_model" attribute; any other
                // item type clears the slot.
                ItemType type = tk.renvivex.spaceteamserver.DataFiles.parseItemType(attributes.getValue("item_type"));
                if (type == ItemType.SHIP_SYSTEM)
                {
                    currentDebrisItem = tk.renvivex.spaceteamserver.DataFiles.createShipSystem(attributes.getValue("system_model"));
                }
                else
                {
                    clearDebrisItem();
                }
            }

            if (currentDebrisItem != null)
            {
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    // Every attribute, including item_type and system_model, also goes to the
                    // item's setParameter.
                    currentDebrisItem.setParameter(attributes.getLocalName(i), attributes.getValue(i));
                }
            }
        }
        else if (elementName.equalsIgnoreCase("condition") || elementName.equalsIgnoreCase("npc_ai_condition") ||
                elementName.equalsIgnoreCase("ship_ai_condition") || elementName.equalsIgnoreCase("condition_param"))
        {
            // The three condition tags share one slot; the closing tag picks the owner: event, NPC
            // AI or ship AI.
            if (elementName.equalsIgnoreCase("condition") || elementName.equalsIgnoreCase("npc_ai_condition") || elementName.equalsIgnoreCase("ship_ai_condition"))
            {
                ConditionType type = tk.renvivex.spaceteamserver.DataFiles.parseConditionType(attributes.getValue("type"));

                // createCondition is called with whatever parseConditionType returned; a null
                // result leaves the slot empty and the parameters below are skipped.
                currentCondition = tk.renvivex.spaceteamserver.DataFiles.createCondition(type);
            }

            if (currentCondition != null)
            {
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    currentCondition.setParameter(attributes.getLocalName(i), attributes.getValue(i));
                }
            }
        }
    }

    /**
     * Slot clearers; once a slot is null, later *_param tags of that kind skip their attributes.
     */
    private void clearCondition()
    {
        currentCondition = null;
    }

    private void clearNpcAi()
    {
        currentNpcAi = null;
    }

    private void clearShipAi()
    {
        currentShipAi = null;
    }

    private void clearRandomSystems()
    {
        currentRandomSystems = null;
    }

    private void clearRandomizer()
    {
        currentRandomizer = null;
    }

    private void clearDebrisItem()
    {
        currentDebrisItem = null;
    }

    /**
     * Text content is discarded; level data is read only from attributes.
     */
    @Override
    public void characters(char[] chars, int i, int i1)
    {
    }

    /**
     * Attaches finished objects on closing tags, routing each by the type of the open event or the
     * open parent slot.
     */
    @Override
    public void endElement(String s, String s1, String elementName)
    {
        if (elementName.equalsIgnoreCase("event"))
        {
            if (currentEvent != null)
            {
                // Registration happens at each closing event tag, so events finished before a
                // later parse error stay registered.
                tk.renvivex.spaceteamserver.DataFiles.registerEvent(currentEvent);

                clearEvent();
            }
            else
            {
                // Reached after an unknown event type, since the slot was cleared at the opening
                // tag.
                Logger.getGlobal().info("Error loading event");
            }
        }
        else if (elementName.equalsIgnoreCase("add_ship"))
        {
            if (currentEvent != null)
            {
                // Ships only join AddShipEvent events; inside other event types the rule is
                // discarded.
                if (currentEvent instanceof AddShipEvent)
                {
                    if (currentShip != null)
                    {
                        ((AddShipEvent) currentEvent).ships.add(currentShip);
                    }
                }

                clearShip();
            }
        }
        else if (elementName.equalsIgnoreCase("ship_ai"))
        {
            if (currentShipAi != null)
            {
                // Inside an AddShipEvent the AI goes to the open ship's effects; in a ShipModifier
                // event it goes to the event's own list.
                if (currentEvent instanceof AddShipEvent)
                {
                    if (currentShip != null)
                    {
                        currentShip.effects.add(currentShipAi);
                    }
                }
                else if (currentEvent instanceof ShipModifier)
                {
                    ((ShipModifier) currentEvent).shipAis.add(currentShipAi);
                }

                clearShipAi();
            }
        }
        else if (elementName.equalsIgnoreCase("ship_random_systems"))
        {
            if (currentRandomSystems != null)
            {
                // A random-systems group without an open randomizer is dropped.
                if (currentRandomizer != null)
                {
                    currentRandomizer.addOptional(currentRandomSystems);
                }

                clearRandomSystems();
            }
        }
        else if (elementName.equalsIgnoreCase("ship_randomizer"))
        {
            if (currentRandomizer != null)
            {
                // The randomizer becomes the open ship's postProcessor, or the ShipModifier's
                // systemInstaller, following the same routing as ship_ai.
                if (currentEvent instanceof AddShipEvent)
                {
                    if (currentShip != null)
                    {
                        currentShip.postProcessor = currentRandomizer;
                    }
                }
                else if (currentEvent instanceof ShipModifier)
                {
                    ((ShipModifier) currentEvent).systemInstaller = currentRandomizer;
                }

                clearRandomizer();
            }
        }
        else if (elementName.equalsIgnoreCase("spawn_npc_on_ship"))
        {
            // NPCs closed with spawn_npc_on_ship join the open ship's crews whatever the event
            // type.
            if (currentShip != null && currentNpc != null)
            {
                currentShip.crews.add(currentNpc);
            }

            clearNpc();
        }
        else if (elementName.equalsIgnoreCase("spawn_npc"))
        {
            if (currentEvent != null)
            {
                // Free NPCs only join NpcSpawnEvent events.
                if (currentEvent instanceof NpcSpawnEvent)
                {
                    if (currentNpc != null)
                    {
                        ((NpcSpawnEvent) currentEvent).npcs.add(currentNpc);
                    }
                }

                clearNpc();
            }
        }
        else if (elementName.equalsIgnoreCase("npc_ai"))
        {
            if (currentNpcAi != null)
            {
                if (currentNpc != null)
                {
                    // The finished NPC AI is added to the open template's drops list.
                    currentNpc.drops.add(currentNpcAi);
                }
            }

            clearNpcAi();
        }
        else if (elementName.equalsIgnoreCase("add_debris"))
        {
            if (currentEvent != null)
            {
                if (currentEvent instanceof DebrisSpawnEvent)
                {
                    if (currentDebris != null)
                    {
                        ((DebrisSpawnEvent) currentEvent).debris.add(currentDebris);
                    }
                }

                clearDebris();
            }
        }
        else if (elementName.equalsIgnoreCase("debris_item"))
        {
            if (currentDebris != null && currentDebrisItem != null)
            {
                // Each item becomes one candidate of the open debris; createDebris later picks one
                // per piece.
                currentDebris.addItem(currentDebrisItem);

                clearDebrisItem();
            }
        }
        else if (elementName.equalsIgnoreCase("condition"))
        {
            if (currentEvent != null && currentCondition != null)
            {
                // Invalid event conditions are logged with the event name and condition type and
                // left out.
                if (currentCondition.isValid())
                {
                    currentEvent.addCondition(currentCondition);
                }
                else
                {
                    Logger.getGlobal().info("Error. Event: " + (currentEvent.eventName) + " - condition " + (currentCondition.conditionType) + " is invalid!");
                }
            }

            // The slot is cleared even when nothing was added, so the next condition starts fresh.
            clearCondition();
        }
        else if (elementName.equalsIgnoreCase("npc_ai_condition"))
        {
            // AI conditions that fail isValid are dropped without a log.
            if (currentNpcAi != null && currentCondition != null && currentCondition.isValid())
            {
                currentNpcAi.addCondition(currentCondition);
            }

            clearCondition();
        }
        else if (elementName.equalsIgnoreCase("ship_ai_condition"))
        {
            if (currentShipAi != null && currentCondition != null && currentCondition.isValid())
            {
                currentShipAi.addCondition(currentCondition);
            }

            clearCondition();
        }
    }

    private void clearDebris()
    {
        currentDebris = null;
    }

    private void clearNpc()
    {
        currentNpc = null;
    }

    private void clearShip()
    {
        currentShip = null;
    }

    private void clearEvent()
    {
        currentEvent = null;
    }

    public void parse2(File file)
    {
        // Clears slots left from an earlier parse so their objects do not join this file's events.
        resetState();

        // A new factory per call; the features are set before newSAXParser so they apply to the
        // parser created here.
        SAXParserFactory fct = SAXParserFactory.newInstance();
        SAXParser parser = null;
        try
        {
            // external entities are never resolved while reading level files
            fct.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fct.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser = fct.newSAXParser();
            parser.parse(file, this);
        } catch (Exception e)
        {
            // Any failure, such as a missing file or malformed XML, is logged by message and the
            // slots reset, leaving the handler ready for another file.
            Logger.getGlobal().info(e.getMessage());
            resetState();
        }
    }

    /**
     * Resets the event, ship, ship AI, NPC and NPC AI slots.
     */
    private void resetState()
    {
        clearEvent();
        clearShip();
        clearShipAi();
        clearNpc();
        clearNpcAi();
    }
}
