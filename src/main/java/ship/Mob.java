/*
 * Drives a non-player crew member that can hold a conversation with one player at a time, on top
 * of its crew behaviour. advanceToNext and advanceToAlternate open a conversation from the main or
 * the remote dialogue, linking mob and player to each other's uuid; talkTo follows the chosen
 * reply to the next message, which sendResponse delivers. A broken link, a missing message, damage
 * or inactivity ends the talk through clearDialogue, which also releases the player if they still
 * point back. AI updates and moves are broadcast to the world's players.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.ModelRegistry;
import tk.renvivex.spaceteamserver.Vector2D;

public class Mob extends Crewman {
	private static final String BUSY_MESSAGE = "[ACTION]This character is talking to someone else.";

	public Mob(ModelRegistry r, Sector s, String type, String name) {
		super(r, s, type);
		// Spaces in the name become underscores; a null name stays null.
		this.name = name == null ? null : name.replace(" ", "_");
	}

	@Override
	public void tryResumeTalk() {
		// Ends the talk when the mob or its partner is missing or inactive, the partner can't
		// reach it, or the partner's dialogue no longer names this mob; otherwise nothing changes.
		if (world == null || isInactive()) {
			clearDialogue();
			return;
		}
		Player player = world.getPlayer(dialogue);
		if (player == null || player.isInactive() || !player.canReachFightTarget() || player.dialogue == null
				|| !uuid.equals(player.dialogue)) {
			clearDialogue();
			return;
		}
	}

	public String text;
	public Message3 target;

	public void advanceToNext(Player player) {
		if (world == null || dialogueMain == null) {
			clearDialogue();
			return;
		}
		// A mob in a talk refuses other players; the uuid check ignores case.
		if (isTalking() && !player.uuid.equalsIgnoreCase(dialogue)) {
			sendBusyMessage(player);
			return;
		}
		target = dialogueMain.getStart();
		if (target == null) {
			clearDialogue();
			return;
		}
		setDialogue(player.uuid);
		player.setDialogue(this.uuid);
		sendResponse(player);
	}

	public void advanceToAlternate(Player player) {
		if (world == null || dialogueRemote == null) {
			clearDialogue();
			return;
		}
		if (isTalking() && !player.uuid.equalsIgnoreCase(dialogue)) {
			sendBusyMessage(player);
			return;
		}
		target = dialogueRemote.getStart();
		if (target == null) {
			clearDialogue();
			return;
		}
		// Marking the start repeatable makes talkTo keep drawing later messages from
		// dialogueRemote.
		target.repeatable = true;
		setDialogue(player.uuid);
		player.setDialogue(this.uuid);
		sendResponse(player);
	}

	private void sendBusyMessage(Player player) {
		DataFiles.messenger.send(player, this.name, new Message3("ID", BUSY_MESSAGE));
	}

	@Override
	public void onSpawn() {
		saveToFile("DataBase/NPCs/" + this.uuid);
	}

	@Override
	public void clearDialogue() {
		if (world != null && isTalking()) {
			Player p2 = world.getPlayer(this.dialogue);
			// The player is released only while they still point at this mob, so a player already
			// in another talk is left alone.
			if (p2 != null && p2.dialogue != null && p2.dialogue.equalsIgnoreCase(this.uuid))
				p2.clearDialogue();
		}
		this.target = null;
		this.text = "";
		super.clearDialogue();
	}

	@Override
	public void takeDamage(int amount) {
		super.takeDamage(amount);
		if (isTalking())
			clearDialogue();
	}

	public void talkTo(Player source, String choice, String text) {
		if (!isTalking() || this.target == null) {
			clearDialogue();
			return;
		}
		Reply reply = this.target.getReply(choice);
		if (reply == null) {
			clearDialogue();
			return;
		}
		this.text = text == null ? "" : text;
		// Skip and action replies post no chat line; input replies echo the player's own text,
		// others the reply's text, both expanded by the current message.
		if (!reply.isSkip() && !reply.isAction()) {
			String message = null;
			if (reply.isSkip())
				message = this.text;
			else if (reply.isInput())
				message = this.target.expandText(text, this, source);
			else
				message = this.target.expandText(reply.text, this, source);
			sendChat(message, this.dialogue);
		}
		// The repeatable flag carries on to each next remote message; with no dialogue to read
		// from, the talk ends.
		if (this.target.repeatable) {
			if (this.dialogueRemote != null) {
				this.target = this.dialogueRemote.getMessage(reply.next);
				if (this.target != null)
					this.target.repeatable = true;
			} else
				this.target = null;
		} else {
			if (this.dialogueMain != null)
				this.target = this.dialogueMain.getMessage(reply.next);
			else
				this.target = null;
		}
		if (this.target == null)
			clearDialogue();
		else
			sendResponse(source);
	}

	private void sendResponse(Player source) {
		// Events, text resolution and reply filtering run on a new Message3 built from target,
		// sent with the mob's name as sender.
		Message3 sent = new Message3(this.target);
		sent.applyEvents(source, this);
		sent.resolveText(source, this);
		sent.filterReplies(source, this);
		DataFiles.messenger.send(source, this.name, sent);
		if (!sent.isAction())
			sendChat(sent.text, this.name);
	}

	private void sendChat(String msg, String name) {
		// Chat is only sent when the mob has both a world and a tile.
		if (world == null || tile == null)
			return;
		DataFiles.broadcastChat(world, this.dialogue, name, msg);
	}

	public void broadcastMove(ArrayList<Point> next, Vector2D target) {
		if (world == null)
			return;
		for (Player player : world.getPlayers())
			DataFiles.messenger.send(player, this.uuid, this.position, next, target);
	}

	@Override
	public void updateAis() {
		super.updateAis();
		broadcastPosition();
	}

	@Override
	protected boolean isFirstChangeAllowed() {
		// The first change is refused while walking or flying.
		return this.state != CrewState.WALKING && this.state != CrewState.FLYING;
	}
}
