/*
 * Loads dialogues from an XML file through SAX callbacks. startElement creates the dialogue,
 * message, reply and condition objects as their tags open. characters fills in values given as
 * element text. endElement attaches each finished object to the one enclosing it and clears its
 * field. The fields hold the objects currently open, so a condition goes to the current reply, a
 * reply to the current message and a message to the current dialogue. A closed dialogue is
 * registered through GameConfig.addDialogue. load resets that state and runs a SAX parser over the
 * file with a new handler.
 */
package ship;

import java.io.File;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tk.renvivex.spaceteamserver.GameConfig;

public class DialogueParser2 extends DefaultHandler {
	
    /**
     * Name of the element most recently opened. endElement blanks it, so characters only acts on
     * text inside a start or random_event element that has no nested elements before that text.
     */
    private String currentElement;
    
    private Dialogue dialogue;
    
    private TagInfo message;
    
    private SourceInfo reply;
    
    private Check condition;
    
    @Override
    public void startElement(String uri, String localName, String elementName, Attributes attributes) {
        currentElement = elementName;
        if (currentElement.equalsIgnoreCase("dialogue")) {
            // new dialogue.
            dialogue = new Dialogue();
            dialogue.name = attributes.getValue("name");
            String startMsgId = attributes.getValue("start");
            // The start attribute is optional; the start id can instead come from a nested start
            // element, handled in characters.
            if (startMsgId != null) {
                dialogue.startMessageId = startMsgId;
            }
        }
        else if (currentElement.equalsIgnoreCase("message")) {
            // new message
            message = new TagInfo(attributes.getValue("id"), attributes.getValue("text"));
            
        }
        else if (currentElement.equalsIgnoreCase("reply")) {
            //new reply of a particular message.
            reply = new SourceInfo(attributes.getValue("id"), attributes.getValue("next"), attributes.getValue("text")); 
            String anyCondition = attributes.getValue("any_condition");
            if (anyCondition != null) {
                // Only "1" or "true", in any case, turn any_condition on; any other value present
                // sets it false.
                reply.anyCondition = ("1".equalsIgnoreCase(anyCondition) || "true".equalsIgnoreCase(anyCondition));
            }
            String regex = attributes.getValue("regex");
            if (regex != null) {
                reply.regex = regex;
            }            
        }
        else if (currentElement.equalsIgnoreCase("event")) {
            //new event of the current message.
            if (message != null) {
                // A target of "NPC", in any case, is stored as true; any other or missing target
                // is stored as false. An event outside an open message is dropped.
                message.addEvent(attributes.getValue("id"), "NPC".equalsIgnoreCase(attributes.getValue("target")));            
            }
        }
        else if (currentElement.equalsIgnoreCase("condition") || currentElement.equalsIgnoreCase("condition_param")) {
            //a new condition or a new condition param
            if (currentElement.equalsIgnoreCase("condition")) {
                condition = GameConfig.createCheck(GameConfig.parseConditionType(attributes.getValue("type")));
            }
            if (condition != null) {
                for (int i =0; i < attributes.getLength(); i++) {
                    String attr = attributes.getLocalName(i);
                    String value = attributes.getValue(i);
                    condition.setProperty(attr, value);
                }
            }
        }
    }
    
    @Override
    public void characters(char[] caracteres, int debut, int longueur) {
        String lecture = new String(caracteres, debut, longueur);
        // Text is matched against the element currently open. Whitespace between other tags also
        // arrives here but is ignored, because currentElement is then blank or names another
        // element.
        if (currentElement.equalsIgnoreCase("start")) {
            //starting message Id
            if (dialogue != null) {
                dialogue.startMessageId = lecture;
            }
        }
        else if (currentElement.equalsIgnoreCase("random_event")) {
            if (message != null) {
                //whether the message is a random event.
                message.randomEvent = ("1".equalsIgnoreCase(lecture) || "true".equalsIgnoreCase(lecture));
            }
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String elementName) {
        if (elementName.equalsIgnoreCase("dialogue")) {
            // new dialogue is completed.
            // save the dialogue.
        	if (dialogue != null) {
        		// Registration happens as each dialogue closes, so dialogues read before a later
        		// parse error stay registered.
        		GameConfig.addDialogue(dialogue);
        	}
        	else {
        		Logger.getGlobal().info("Error loading dialogue");
        	}
            clearDialogue();
        }
        else if (elementName.equalsIgnoreCase("message")) {
            // new message is completed.
            // add new message to the current dialogue.
            if (message != null && dialogue != null) {
                // A message is kept only if it closes inside an open dialogue; otherwise it is
                // discarded.
                dialogue.addMessage(message);
            }
            clearMessage();
        }        
        else if (elementName.equalsIgnoreCase("reply")) {
            // new reply is completed.
            // add new reply to the current message.
            if (reply != null && message != null) {
                message.addReply(reply);
            }
            clearReply();
        }        
        else if (elementName.equalsIgnoreCase("condition")) {
            // new condition is completed.
            // add new condition to the current reply.
            if (reply != null && condition != null) {
                //check if is valid
                if (condition.isValid()) {
                    reply.addCondition(condition);
                }
                else {
                    Logger.getGlobal().info("Error. Dialogue: "+dialogue.name+"  Message: "+message.id+"  Reply: "+reply.replyId+" - condition "+condition.type+" is invalid!");
                }
            }
            // The condition is cleared even when it was not attached, so a later condition_param
            // cannot reach it.
            clearCondition();
        }
        // Blanking the element name stops text after a closing tag from being read as a start or
        // random_event value.
        currentElement = "";
    }

    private void clearCondition() {
        condition = null;
    }

    private void clearReply() {
        reply = null;
    }

    private void clearMessage() {
        message = null;
    }

    private void clearDialogue() {
        dialogue = null;
    }

   
    /**
     * Clears this handler's open dialogue, message and reply before parsing.
     */
    public void load(File f) {
    	
        clearDialogue();
        clearMessage();
        clearReply();
        SAXParserFactory fabrique = SAXParserFactory.newInstance(); 
        
        try {
            // external entities and DTDs are not loaded
            fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parseur = fabrique.newSAXParser();
            parseur.parse(f, new DialogueParser2());
        }
        catch (Exception ex) {
        	// Any parser setup, I/O or parse failure is logged by its message only and is not
        	// rethrown.
        	Logger.getGlobal().info(ex.getMessage());
        	clearDialogue();
        }
        
    }
    
}
