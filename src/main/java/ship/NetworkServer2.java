/*
 * Wraps a KryoNet server and gives the game one method per kind of outgoing message for a player.
 * The constructor picks the port, sizes the buffers, registers every serialized class through
 * register and attaches a PacketListener, so start can then bind and run. The send methods first
 * return early when the target player or its connection is missing or unreachable. They then
 * either build a message and pass it to the player's addEvent, or send it at once with sendTCP or
 * sendUDP. Most immediate sends catch failures, drop the connection through GameConfig and log the
 * exception message.
 */
package ship;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Server;

import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.HackingGame;
import tk.renvivex.spaceteamserver.Vector2;

public class NetworkServer2 {

	private Server server;
	private int port = 30303;

	public NetworkServer2() {
		// The local variable shadows the field, so only a positive SERVER_PORT setting replaces
		// the default 30303. Zero or a negative value keeps the default.
		int port = GameConfig.settings.get("SERVER_PORT");
		if (port > 0)
			this.port = port;

		// KryoNet takes the write buffer size and then the object buffer size: 61440 bytes and
		// 30720 bytes. A single serialized message must fit in the object buffer.
		server = new Server(15 * 1024 * 4, 5 * 1024 * 6);
		// Registration happens before the listener is added and before start, so class IDs are
		// fixed before any connection can exchange data.
		register(server.getKryo());

		server.addListener(new PacketListener());
	}

	public void start() throws IOException {
		// The same port number is bound for both TCP and UDP.
		server.bind(port, port);
		// KryoNet's start runs the server's update loop on its own thread, so this call returns at
		// once.
		server.start();

		Logger.getGlobal().info("Network server started on port: " + port);
	}

	public void stop() {
		server.stop();

		Logger.getGlobal().info("Newtwork server stopped");
	}

	public void restart(int newPort) throws IOException {
		// The port is set before start, so bind uses the new value.
		setPort(newPort);
		start();
	}

