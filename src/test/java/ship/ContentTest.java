package ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.HackingGame;

/** Dialogues, the hacking game and the stores, with a client on the home ship in sector 0:0 */
class ContentTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestServer.start();
	}

	/** The logged-in player of that name, once the game loop has put it on its cell */
	private static PlayerShip player(String name) throws InterruptedException
	{
		// Polls every 50 ms for up to 10 s; a connection counts only once currentTile is set.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50))
			for (PlayerShip player : GameConfig.connections.values())
				if (player.crewName.equals(name) && player.currentTile != null)
					return player;
		throw new AssertionError(name + " is not on board");
	}

	private static HandleValue talkTo(Npc npc)
	{
		HandleValue talk = new HandleValue();
		talk.text = npc.id;
		return talk;
	}

	private static NamedRecord2 reply(String id)
	{
		NamedRecord2 reply = new NamedRecord2();
		reply.sourceName = id;
		// The reply is picked by sourceName alone; the label is left empty.
		reply.label = "";
		return reply;
	}

	@Test
	void theQuartermastersDialogueHidesAGatedReplyFiresTheNextMessagesEventAndEnds() throws Exception
	{
		TestServer.TestClient client = new TestServer.TestClient();
		assertTrue(client.join("Ada").success);
		PlayerShip ada = player("Ada");
		Npc quartermaster = ada.map.getMobsByName("Quartermaster").get(0);

		// under 50 health the duty is not offered; "Nothing" ends the dialogue
		synchronized (GameConfig.tickLock)
		{
			// Under 50 health, reply 1 is left out of the options.
			ada.hitPoints = 40;
		}
		client.send(talkTo(quartermaster));
		TaggedRecord hello = client.await(TaggedRecord.class);
		assertEquals("Quartermaster", hello.name);
		assertEquals("Welcome aboard. Need anything?", hello.kind);
		// Options are listed as "id:::text;;;" per reply, and the message text arrives in kind.
		assertEquals("2:::Nothing, thanks.;;;", hello.value);
		client.send(reply("2"));
		client.await(EmptyEventRecordD.class);
		assertFalse(quartermaster.hasDialogue());
		assertNull(ada.pendingDialogue);

		// in health, the duty is offered; its message pays the player 50 scrap (quartermaster_pay), "On my way" ends
		int money;
		synchronized (GameConfig.tickLock)
		{
			ada.hitPoints = 100;
			money = ada.money;
		}
		client.send(talkTo(quartermaster));
		assertEquals("1:::Put me to work.;;;2:::Nothing, thanks.;;;", client.await(TaggedRecord.class).value);
		client.send(reply("1"));
		TaggedRecord duty = client.await(TaggedRecord.class);
		assertEquals("The reactor room needs a hand. Here is 50 scrap up front. Off you go.", duty.kind);
		assertEquals("1:::On my way.;;;", duty.value);
		// The 50 scrap is already added when the duty message reaches the client.
		assertEquals(money + 50, ada.money);
		client.send(reply("1"));
		client.await(EmptyEventRecordD.class);
		assertFalse(quartermaster.hasDialogue());
	}

	@Test
	void aHackingGameIsWonByTheSecretAndResetAfterFiveWrongGuesses() throws Exception
	{
		TestServer.TestClient client = new TestServer.TestClient();
		assertTrue(client.join("Eve").success);
		PlayerShip eve = player("Eve");
		ShipSystem2 reactor = eve.currentTile.ship;
		assertNotNull(reactor);
		// The running HackingGame is held in a private field, read here through reflection.
		Field boarding = PlayerShip.class.getDeclaredField("boarding");
		boarding.setAccessible(true);

		// lost: five wrong guesses are shown with their feedback, the sixth starts a new round
		client.send(new MarkerRecord());
		ItemInfo round = client.await(ItemInfo.class);
		HackingGame game = (HackingGame) boarding.get(eve);
		assertTrue(round.sellable);
		assertEquals(game.scrambled, round.name);
		assertEquals(reactor.hackWalls, round.cost);
		String secret = game.secret;
		// Swaps the first two characters, for example "123" becomes "213", which must give the
		// feedback "[??] [!]".
		String swapped = "" + secret.charAt(1) + secret.charAt(0) + secret.charAt(2);
		client.send(new LabelMessage(swapped));
		ItemInfo first = client.await(ItemInfo.class);
		assertEquals(swapped, first.category);
		assertEquals("[??] [!]", first.texture);
		assertFalse(first.sellable);
		// A guess longer than the secret still counts as a wrong guess and is answered.
		client.send(new LabelMessage(secret + secret.charAt(0))); // longer than the secret: answered too
		for (int i = 0; i < 3; i++)
			client.send(new LabelMessage("000"));
		// Answers to guesses two to five; the sixth wrong guess starts a new round.
		for (int i = 0; i < 4; i++)
			client.await(ItemInfo.class);
		client.send(new LabelMessage("000"));
		ItemInfo reset = client.await(ItemInfo.class);
		assertTrue(reset.sellable);
		// A new round sends sellable true, no category and a fresh secret.
		assertNull(reset.category);
		assertNotEquals(secret, game.secret);

		// the hints climb to the round's limit and stop there
		Thread.sleep(500);
		assertTrue(game.hintLimit >= GameConfig.settings.get("HINT_LIMIT_MIN") && game.hintLimit <= GameConfig.settings.get("HINT_LIMIT_MAX"));
		assertEquals(game.hintLimit, game.hintsUsed);
		assertEquals(100, eve.repairStep());

		// won: the secret hacks the system, which reloads
		client.send(new LabelMessage(game.secret));
		// The winning guess is answered with EmptyMessageF.
		client.await(EmptyMessageF.class);
		assertTrue(reactor.isReloading());
	}

	@Test
	void theHomeShipsStoresFillTheirStockFromTheModels() throws Exception
	{
		TestServer.TestClient client = new TestServer.TestClient();
		assertTrue(client.join("Bob").success);
		Ship2 home = player("Bob").currentTile.getOwner();
		ConsumablesStore missiles = (ConsumablesStore) home.findSystemOfTypeAny(SystemType.CONSUMABLES_SHOP);
		CargoSystem ships = (CargoSystem) home.findSystemOfTypeAny(SystemType.SHIPS_SHOP);

		// missile_store.sys: MISSILE, rarity 1 -> SHOP_STOCK missiles
		assertEquals(DeployableType.MISSILE, missiles.consumableType);
		// A rarity 1 consumable is stocked with exactly SHOP_STOCK items.
		assertEquals(GameConfig.settings.get("SHOP_STOCK").intValue(), missiles.count);

		// ships_shop.sys: two ships drawn from the ship models; the client asks for one and gets its model and price
		assertEquals(2, ships.itemNames.length);
		assertNotNull(GameConfig.world.getShipModel(ships.itemNames[0]));
		CodeValue ask = new CodeValue();
		ask.text = ships.itemNames[0];
		client.send(ask);
		MapSnapshot shown = client.await(MapSnapshot.class);
		// The price shown for an asked ship equals its model's baseValue.
		assertEquals(GameConfig.world.getShipModel(ships.itemNames[0]).baseValue, shown.value);
	}
}
