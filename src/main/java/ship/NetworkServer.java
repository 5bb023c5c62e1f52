/*
 * Wraps a KryoNet Server that carries all game traffic. The constructor picks the port from the
 * SERVER_PORT setting, sizes the buffers, registers every packet class and attaches a
 * ServerListener, and start then binds TCP and UDP to that port. Each send method builds one
 * packet for a Player and either hands it to player.addListener or writes it at once with sendUDP
 * or sendTCP. Guards differ: some need a live connection, others only player.canReachFightTarget,
 * and most direct sends catch failures by calling DataFiles.dropConnection and logging.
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
import tk.renvivex.spaceteamserver.CodeGuesser;
import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.Vector2D;

public class NetworkServer {
    private Server server;
    /**
     * Default port, kept when SERVER_PORT is zero or negative; start binds whatever value is set
     * at the moment it runs.
     */
    private int port = 30303;

    public NetworkServer() {
        int intValue = DataFiles.settings.get("SERVER_PORT").intValue();
        // Only a positive setting replaces the default, so a SERVER_PORT of 0 keeps 30303, while
        // 40000 would be used as given.
        if (intValue > 0) {
            port = intValue;
        }
        // KryoNet's Server(writeBufferSize, objectBufferSize): 61440 bytes of write buffer per
        // connection, and 30720 bytes as the largest serialized object.
        server = new Server(61440, 30720);
        // Registration happens here, before start, so every packet class has an id by the time the
        // first connection arrives.
        registerPacketClasses();
        server.addListener(new ServerListener());
    }

    public void start() throws IOException {
        // One port number serves both TCP and UDP, so a client must be able to reach both
        // protocols on it.
        server.bind(port, port);
        server.start();
        Logger.getGlobal().info("Network server started on port: " + port);
    }

    public void stop() {
        server.stop();
        Logger.getGlobal().info("Newtwork server stopped");
    }

    public void restart(int newPort) throws IOException {
        // Only changes the port and binds again; stop is not called here, so the new port takes
        // effect through the bind in start.
        setPort(newPort);
        start();
    }

    // Registration order must match the client
    private void registerPacketClasses() {
        // Kryo hands out ids in call order, so inserting or removing a line shifts the id of every
        // later class, while classes added at the end leave existing ids unchanged.
        Kryo kryo = server.getKryo();
        kryo.register(ConnectRequest.class);
        kryo.register(StatusResponse.class);
        kryo.register(TextMessage.class);
        kryo.register(LoginRequest.class);
        kryo.register(LoginResponse.class);
        kryo.register(JoinRequest.class);
        kryo.register(TileUpdatePacket.class);
        kryo.register(CurrentSectorPacket.class);
        kryo.register(RemoteSectorPacket.class);
        kryo.register(CrewmanPacket.class);
        kryo.register(MobDataPacket.class);
        kryo.register(MobStatePacket.class);
        kryo.register(MobValuePacket.class);
        kryo.register(ShipUpdatePacket.class);
        kryo.register(ShipPacket.class);
        kryo.register(Opening.class);
        kryo.register(DoorPacket.class);
        kryo.register(DoorStatePacket.class);
        kryo.register(RoomPacket.class);
        kryo.register(RoomStatePacket.class);
        kryo.register(ServerMessage.class);
        kryo.register(CrewOrderPacket.class);
        kryo.register(CrewMovePacket.class);
        kryo.register(NamedIntPacket.class);
        kryo.register(WeaponPacket.class);
        kryo.register(WeaponFirePacket.class);
        kryo.register(WeaponTargetPacket.class);
        kryo.register(PowerPacket.class);
        kryo.register(OxygenPacket.class);
        kryo.register(FirePacket.class);
        kryo.register(EffectPacket.class);
        kryo.register(DirectTcpReply.class);
        kryo.register(HullPacket.class);
        kryo.register(ShieldPacket.class);
        kryo.register(ShipDataPacket.class);
        kryo.register(JumpPacket.class);
        kryo.register(EventPacket.class);
        kryo.register(ShipStatePacket.class);
        kryo.register(PlayerInfoPacket.class);
        kryo.register(PlayerDataPacket.class);
        kryo.register(PlayerStatePacket.class);
        kryo.register(PlayerJoinPacket.class);
        kryo.register(PlayerLeavePacket.class);
        kryo.register(ChatPacket.class);
        kryo.register(ScorePacket.class);
        kryo.register(StorePacket.class);
        kryo.register(PurchasePacket.class);
        kryo.register(InventoryPacket.class);
        kryo.register(ItemPacket.class);
        kryo.register(AugmentPacket.class);
        kryo.register(DronePacket.class);
        kryo.register(DroneStatePacket.class);
        kryo.register(CloakPacket.class);
        kryo.register(TeleportPacket.class);
        kryo.register(PositionPacket.class);
        kryo.register(BeaconPacket.class);
        kryo.register(MapPacket.class);
        kryo.register(RoutePointPacket.class);
        kryo.register(TimerPacket.class);
        kryo.register(DebugTextPacket.class);
        kryo.register(DebrisPacket.class);
        kryo.register(ExplosionPacket.class);
        kryo.register(DamagePacket.class);
        kryo.register(RepairPacket.class);
        kryo.register(ShipEventPacket.class);
        kryo.register(ShipDirectionPacket.class);
        kryo.register(FleetPacket.class);
        kryo.register(FleetStatePacket.class);
        kryo.register(SystemStatePacket.class);
        kryo.register(SystemPacket.class);
        kryo.register(FleetJoinPacket.class);
        kryo.register(FleetLeavePacket.class);
        kryo.register(FleetOrderPacket.class);
        kryo.register(FleetMovePacket.class);
        kryo.register(FleetTargetPacket.class);
        kryo.register(FleetStatusPacket.class);
        kryo.register(FleetListRecord.class);
        kryo.register(FleetShipRecord.class);
        kryo.register(FleetMemberPacket.class);
        kryo.register(FleetNameRecord.class);
        kryo.register(FleetInvitePacket.class);
        kryo.register(FleetInviteReply.class);
        kryo.register(FleetChatPacket.class);
        kryo.register(NamedRecord.class);
        kryo.register(FleetScorePacket.class);
        kryo.register(NamedTextPacket.class);
        kryo.register(FleetRankPacket.class);
        kryo.register(FlagRecord.class);
        kryo.register(ClearPacket.class);
        kryo.register(CoordsPacket.class);
        kryo.register(FleetResultPacket.class);
        kryo.register(ResetPacket.class);
        kryo.register(ShipNamePacket.class);
        kryo.register(NamedStrings.class);
        kryo.register(TextHolder.class);
        kryo.register(ItemName.class);
        kryo.register(SpriteSnapshot.class);
        kryo.register(PlayerSelfPacket.class);
        kryo.register(PingPacket.class);
        kryo.register(PongPacket.class);
        kryo.register(SelfPacket.class);
        kryo.register(LobbyPacket.class);
        kryo.register(LobbyStatePacket.class);
        kryo.register(ReadyPacket.class);
        kryo.register(GuesserPacket.class);
        kryo.register(GameStartPacket.class);
        kryo.register(SignalPacket.class);
        kryo.register(CrewListPacket.class);
        kryo.register(CrewNamePacket.class);
        kryo.register(CrewPositionPacket.class);
        kryo.register(SectorPacket.class);
        kryo.register(HazardPacket.class);
        kryo.register(SectorListPacket.class);
        kryo.register(SelfInfoPacket.class);
        kryo.register(ShipSystemUpdatePacket.class);
        kryo.register(ShipHealthPacket.class);
        kryo.register(ShipListPacket.class);
        kryo.register(MobSpawnPacket.class);
        kryo.register(MobRemovePacket.class);
        kryo.register(MobPathPacket.class);
        kryo.register(MobTargetPacket.class);
        kryo.register(SettingPacket.class);
        kryo.register(PositionFlagPacket.class);
        kryo.register(SettingsListPacket.class);
        kryo.register(NamedFlagPacket.class);
        kryo.register(PointFlagPacket.class);
        kryo.register(IntMobValuePacket.class);
        kryo.register(StringMobValuePacket.class);
        kryo.register(BooleanMobValuePacket.class);
        kryo.register(KickPacket.class);
        kryo.register(DisconnectPacket.class);
        kryo.register(ShipRemovePacket.class);
        kryo.register(ShipLabelPacket.class);
        kryo.register(RouteDataPacket.class);
        kryo.register(NamedPositionPacket.class);
        kryo.register(TileStatusPacket.class);
        kryo.register(IntPacket.class);
        kryo.register(DirectTcpMessage.class);
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void sendMobDataUdp(Player player, Crewman crewman) {
        // A null player, a null connection or a closed one all return silently, so callers need no
        // checks of their own.
        if (player == null || player.connection == null || !player.connection.isConnected()) {
            return;
        } else {
            try {
                // Written straight to the socket over UDP instead of through player.addListener;
                // on failure the player's connection is dropped and logged, and the caller sees no
                // error.
                player.connection.sendUDP(new MobStatePacket(crewman));
            } catch (Exception e) {
                DataFiles.dropConnection(player.connection);
                Logger.getGlobal().info("Unable to send mob data to " + player.name);
                Logger.getGlobal().info(e.getMessage());
            }
        }
    }

    public void sendMobData(Player player, Crewman crewman) {
        if (player == null || player.connection == null || !player.connection.isConnected()) {
            return;
        } else {
            // Queued counterpart of sendMobDataUdp: the MobDataPacket goes to player.addListener
            // rather than being written to the socket here.
            player.addListener(new MobDataPacket(crewman));
        }
    }

    public void sendPlayerDataUdp(Player player, Player player2) {
        if (player == null || player.connection == null || !player.connection.isConnected()) {
            return;
        } else {
            try {
                // The recipient gets a PlayerSelfPacket when it is the player being described, and
                // a PlayerStatePacket for any other player.
                if (player == player2) {
                    player.connection.sendUDP(new PlayerSelfPacket(player2));
                } else {
                    player.connection.sendUDP(new PlayerStatePacket(player2));
                }
            } catch (Exception e) {
                DataFiles.dropConnection(player.connection);
                Logger.getGlobal().info("Unable to send player data to " + player.name);
                Logger.getGlobal().info(e.getMessage());
            }
        }
    }

    public void sendPlayerData(Player player, Player player2) {
        if (player == null || player.connection == null || !player.connection.isConnected()) {
            return;
        } else {
            player.addListener(new PlayerDataPacket(player2));
        }
    }

    public void sendShip(Player player, Ship ship) {
        // This guard and the ones like it use player.canReachFightTarget instead of the connection
        // checks above; a passing player gets the packet through player.addListener.
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new ShipPacket(ship));
        }
    }

    public void sendDebugText(Player player, String string) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            try {
                // Sent over UDP at once; a failure drops the connection like the other direct
                // sends.
                player.connection.sendUDP(new DebugTextPacket(string));
            } catch (Exception e) {
                Logger.getGlobal().info("Unable to send dddd3 to " + player.name);
                DataFiles.dropConnection(player.connection);
                Logger.getGlobal().info(e.getMessage());
            }
        }
    }

    public void sendTileUpdate(Player player, int i, int j, Direction direction) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            // Only direction.code goes into the packet, not the Direction itself.
            player.addListener(new TileUpdatePacket(i, j, direction.code));
        }
    }

    public void sendTileStatus(Player player, int i, int j, Direction direction) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new TileStatusPacket(i, j, direction.code));
        }
    }

    public void sendShipData(Player player, Ship ship) {
        // Uses the connection guard, so canReachFightTarget is not consulted for this packet.
        if (player == null || player.connection == null || !player.connection.isConnected()) {
            return;
        } else {
            player.addListener(new ShipDataPacket(ship));
        }
    }

    public void sendShipUpdate(Player player, Ship ship) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new ShipUpdatePacket(ship));
        }
    }

    public void sendShipState(Player player, Ship ship) {
        if (player == null || player.connection == null || !player.connection.isConnected()) {
            return;
        } else {
            player.addListener(new ShipStatePacket(ship));
        }
    }

    public void sendSector(Player player) {
        // Uses the player's own currentSector and does nothing while it is null; the two-argument
        // overload further down sends any given Sector under the canReachFightTarget guard.
        if (player == null || player.connection == null || !player.connection.isConnected() || player.currentSector == null) {
            return;
        } else {
            player.addListener(new CurrentSectorPacket(player.currentSector));
        }
    }

    public void sendOpenings(Player player, List<Opening> list) {
        if (player == null || player.connection == null || !player.connection.isConnected()) {
            return;
        } else {
            // Each Opening is passed on by itself in list order; list must be non-null whenever
            // the player is connected.
            for (int i = 0; i < list.size(); i++) {
                player.addListener(list.get(i));
            }

        }
    }

    public void sendPacket(Connection connection, ServerMessage message) {
        // Takes a bare Connection, so it needs no Player; the message goes out over TCP right
        // away.
        if (connection == null || !connection.isConnected()) {
            return;
        } else {
            try {
                connection.sendTCP(message);
            } catch (Exception e) {
                Logger.getGlobal().info("Unable to send 23fsdf4hhb");
                DataFiles.dropConnection(connection);
                Logger.getGlobal().info(e.getMessage());
            }
        }
    }

    public void sendRemoteSector(Player player, RemoteSector remotesector) {
        if (player == null || player.connection == null || !player.connection.isConnected()) {
            return;
        } else {
            try {
                // RemoteSectorPacket goes over UDP at once; failures drop the connection and log
                // the player's name.
                player.connection.sendUDP(new RemoteSectorPacket(remotesector));
            } catch (Exception e) {
                DataFiles.dropConnection(player.connection);
                Logger.getGlobal().info("Caught exception fsdf23 for player " + player.name);
                Logger.getGlobal().info(e.getMessage());
            }
        }
    }

    public void sendEffect(Player player, Effect effect) {
        if (player == null || player.connection == null || !player.connection.isConnected()) {
            return;
        } else {
            player.addListener(new EffectPacket(effect));
        }
    }

    public void sendProjectile(Player player, Projectile projectile) {
        if (player == null || player.connection == null || !player.connection.isConnected()) {
            return;
        } else {
            // A projectile is sent as a SpriteSnapshot built from it.
            player.addListener(new SpriteSnapshot(projectile));
        }
    }

    public void sendDebris(Player player, Debris debris) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new DebrisPacket(debris));
        }
    }

    public void sendRawTcp(Player player, DirectTcpMessage message) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            // Direct TCP with no try block: an exception from sendTCP reaches the caller, and the
            // connection is not dropped here.
            player.connection.sendTCP(message);
        }
    }

    public void sendRawTcpAlt(Player player, DirectTcpReply reply) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            // Same path as sendRawTcp, for a DirectTcpReply.
            player.connection.sendTCP(reply);
        }
    }

    public void sendPosition(Player player, Vector2D vector2d) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new PositionPacket(vector2d));
        }
    }

    public void sendKeyValue(Player player, String string, String string2) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            // The two strings go into a TextMessage in the order given.
            player.addListener(new TextMessage(string, string2));
        }
    }

    public void sendShipEvent(Player player, Ship ship) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new ShipEventPacket(ship));
        }
    }

    public void sendShipUp(Player player, Ship ship) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            // Always sends Direction.UP, with 0 as the middle argument.
            player.addListener(new ShipDirectionPacket(ship, 0, Direction.UP));
        }
    }

    public void sendShipSystem(Player player, Ship ship, ShipSystem shipsystem) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new SystemPacket(ship, shipsystem));
        }
    }

    public void sendShipDetach(Player player, Ship ship) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new FleetShipRecord(ship));
        }
    }

    public void sendString(Player player, String string) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new NamedRecord(string));
        }
    }

    public void sendStringData(Player player, String string, TextData textData) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new NamedTextPacket(string, textData));
        }
    }

    public void sendEmpty(Player player) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new ClearPacket());
        }
    }

    public void sendCoords(Connection connection, int i, int j, int k) {
        // connection must be non-null because only isConnected is checked.
        if (!connection.isConnected()) {
            return;
        } else {
            try {
                // Callers pass i, j, k, but the packet is built as CoordsPacket(k, i, j), so k
                // comes first.
                connection.sendTCP(new CoordsPacket(k, i, j));
            } catch (Exception e) {
                DataFiles.dropConnection(connection);
                Logger.getGlobal().info("Caught exception sending z5 to " + connection);
                Logger.getGlobal().info(e.getMessage());
            }
        }
    }

    public void sendFlag(Connection connection) {
        if (!connection.isConnected()) {
            return;
        } else {
            try {
                // Sends a ResetPacket over TCP; like sendCoords, it needs a non-null connection.
                connection.sendTCP(new ResetPacket());
            } catch (Exception e) {
                DataFiles.dropConnection(connection);
                Logger.getGlobal().info("Caught exception sending r270 to " + connection);
                Logger.getGlobal().info(e.getMessage());
            }
        }
    }

    public void sendShipName(Player player, Ship ship, String string) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            // The ship only supplies its id; the packet carries the string and ship.id.
            player.addListener(new ShipNamePacket(string, ship.id));
        }
    }

    public void sendShipLabel(Player player, Ship ship, String string) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new ShipLabelPacket(string, ship.id));
        }
    }

    public void sendSelf(Player player) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new SelfPacket(player));
        }
    }

    public void sendSelfInfo(Player player) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new SelfInfoPacket(player));
        }
    }

    public void sendGuesser(Player player, CodeGuesser codeguesser, boolean flag) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new GuesserPacket(codeguesser, flag));
        }
    }

    public void sendEmptyFlag(Player player) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new SignalPacket());
        }
    }

    public void sendCrewPos(Player player, Crewman crewman, int i, int j, int k, int l) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            // The four ints are passed in the order given, with crewman.id last.
            player.addListener(new CrewPositionPacket(i, j, k, l, crewman.id));
        }
    }

    public void sendSector(Player player, Sector sector) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new SectorPacket(sector));
        }
    }

    public void sendHazard(Player player, HazardType hazardtype, boolean flag) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new HazardPacket(hazardtype, flag));
        }
    }

    public void sendShipSystemUpdate(Player player, Ship ship, ShipSystem shipsystem, boolean flag) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        }
        // flag chooses the path: true queues the packet through player.addListener, false sends it
        // over UDP at once and drops the connection if that fails.
        if (flag) {
            player.addListener(new ShipSystemUpdatePacket(ship, shipsystem));
        } else {
            try {
                player.connection.sendUDP(new ShipSystemUpdatePacket(ship, shipsystem));
            } catch (Exception e) {
                DataFiles.dropConnection(player.connection);
                Logger.getGlobal().info("Caught exception sending t12 to player " + player.name);
                Logger.getGlobal().info(e.getMessage());
            }
        }
    }

    public void sendShipSystemAlt(Player player, Ship ship, ShipSystem shipsystem) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new SystemStatePacket(ship, shipsystem));
        }
    }

    public void sendShipHealth(Player player, Ship ship) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new ShipHealthPacket(ship));
        }
    }

    public void sendNamedInt(Player player, String string, int i) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            // MapDataSender sends each map chunk through here, with 0 for tile chunks and 1 for
            // point chunks; when canReachFightTarget is false, nothing is queued.
            player.addListener(new NamedIntPacket(string, i));
        }
    }

    public void sendPositionFlag(Player player, Vector2D vector2d, boolean flag) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new PositionFlagPacket(vector2d, flag));
        }
    }

    public void sendNamedFlag(Player player, String string, boolean flag) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new NamedFlagPacket(string, flag));
        }
    }

    public void sendPointFlag(Player player, Point point, boolean flag) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            // Only the point's x and y are copied into the packet.
            player.addListener(new PointFlagPacket(point.x, point.y, flag));
        }
    }

    public void sendMobValue(Player player, int i, String s, int j, Object obj) {
        // Defaults to the queued path by passing flag false.
        sendMobValue(player, i, s, j, obj, false);
    }

    public void sendMobValue(Player player, int i, String s, int j, Object obj, boolean flag) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        }
        MobValuePacket packet = null;
        // The runtime type of obj picks the packet subclass for String, Integer or Boolean; for
        // example, an obj of 5 becomes an IntMobValuePacket carrying 5.
        if (obj instanceof String) {
            packet = new StringMobValuePacket(i, s, j, (String) obj);
        } else if (obj instanceof Integer) {
            packet = new IntMobValuePacket(i, s, j, ((Integer) obj).intValue());
        } else if (obj instanceof Boolean) {
            packet = new BooleanMobValuePacket(i, s, j, (Boolean) obj);
        }
        // flag true writes over TCP now, with no catch, so exceptions reach the caller; flag false
        // queues the packet through player.addListener.
        if (flag) {
            player.connection.sendTCP(packet);
        } else {
            player.addListener(packet);
        }
    }

    public void sendIntTcp(Player player, int i) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            // Direct TCP without a catch, as in sendRawTcp.
            player.connection.sendTCP(new IntPacket(i));
        }
    }

    public void sendCrewman(Player player, Crewman crewman) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new CrewmanPacket(crewman));
        }
    }

    public void sendPlayerFlag(Player player, Player player2) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        }
        // The player itself gets a PlayerSelfPacket, as in sendPlayerDataUdp, but other players
        // get a PlayerInfoPacket rather than a PlayerStatePacket.
        if (player == player2) {
            player.addListener(new PlayerSelfPacket(player2));
        } else {
            player.addListener(new PlayerInfoPacket(player2));
        }
    }

    public void sendRouteData(Player player, String s, Vector2D vector2d, ArrayList<Point> arraylist, Vector2D vector2d1) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new RouteDataPacket(s, vector2d, arraylist, vector2d1));
        }
    }

    public void sendNamedPosition(Player player, String s, Vector2D vector2d) {
        if (player == null || !player.canReachFightTarget()) {
            return;
        } else {
            player.addListener(new NamedPositionPacket(s, vector2d));
        }
    }
}