	//Registers the message classes in their fixed order (the client must register the same list)
	public static void register(Kryo register) {
		// Kryo gives each class the next free ID in call order. Inserting a class anywhere except
		// the end shifts the ID of every class registered after it.
		register.register(LoginRequest.class);
		register.register(LoginResponse.class);
		register.register(RenameRequest.class);
		register.register(RegisterRequest.class);
		register.register(RegisterResponse.class);

		register.register(Notice.class);

		register.register(PlayerMoveMessage.class);
		register.register(LevelStats.class);
		
		register.register(ObjectStatus.class);

		register.register(PlanetBase.class);

		register.register(MobDataTcpMessage.class);
		register.register(MobDataMessage.class);
		register.register(Record.class);

		register.register(ModelNameMessage.class);
		register.register(ShipStateMessage.class);
		register.register(CellSide.class);
		register.register(StatusRecord.class);
		
		register.register(EmptyMessageC.class);		
		register.register(ExtraRecord.class);
		register.register(TwoTextRecord.class);
		register.register(FlagTextRecord.class);

		register.register(DeltaRecord.class);
		register.register(IntValue2.class);
		register.register(NamedCount.class);
		register.register(FormatValue.class);

		register.register(GameState.class);
		register.register(IndexValue.class);
		register.register(CountValue.class);

		register.register(ScaleRecord.class);
		register.register(LinkRecord.class);
		register.register(ItemDefinitionRecord.class);

		register.register(DigestBuilder.class);
		register.register(EmptyRecord1.class);
		register.register(TimedRecord.class);

		register.register(ShipSnapshotMessage.class);
		register.register(LinkRecord2.class);

		register.register(EmptyRecord2.class);
		register.register(SnapshotA.class);

		register.register(PlayerDataOtherMessage2.class);
		register.register(PlayerDataTcpMessage.class);
		register.register(PlayerDataOtherMessage.class);

		register.register(EmptyRecord3.class);
		register.register(SpawnRecord.class);

		register.register(EmptyRecord4.class);
		register.register(MarkerRecord.class);

		register.register(MapSnapshot.class);
		register.register(CodeValue.class);
		register.register(ClientInfo.class);

		register.register(KeyValue.class);
		register.register(DescriptorValue.class);
		register.register(GroupValue.class);
		register.register(HandleValue.class);
		register.register(IconValue.class);
		register.register(JoinValue.class);
		register.register(PointPair.class);
		register.register(LabelValue.class);
		register.register(FlagValue.class);
		register.register(IntPair.class);
		register.register(SourceValue.class);
		register.register(PathValue.class);
		register.register(NameValue.class);
		register.register(MarkerRecord2.class);

		register.register(MoveRecord.class);
		register.register(TargetRecord.class);
		register.register(TileRecord.class);
		register.register(SlotRecord.class);
		register.register(OffsetRecord.class);
		register.register(SlotRecord2.class);
		register.register(CounterRecord.class);
		register.register(PairRecord.class);
		register.register(ShipCountRecord.class);
		register.register(ShipAmountRecord.class);
		register.register(SystemDamageRecord.class);
		register.register(SystemRepairRecord.class);
		register.register(SystemHitRecord.class);
		register.register(SystemBreakRecord.class);
		register.register(FleetRecord.class);
		register.register(DockedShipRecord.class);
		register.register(SystemNameRecord.class);
		register.register(ModuleRecord.class);
		register.register(ItemRecord.class);
		register.register(EmptyEventRecordA.class);
		register.register(EmptyEventRecordB.class);
		register.register(TextRecord.class);
		register.register(EmptyEventRecordC.class);
		register.register(TaggedRecord.class);
		register.register(NamedRecord2.class);
		register.register(FlaggedRecord.class);
		register.register(EmptyEventRecordD.class);
		register.register(TimeRecord.class);
		register.register(EmptyEventRecordE.class);
		register.register(EmptyEventRecordF.class);
		register.register(PairRecord2.class);
		register.register(SlotRecord3.class);
		register.register(StringRecord2.class);
		register.register(GameNameRecord.class);
		register.register(ShapeRecord2.class);
		register.register(RadiusRecord.class);
		register.register(ShapeRecord3.class);
		register.register(PlayerDataMessage.class);
		register.register(EmptyMessageD.class);
		register.register(PlanetFlag.class);
		register.register(ShipSummary.class);
		register.register(Vector2f.class);
		register.register(PositionAndLevel.class);
		register.register(EmptyMessageE.class);
		register.register(ItemInfo.class);
		register.register(LabelMessage.class);
		register.register(EmptyMessageF.class);
		register.register(EmptyMessageG.class);
		register.register(ZoneRecord.class);
		register.register(MobRectRecord.class);
		register.register(SectorStats.class);
		register.register(PlayerFlag.class);
		register.register(EmptyMessageH.class);
		register.register(SetSummary.class);
		register.register(ActionRecord.class);
		register.register(ShipRecord2.class);
		register.register(TransferRecord.class);
		register.register(TextValue.class);
		register.register(IntMessage.class);
		register.register(EmptyMessageA.class);
		register.register(StringSlots.class);
		register.register(PlacedIndexed.class);
		register.register(PositionFlag.class);

		register.register(IntFlag.class);
		register.register(StringFlag.class);
		register.register(PointFlagMessage.class);

		register.register(IntRecord.class);
		register.register(StringRecord.class);
		register.register(BoolRecord.class);
		register.register(StringMessage.class);
		register.register(NameMessage.class);
		register.register(EmptyMessageB.class);
		register.register(StringPair.class);
		register.register(PathLabel.class);
		register.register(LocatedText.class);
		register.register(PlayerMoveTcpMessage.class);
		register.register(IntValue.class);
		register.register(MeteorLog.class);

		//Received by PacketListener (or sent by it) but missing from the list above
		register.register(DataMessage.class);
		register.register(PairMessage.class);
		register.register(PayloadRecord.class);
		register.register(EmptyRecord5.class);
		register.register(SystemRecord.class);
		register.register(UnitSnapshot.class);
		// java.awt.Point is a platform class, but it still needs registering to get an ID in the
		// same sequence.
		register.register(Point.class);
		register.register(ObjectType.class);
		register.register(CodeRecord.class);
		register.register(ValueMessage.class);
		register.register(SnapshotResponse.class);
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public void sendMobData(PlayerShip wall, Crewman2 mob) {
		// Unlike the methods that queue through addEvent, this one checks the connection directly,
		// because it sends over UDP at once.
		if (wall == null || wall.connection == null || !wall.connection.isConnected())
			return;

		try {
			wall.connection.sendUDP(new MobDataMessage(mob));
		} catch (Exception ex) {
			// A failed UDP send drops the whole connection through GameConfig instead of retrying.
			GameConfig.dropConnection(wall.connection);
			Logger.getGlobal().info("Unable to send mob data to " + wall.crewName);
			Logger.getGlobal().info(ex.getMessage());
		}
	}

	/**
	 * Carries the same mob as sendMobData but as a TCP message type, queued through addEvent
	 * rather than sent now.
	 */
	public void sendMobDataTcp(PlayerShip wall, Crewman2 mob) {
		if (wall == null || wall.connection == null || !wall.connection.isConnected())
			return;

		wall.addEvent(new MobDataTcpMessage(mob));
	}

	public void sendPlayerData(PlayerShip wall, PlayerShip client) {
		if (wall == null || wall.connection == null || !wall.connection.isConnected())
			return;

		try {
			// Identity comparison: the player receiving its own data gets PlayerDataMessage, while
			// every other recipient gets PlayerDataOtherMessage.
			if (wall == client)
				wall.connection.sendUDP(new PlayerDataMessage(client));
			else
				wall.connection.sendUDP(new PlayerDataOtherMessage(client));
		} catch (Exception ex) {
			GameConfig.dropConnection(wall.connection);
			Logger.getGlobal().info("Unable to send player data to " + wall.crewName);
			Logger.getGlobal().info(ex.getMessage());
		}
	}

	public void sendPlayerDataTcp(PlayerShip wall, PlayerShip client) {
		if (wall == null || wall.connection == null || !wall.connection.isConnected())
			return;

		wall.addEvent(new PlayerDataTcpMessage(client));
	}

	public void sendPlayerState(PlayerShip wall, Ship2 client) {
		// Guards with isWallReachable instead of testing the connection fields here, as do most of
		// the queued senders below.
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new ShipStateMessage(client));
	}

