/*
 * A crewman that holds a dialogue with one player at a time by walking a tree of TagInfo nodes.
 * advanceNext and advanceBranch take the start node of the normal or remote dialogue, link the NPC
 * and the player by id on both sides, and present the node. choose follows the player's reply to
 * the next node in the same tree. clearDialogue unlinks both sides. playDialogue, damage and a
 * missing node all cancel the dialogue. The NPC also broadcasts its movement and position to the
 * map's players and saves its state on each frame.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.ModelManager;
import tk.renvivex.spaceteamserver.Vector2;

/**
 * An NPC that can hold a dialogue with one player at a time.
 */
public class Npc extends Crewman2 {

	/**
	 * Sent as a notice to a player who tries to start a dialogue while another player holds this
	 * NPC.
	 */
	private static final String TALKING_MESSAGE = "[ACTION]This character is talking to someone else.";

	/**
	 * The node now shown; it is null once the dialogue is cleared.
	 */
	public TagInfo currentNode;
	/**
	 * The player's last reply input, reset to empty when the dialogue clears.
	 */
	public String pendingText;

	public Npc(ModelManager map, Sector3 sec, String name, String title) {
		super(map, sec, name);
		crewName = title == null ? null : title.replace(" ", "_");
	}

	// ─── Lifecycle ────────────────────────────────────────────────────────

	@Override
	public void playDialogue() {
		if(map == null || isDead()) {
			clearDialogue();
			return;
		}

		// Cancel the dialogue unless the partner is present, alive, online and still talking to this NPC
		PlayerShip player = map.getPlayer(pendingDialogue);
		if(player == null || player.isDead() || !player.isWallReachable()
				|| player.pendingDialogue == null || !id.equals(player.pendingDialogue))
			clearDialogue();
	}

	// ─── Dialogue flow ────────────────────────────────────────────────────

	/**
	 * Starts the NPC's dialogue with the given player.
	 */
	public void advanceNext(PlayerShip player) {
		if(map == null || dialogue == null) {
			clearDialogue();
			return;
		}

		// The player who already holds this NPC may restart the dialogue; any other player only
		// gets the busy notice.
		if(hasDialogue() && !player.id.equalsIgnoreCase(pendingDialogue)) {
			notifyBusy(player);
			return;
		}

		currentNode = dialogue.getStartMessage();
		if(currentNode == null) {
			clearDialogue();
			return;
		}

		// Both sides record each other's id, and playDialogue and clearDialogue check that link.
		setDialogue(player.id);
		player.setDialogue(id);
		present(player);
	}

	/**
	 * Starts the NPC's remote dialogue with the given player; its nodes are
	 * marked as skippable.
	 */
	public void advanceBranch(PlayerShip player) {
		if(map == null || remoteDialogue == null) {
			clearDialogue();
			return;
		}

		if(hasDialogue() && !player.id.equalsIgnoreCase(pendingDialogue)) {
			notifyBusy(player);
			return;
		}

		currentNode = remoteDialogue.getStartMessage();
		if(currentNode == null) {
			clearDialogue();
			return;
		}

		// Marking the start node skippable makes choose follow replies through remoteDialogue.
		currentNode.skippable = true;
		setDialogue(player.id);
		player.setDialogue(id);
		present(player);
	}

	private void notifyBusy(PlayerShip player) {
		GameConfig.network.sendNoticeData(player, crewName, new TagInfo("ID", TALKING_MESSAGE));
	}

	@Override
	public void onFrame() {
		saveState("DataBase/NPCs/" + id);
	}

	// ─── Helpers ──────────────────────────────────────────────────────────

	@Override
	public void clearDialogue() {
		if(map != null && hasDialogue()) {
			PlayerShip player = map.getPlayer(pendingDialogue);
			// The partner is cleared only while it still points at this NPC, so a player who has
			// moved on to another NPC keeps that dialogue.
			if(player != null && player.pendingDialogue != null && player.pendingDialogue.equalsIgnoreCase(id))
				player.clearDialogue();
		}

		currentNode = null;
		pendingText = "";
		super.clearDialogue();
	}

	@Override
	public void takeDamage(int damage) {
		super.takeDamage(damage);

		// Any damage ends a running dialogue.
		if(hasDialogue())
			clearDialogue();
	}

	// ─── Choice from player ───────────────────────────────────────────────

	public void choose(PlayerShip player, String replyID, String traderInput) {
		if(!hasDialogue() || currentNode == null) {
			clearDialogue();
			return;
		}

		SourceInfo reply = currentNode.getReply(replyID);
		if(reply == null) {
			clearDialogue();
			return;
		}

		pendingText = traderInput == null ? "" : traderInput;

		// Echoes the reply in chat unless it is an action or skip reply. Input replies send the
		// typed text and others send the reply text, each with placeholders expanded.
		if(!reply.isAction() && !reply.isSkip()) {
			String text;
			if(reply.isAction())
				text = pendingText;
			else if(reply.isInput())
				text = currentNode.expandPlaceholders(traderInput, this, player);
			else
				text = currentNode.expandPlaceholders(reply.text, this, player);
			// The sender passed here is the partner's id, so the echo is credited to the player,
			// while present sends node text under crewName.
			sendMessage(text, pendingDialogue);
		}

		// The skippable flag marks which tree the current node came from. Following nodes are
		// marked too, so later replies stay on the remote tree.
		if(currentNode.skippable) {
			if(remoteDialogue != null) {
				currentNode = remoteDialogue.getMessage(reply.nextId);
				if(currentNode != null)
					currentNode.skippable = true;
			} else
				currentNode = null;
		} else {
			if(dialogue != null)
				currentNode = dialogue.getMessage(reply.nextId);
			else
				currentNode = null;
		}

		// A missing next node ends the dialogue; otherwise the next node is shown.
		if(currentNode == null)
			clearDialogue();
		else
			present(player);
	}

	private void present(PlayerShip player) {
		// Events are applied before texts are resolved and replies filtered, each against this
		// player and NPC; choose later looks up replies on currentNode.
		TagInfo prepared = new TagInfo(currentNode);
		prepared.applyEvents(player, this);
		prepared.resolveTexts(player, this);
		prepared.filterReplies(player, this);

		// Send structured interactive packet
		GameConfig.network.sendNoticeData(player, crewName, prepared);

		// Also send as plain message if it's purely text (no actions)
		if(!prepared.isAction())
			sendMessage(prepared.text, crewName);
	}

	private void sendMessage(String text, String sender) {
		if(map == null || currentTile == null)
			return;

		// pendingDialogue picks the recipient, so chat depends on a dialogue still running.
		GameConfig.sendChat(map, pendingDialogue, sender, text);
	}

	// ─── Broadcast movement to the players in the sector ──────────────────

	public void broadcastMove(ArrayList<Point> path, Vector2 position) {
		if(map == null)
			return;
		// Each player on the map gets the current position, the path and the target position.
		for(PlayerShip p : map.getPlayers())
			GameConfig.network.sendRoomList(p, id, this.position, path, position);
	}

	// ─── Tick ─────────────────────────────────────────────────────────────

	@Override
	public void tickTasks() {
		super.tickTasks();
		// Position is broadcast after the parent's tasks on each tick.
		broadcastPosition();
	}

	// ─── Override sync behaviour ──────────────────────────────────────────

	@Override
	protected boolean isSyncEnabled() {
		// Sync is off in the WALKING and FLYING states and on in every other state.
		return state != MobState.WALKING && state != MobState.FLYING;
	}
}