	public void sendMessage(PlayerShip wall, String msg) {
		if (wall == null || !wall.isWallReachable())
			return;

		try {
			// The text is wrapped in PathValue and sent immediately over UDP, whereas sendNotice
			// queues a TextRecord.
			wall.connection.sendUDP(new PathValue(msg));
		} catch (Exception ex) {
			Logger.getGlobal().info("Unable to send dddd3 to " + wall.crewName);
			GameConfig.dropConnection(wall.connection);
			Logger.getGlobal().info(ex.getMessage());
		}
	}

	public void sendPlayerMove(PlayerShip wall, int x, int y, Direction2 direction) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Only the direction's index is put in the message, not the Direction2 value itself.
		wall.addEvent(new PlayerMoveMessage(x, y, direction.index));
	}

	public void sendPlayerMoveTcp(PlayerShip wall, int x, int y, Direction2 direction) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new PlayerMoveTcpMessage(x, y, direction.index));
	}

	public void sendPlayerSnapshot(PlayerShip wall, Ship2 client) {
		if (wall == null || wall.connection == null || !wall.connection.isConnected())
			return;

		wall.addEvent(new ShipSnapshotMessage(client));
	}

	public void sendPlayerPosition(PlayerShip wall, Ship2 ship) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new ModelNameMessage(ship));
	}

	public void sendPlayerStatus(PlayerShip wall, Ship2 ship) {
		if (wall == null || wall.connection == null || !wall.connection.isConnected())
			return;

		wall.addEvent(new SnapshotA(ship));
	}

	public void sendPlayerInfo(PlayerShip wall) {
		// Also returns when the player has no map, because LevelStats is built from wall.map.
		if (wall == null || wall.connection == null || !wall.connection.isConnected() || wall.map == null)
			return;

		wall.addEvent(new LevelStats(wall.map));
	}

	public void sendItemList(PlayerShip wall, List<CellSide> items) {
		if (wall == null || wall.connection == null || !wall.connection.isConnected())
			return;

		// Each item is queued separately in list order; an empty list queues nothing.
		for (int index = 0; index < items.size(); index++)
			wall.addEvent(items.get(index));
	}

	/**
	 * Takes a raw Connection rather than a PlayerShip, so it can send before a player object is
	 * tied to the connection; the packet goes out over TCP at once.
	 */
	public void sendConnectionPacket(Connection connection, FlagTextRecord packet) {
		if (connection == null || !connection.isConnected())
			return;

		try {
			connection.sendTCP(packet);
		} catch (Exception ex) {
			Logger.getGlobal().info("Unable to send 23fsdf4hhb");
			GameConfig.dropConnection(connection);
			Logger.getGlobal().info(ex.getMessage());
		}
	}

	public void sendUdpPacket(PlayerShip wall, HyperspaceLevel level) {
		if (wall == null || wall.connection == null || !wall.connection.isConnected())
			return;

		try {
			// ObjectStatus is built from the level and sent immediately over UDP.
			wall.connection.sendUDP(new ObjectStatus(level));
		} catch (Exception ex) {
			GameConfig.dropConnection(wall.connection);
			Logger.getGlobal().info("Caught exception fsdf23 for player " + wall.crewName);
			Logger.getGlobal().info(ex.getMessage());
		}
	}

	public void sendEntityPacket(PlayerShip wall, ItemDefinition item) {
		if (wall == null || wall.connection == null || !wall.connection.isConnected())
			return;

		wall.addEvent(new ItemDefinitionRecord(item));
	}

	public void sendZonePacket(PlayerShip wall, ShipTemplate2 zone) {
		if (wall == null || wall.connection == null || !wall.connection.isConnected())
			return;

		wall.addEvent(new ShapeRecord2(zone));
	}

	public void sendTilePacket(PlayerShip wall, Player2 tile) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new NameValue(tile));
	}

	public void sendRawPacket(PlayerShip wall, MeteorLog log) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Bypasses addEvent and sends over TCP at once. No exception is caught here, so a send
		// failure reaches the caller and the connection is not dropped.
		wall.connection.sendTCP(log);
	}
	
	/**
	 * Takes an already-built packet and queues it unchanged; sendAck and sendAckSecond do the same
	 * for their packet types.
	 */
	public void sendPacket(PlayerShip wall, DigestBuilder packet) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(packet);
	}

	public void sendAck(PlayerShip wall, RadiusRecord packet) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(packet);
	}

	public void sendAckSecond(PlayerShip wall, ShapeRecord3 packet) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(packet);
	}

	public void sendRoomPacket(PlayerShip wall, Vector2 offset) {
		if (wall == null || !wall.isWallReachable())
			return;

		// The offset is wrapped in a PointPair before queuing.
		wall.addEvent(new PointPair(offset));
	}

	public void sendStringPair(PlayerShip wall, String name, String value) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Queues a RenameRequest carrying the name and the value.
		wall.addEvent(new RenameRequest(name, value));
	}

	public void sendPlayerReset(PlayerShip wall, Ship2 mob) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new TileRecord(mob));
	}

	public void sendPlayerUp(PlayerShip wall, Ship2 mob) {
		if (wall == null || !wall.isWallReachable())
			return;

		// The slot is always 0 and the direction always Direction2.UP; only the ship varies.
		wall.addEvent(new SlotRecord(mob, 0, Direction2.UP));
	}

	public void sendPlayerEvent(PlayerShip wall, Ship2 mob, ShipSystem2 event) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new PairRecord(mob, event));
	}

	public void sendPlayerRemove(PlayerShip wall, Ship2 mob) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new DockedShipRecord(mob));
	}

	public void sendNotice(PlayerShip wall, String msg) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new TextRecord(msg));
	}

	public void sendNoticeData(PlayerShip wall, String msg, TagInfo key) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new TaggedRecord(msg, key));
	}

	public void sendClear(PlayerShip wall) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new EmptyEventRecordD());
	}

	public void sendConnectionCoords(Connection connection, int x, int y, int z) {
		// Unlike sendConnectionPacket, there is no null check, so connection must not be null.
		if (!connection.isConnected())
			return;

		try {
			// The argument order is changed here: sendConnectionCoords(c, 3, 4, 5) builds
			// TimeRecord(5, 3, 4), with z first.
			connection.sendTCP(new TimeRecord(z, x, y));
		} catch (Exception ex) {
			GameConfig.dropConnection(connection);
			Logger.getGlobal().info("Caught exception sending z5 to " + connection);
			Logger.getGlobal().info(ex.getMessage());
		}
	}

	public void sendConnectionEmpty(Connection connection) {
		if (!connection.isConnected())
			return;

		try {
			// Sends an empty event record over TCP at once; a failure drops the connection like
			// the other immediate sends.
			connection.sendTCP(new EmptyEventRecordF());
		} catch (Exception ex) {
			GameConfig.dropConnection(connection);
			Logger.getGlobal().info("Caught exception sending r270 to " + connection);
			Logger.getGlobal().info(ex.getMessage());
		}
	}

	public void sendNamedPlayerEvent(PlayerShip wall, Ship2 mob, String event) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Reads mob.shipName, so mob must not be null even when wall is reachable.
		wall.addEvent(new PairRecord2(event, mob.shipName));
	}	

	public void sendNamedPlayerEventAlt(PlayerShip wall, Ship2 mob, String event) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Same inputs as sendNamedPlayerEvent, but wrapped in StringPair instead of PairRecord2.
		wall.addEvent(new StringPair(event, mob.shipName));
	}	

	public void sendPlayerJoin(PlayerShip wall) {
		if (wall == null || !wall.isWallReachable())
			return;

		// The summary is built from the recipient itself, not from another ship; sendPlayerLeave
		// does the same with SetSummary.
		wall.addEvent(new ShipSummary(wall));
	}

	public void sendPlayerLeave(PlayerShip wall) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new SetSummary(wall));
	}

	public void sendFlagged(PlayerShip wall, HackingGame game, boolean flag) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Queues an ItemInfo built from the hacking game and the flag.
		wall.addEvent(new ItemInfo(game, flag));
	}

	public void sendEmpty(PlayerShip wall) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new EmptyMessageF());
	}
	
	public void sendMobRect(PlayerShip wall, Crewman2 unit, int x1, int y1, int x2, int y2) {
		if (wall == null || !wall.isWallReachable())
			return;

		// The four corner values come first and the unit's id is appended last, so unit must not
		// be null.
		wall.addEvent(new MobRectRecord(x1, y1, x2, y2, unit.id));
	}

	public void sendWrapped(PlayerShip wall, Sector3 sector) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new SectorStats(sector));
	}

	public void sendToggle(PlayerShip wall, HazardType2 type, boolean flag) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new PlayerFlag(type, flag));
	}

	public void sendPlayerEventFlag(PlayerShip wall, Ship2 mob, ShipSystem2 event, boolean flag) {
		if (wall == null || !wall.isWallReachable())
			return;

		// The flag picks the transport: true queues the ActionRecord through addEvent, while false
		// sends it over UDP at once and drops the connection if that fails.
		if (flag)
			wall.addEvent(new ActionRecord(mob, event));
		else {
			try {
				wall.connection.sendUDP(new ActionRecord(mob, event));
			} catch (Exception ex) {
				GameConfig.dropConnection(wall.connection);
				Logger.getGlobal().info("Caught exception sending t12 to player " + wall.crewName);
				Logger.getGlobal().info(ex.getMessage());
			}
		}
	}

	public void sendPlayerEventTcp(PlayerShip wall, Ship2 mob, ShipSystem2 event) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Same mob and system as sendPlayerEvent, but queued as a CounterRecord.
		wall.addEvent(new CounterRecord(mob, event));
	}

	public void sendPlayerUpdate(PlayerShip wall, Ship2 mob) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new ShipRecord2(mob));
	}
	
	public void sendStringInt(PlayerShip wall, String msg, int value) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Queues a NamedCount with the text and the integer.
		wall.addEvent(new NamedCount(msg, value));
	}

	public void sendRoomFlag(PlayerShip wall, Vector2 offset, boolean flag) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new PositionFlag(offset, flag));
	}

	public void sendStringFlag(PlayerShip wall, String msg, boolean flag) {
		if (wall == null || !wall.isWallReachable())
			return;

		wall.addEvent(new StringFlag(msg, flag));
	}
	
	public void sendPointFlag(PlayerShip wall, Point position, boolean flag) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Only the point's x and y are copied into the message, not the Point object.
		wall.addEvent(new PointFlagMessage(position.x, position.y, flag));
	}	

	public void sendValue(PlayerShip wall, int target, String msg, int key, Object value) {
		// Always uses the queued path: sync is false.
		sendValueFlag(wall, target, msg, key, value, false);
	}
	
	public void sendTypedValue(PlayerShip wall, int target, String msg, int key, Object value, boolean sync,
			ValueType type) {
		if (wall == null || !wall.isWallReachable())
			return;

		Record packet = null;

		// The record class is chosen by type: STRING gives StringRecord, INT gives IntRecord and
		// BOOLEAN gives BoolRecord. value must match that type for the cast to succeed.
		if (type == ValueType.STRING)
			packet = new StringRecord(target, msg, key, (String) (value == null ? null : (String) value));
		else if (type == ValueType.INT)
			packet = new IntRecord(target, msg, key, (int) (value == null ? null : (Integer) value));
		else if (type == ValueType.BOOLEAN)
			packet = new BoolRecord(target, msg, key, (boolean) (value == null ? null : (Boolean) value));

		// sync true sends over TCP at once without catching failures; sync false queues the record
		// through addEvent.
		if (sync)
			wall.connection.sendTCP(packet);
		else
			wall.addEvent(packet);
	}

	public void sendValueFlag(PlayerShip wall, int target, String msg, int key, Object value, boolean sync) {
		// Dispatches on the runtime type of value. For example, 7 boxes to Integer and becomes an
		// IntRecord. A null or any other type, such as Long or Double, matches no branch, and
		// nothing is sent.
		if (value instanceof String)
			sendTypedValue(wall, target, msg, key, value, sync, ValueType.STRING);
		else if (value instanceof Integer)
			sendTypedValue(wall, target, msg, key, value, sync, ValueType.INT);
		else if (value instanceof Boolean)
			sendTypedValue(wall, target, msg, key, value, sync, ValueType.BOOLEAN);
	}

	public void sendInt(PlayerShip wall, int value) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Sent over TCP at once rather than queued, and a failure here is not caught.
		wall.connection.sendTCP(new IntValue(value));
	}

	public void sendMobStatus(PlayerShip wall, Crewman2 mob) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Queues a PlanetBase built from the mob.
		wall.addEvent(new PlanetBase(mob));
	}

	public void sendPlayerSwap(PlayerShip wall, PlayerShip player) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Queued counterpart of sendPlayerData: the recipient gets PlayerDataMessage for itself,
		// and PlayerDataOtherMessage2 for any other player.
		if (wall == player)
			wall.addEvent(new PlayerDataMessage(player));
		else
			wall.addEvent(new PlayerDataOtherMessage2(player));
	}

	public void sendRoomList(PlayerShip wall, String room, Vector2 offset, ArrayList<Point> size, Vector2 origin) {
		if (wall == null || !wall.isWallReachable())
			return;

		// The room name, offset, point list and origin are all passed into one PathLabel.
		wall.addEvent(new PathLabel(room, offset, size, origin));
	}

	public void sendRoomData(PlayerShip wall, String flow, Vector2 direction) {
		if (wall == null || !wall.isWallReachable())
			return;

		// Queues a LocatedText built from the text and the direction vector.
		wall.addEvent(new LocatedText(flow, direction));
	}

}
