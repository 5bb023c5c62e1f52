/*
 * Receives KryoNet network events for the game server and turns each incoming object into a call
 * on the shared static GameConfig state or a direct TCP reply on the same connection. Connect
 * events are only logged, while disconnects are logged and then handed to GameConfig. Received
 * objects are dispatched by runtime type through one instanceof chain, and the first branch that
 * matches wins. Login and registration fill a response's message on each failure path and send it
 * back, and model lookups answer with either a wrapped model or an empty reply. An exception
 * thrown while handling a packet is caught and logged, so it does not escape to KryoNet's listener
 * thread.
 */
package ship;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;

/**
 * Holds no fields of its own; all state it reads or changes lives in GameConfig, so one instance
 * can serve every connection.
 */
public class PacketListener extends Listener {

  @Override
  public void connected(Connection connection) {
    // No player state is created here; a connection is tied to a ship later, through the
    // LoginRequest branch.
    Logger.getGlobal().info("Incoming connection form " + connection.getRemoteAddressTCP());
    
  }
  
  @Override
  public void disconnected(Connection connection) {
    Logger.getGlobal().info(connection + " disconnected");
    // The log line comes first, so the connection is still printed before GameConfig drops
    // whatever it keeps for it.
    GameConfig.removeConnection(connection);
    
  }
  
  //Runs on Kryonet's thread: hold the lock the game loop holds while it ticks the sectors
  @Override
  public void received(Connection connection, Object object) {
    // Since handle runs inside this block, a slow handler holds up the game loop for as long as it
    // runs, and a tick cannot change GameConfig halfway through a packet.
    synchronized (GameConfig.tickLock) {
      handle(connection, object);
    }
  }

  /**
   * Types that match no branch fall through silently with no reply. The early return in the
   * EmptyEventRecordE branch leaves only this method, and the lock is still released by the
   * synchronized block in received.
   */
  private void handle(Connection connection, Object object) {
    try {
      if (object instanceof LoginRequest) {
        LoginRequest loginRequest = (LoginRequest) object;
        LoginResponse response = new LoginResponse();
        // Stays false unless GameConfig.login returns a ship, so a version mismatch, ban, restart,
        // wrong password or null ship all reach the client as a failed response.
        boolean success = false;
        PlayerShip ship = null;
        
        // Checks run in this order: version, ban, restart, then password. For example, a banned
        // player with a correct password gets "You are banned." and the password is never hashed
        // or checked.
        if (GameConfig.isVersionValid(loginRequest.clientVersion)) {
          // The login is trimmed on each use, so " pilot " and "pilot" are treated as the same
          // name for the ban, password and login calls.
          if (GameConfig.isBanned(connection, loginRequest.login.trim())) {
            response.message = "You are banned.";
          }
          else if (GameConfig.restarting) {
            response.message = "Server is restarting";
          }
          else {
            // The password is hashed with the same true flag used by registration, so the hash
            // compared here is built the same way as the one stored. Unlike the login, the
            // password is not trimmed.
            if (!GameConfig.checkPassword(loginRequest.login.trim(), GameConfig.hashPassword(loginRequest.password, true))) { // login failed
              response.message = "Wrong login or password.";
            }
            else {
              ship = GameConfig.login(loginRequest.login.trim(), connection);
              if (ship != null) {
                success = true;
                // The connection is attached to the ship only after GameConfig.login returns it,
                // so the connection field is never set on the failure paths.
                ship.setConnection(connection);
              }
              else response.message = "Unable to login.";
            }
          }
        }
        else {
          // Both versions are put in the message so the player can see which side is out of date.
          response.message = "Client version [" + loginRequest.clientVersion + "]  -  Server version [" + GameConfig.getServerVersion() + "]";
        }
        
        response.success = success;
        
        // The login result is sent before any level data, so the client learns it is logged in
        // before LevelStats arrives.
        connection.sendTCP(response);
        // Runs only for a successful login whose ship is on a map. LevelStats is built from that
        // map, then the ship is taken off the map before its current tile is updated, in that
        // order.
        if (success && ship != null && ship.map != null) {
          connection.sendTCP(new LevelStats(ship.map));
          ship.map.removePlayerFully(ship);
          ship.updateCurrentTile();
        }
      }
      else if (object instanceof RegisterRequest) {
        RegisterRequest registerRequest = (RegisterRequest) object;
        // Starts as a failure and becomes a success only when registerPlayer returns true.
        RegisterResponse response = new RegisterResponse(false);
        if (GameConfig.isVersionValid(registerRequest.clientVersion)) {
          // The login is trimmed before the empty check but the password is not. A login of "   "
          // is rejected, while a password of a single space passes.
          if (!registerRequest.login.trim().isEmpty() && !registerRequest.password.isEmpty()) {
            if (!GameConfig.isNameTaken(registerRequest.login.trim())) {
              // Uses the same hash call as login, so a player registered here can log in with the
              // same password.
              if (GameConfig.registerPlayer(registerRequest.login.trim(), GameConfig.hashPassword(registerRequest.password ,true), registerRequest.settings)) response.success = true;
              else response.message = "Unable to register new player!";
            }
            else response.message = "Login already taken!";
          }
          else response.message = "Login or password is empty!";
          
          
          
        }
        else {
          response.message = "Client version [" + registerRequest.clientVersion + "]  -  Server version [" + GameConfig.getServerVersion() + "]";
        }
        connection.sendTCP(response);
      }
      else if (object instanceof RenameRequest) { // RenameRequest
        RenameRequest renameRequest = (RenameRequest) object;
        // Only newName is trimmed; oldName is passed exactly as the client sent it.
        GameConfig.renamePlayer(connection, renameRequest.oldName, renameRequest.newName.trim());
      }
      else if (object instanceof SnapshotA) { // Snapshot
        SnapshotResponse snapshotResponse = new SnapshotResponse();
        // The snapshot is built from both the request and the sender's connection, and the reply
        // goes back on that same connection.
        snapshotResponse.snapshot = GameConfig.buildSnapshot((SnapshotA) object, connection);
        connection.sendTCP(snapshotResponse);
      }
      else if (object instanceof DataMessage) {
        GameConfig.handleDataMessage(connection, (DataMessage) object);
      }
      else if (object instanceof EmptyMessageC) {
        GameConfig.sendEmptyReply(connection);
      }
      else if (object instanceof PairMessage) {
        GameConfig.handlePairMessage(connection, (PairMessage) object);
      }
      else if (object instanceof TwoTextRecord) {
        GameConfig.handleTwoTextRecord(connection, (TwoTextRecord) object);
      }
      else if (object instanceof FormatValue) {
        // Here the packet's text is treated as a client version. A valid one gets a GameState, and
        // an invalid one gets a failed LoginResponse with the same mismatch message as a login
        // would.
        if (GameConfig.isVersionValid(((FormatValue) object).text)) {
          connection.sendTCP(new GameState());
        }
        else {
          LoginResponse response = new LoginResponse();
          response.message = "Client version [" + ((FormatValue) object).text + "]  -  Server version [" + GameConfig.getServerVersion() + "]";
          response.success = false;
          connection.sendTCP(response);
        }
      }
      else if (object instanceof IndexValue) {
        IndexValue request = (IndexValue) object;
        // IndexValue and CountValue share setEnabled. Here the index is passed with true, and in
        // the next branch the amount is passed with false.
        GameConfig.setEnabled(connection, request.index, true);
      }
      else if (object instanceof CountValue) {
        CountValue request = (CountValue) object;
        GameConfig.setEnabled(connection, request.amount, false);
      }
      else if (object instanceof PlacedIndexed) {
        GameConfig.handlePlacedIndexed(connection, (PlacedIndexed) object);
      }
      else if (object instanceof ScaleRecord) {
        GameConfig.handleScaleRecord(connection, (ScaleRecord) object);
      }
      else if (object instanceof LinkRecord) {
        GameConfig.handleLinkRecord(connection, (LinkRecord) object);
      }
      else if (object instanceof EmptyRecord1) {
        GameConfig.handleEmptyRecord1(connection);
      }
      else if (object instanceof TimedRecord) {
        TimedRecord request = (TimedRecord) object;
        GameConfig.handleTimedRecord(connection, request.name, request.target, request.index);
      }
      else if (object instanceof LinkRecord2) {
        GameConfig.handleLinkRecord2(connection, (LinkRecord2) object);
      }
      else if (object instanceof PayloadRecord) {
        GameConfig.handlePayloadRecord(connection, (PayloadRecord) object);
      }
      else if (object instanceof EmptyRecord5) {
        GameConfig.handleEmptyRecord5(connection);
      }
      else if (object instanceof MarkerRecord) {
        GameConfig.handleMarkerRecord(connection);
      }
      else if (object instanceof CodeValue) {
        // This inner try keeps a lookup failure out of the outer catch, so the client still gets
        // an empty reply instead of no answer at all.
        try {
          Ship2 value = GameConfig.world.getShipModel(((CodeValue) object).text);
          if (value != null) {
            connection.sendTCP(new MapSnapshot(value));
          } else {
            GameConfig.sendEmptyReply(connection);
          }
        } catch (Exception e) {
          GameConfig.sendEmptyReply(connection);
        }
      }
      else if (object instanceof KeyValue) {
        try {
          ShipSystem2 value = GameConfig.world.getShipSystemModel(((KeyValue)object).text);
          if (value != null) {
            connection.sendTCP(new ClientInfo(value));
          } else {
            GameConfig.sendEmptyReply(connection);
          }
        } catch (Exception e) {
          // Among the model lookups, only this branch logs the exception before replying empty.
          Logger.getGlobal().info(e.getMessage());
          GameConfig.sendEmptyReply(connection);
        }
      }
      else if (object instanceof GroupValue) {
        try {
          // Returns an ItemDefinition for the given text, wrapped in DescriptorValue, or an empty
          // reply when the lookup yields null or throws.
          ItemDefinition value = GameConfig.world.getShipProjectileModel(((GroupValue)object).text);
          if (value != null) {
            connection.sendTCP(new DescriptorValue(value));
          } else {
            GameConfig.sendEmptyReply(connection);
          }
        } catch (Exception e) {
          GameConfig.sendEmptyReply(connection);
        }
      }
      else if (object instanceof HandleValue) {
        GameConfig.handleHandleValue((HandleValue) object, connection);
      }
      else if (object instanceof IconValue) {
        GameConfig.handleIconValue((IconValue) object, connection);
      }
      else if (object instanceof JoinValue) {
        GameConfig.handleJoinValue((JoinValue) object, connection);
      }
      else if (object instanceof FlagValue) {
        FlagValue request = (FlagValue) object;
        // The flag on the packet chooses between two separate GameConfig calls rather than being
        // passed through as a value.
        if (request.enabled) GameConfig.enableAi(connection);
        else GameConfig.disableAi(connection);
      }
      else if (object instanceof IntPair) {
        GameConfig.handleIntPair(connection, (IntPair) object);
      }
      else if (object instanceof SourceValue) {
        GameConfig.handleSourceValue(connection, (SourceValue) object);
      }
      else if (object instanceof MarkerRecord2) {
        GameConfig.handleMarkerRecord2(connection);
      }
      else if (object instanceof MoveRecord) {
        GameConfig.handleMoveRecord(connection, (MoveRecord) object);
      }
      else if (object instanceof TargetRecord) {
        GameConfig.handleTargetRecord(connection, (TargetRecord) object);
      }
      else if (object instanceof SlotRecord) {
        GameConfig.handleSlotRecord(connection, (SlotRecord) object);
      }
      else if (object instanceof OffsetRecord) {
        GameConfig.handleOffsetRecord(connection, (OffsetRecord) object);
      }
      else if (object instanceof SlotRecord2) {
        GameConfig.handleSlotRecord2(connection, (SlotRecord2) object);
      }
      else if (object instanceof CounterRecord) {
        GameConfig.handleCounterRecord(connection, (CounterRecord) object);
      }
      else if (object instanceof PairRecord) {
        GameConfig.handlePairRecord(connection, (PairRecord) object);
      }
      else if (object instanceof ShipCountRecord) {
        GameConfig.handleShipCountRecord(connection, (ShipCountRecord)object);
      }
      else if (object instanceof ShipAmountRecord) {
        GameConfig.handleShipAmountRecord(connection, (ShipAmountRecord)object);
      }
      else if (object instanceof SystemDamageRecord) {
        GameConfig.handleSystemDamageRecord(connection, (SystemDamageRecord)object);
      }
      else if (object instanceof SystemRepairRecord) {
        GameConfig.handleSystemRepairRecord(connection, (SystemRepairRecord)object);
      }
      else if (object instanceof SystemHitRecord) {
        GameConfig.handleSystemHitRecord(connection, (SystemHitRecord)object);
      }
      else if (object instanceof SystemBreakRecord) {
        GameConfig.handleSystemBreakRecord(connection, (SystemBreakRecord)object);
      }
      else if (object instanceof SystemRecord) {
        GameConfig.handleSystemRecord(connection, (SystemRecord)object);
      }
      else if (object instanceof SystemNameRecord) {
        GameConfig.handleSystemNameRecord(connection, (SystemNameRecord)object);
      }
      else if (object instanceof UnitSnapshot) {
        GameConfig.handleShipRecord(connection, (UnitSnapshot)object);
      }
      else if (object instanceof ItemRecord) {
        GameConfig.handleItemRecord(connection, (ItemRecord)object);
      }
      else if (object instanceof EmptyEventRecordA) {
        GameConfig.handleEmptyEventRecordA(connection);
      }
      else if (object instanceof EmptyEventRecordB) {
        GameConfig.handleEmptyEventRecordB(connection);
      }
      else if (object instanceof EmptyEventRecordC) {
        GameConfig.handleEmptyEventRecordC(connection);
      }
      else if (object instanceof NamedRecord2) {
        GameConfig.handleNamedRecord2(connection, (NamedRecord2)object);
      }
      else if (object instanceof FlaggedRecord) {
        GameConfig.handleFlaggedRecord(connection, (FlaggedRecord)object);
      }
      else if (object instanceof EmptyEventRecordD) {
        GameConfig.handleEmptyEventRecordD(connection, (EmptyEventRecordD)object);
      }
      else if (object instanceof EmptyEventRecordE) { 
        if (!GameConfig.connections.containsKey(connection)) return; // only a logged-in player ends the game
        // When a stop is already pending, the flag is set true again and endGame is not called.
        // Otherwise the game ends only if one is running, so this packet does nothing while no
        // game is running.
        if (GameConfig.pendingStop) GameConfig.setPendingStop(true);
        else if (GameConfig.isGameRunning()) GameConfig.endGame();
      }
      else if (object instanceof StringRecord2) {
        try {
          // Follows the same lookup-or-empty-reply pattern as the ship, system and projectile
          // model branches above.
          ShipTemplate2 value = GameConfig.world.getMobProjectileModel(((StringRecord2)object).text);
          if (value != null) {
            connection.sendTCP(new GameNameRecord(value));
          } else {
            GameConfig.sendEmptyReply(connection);
          }
        } catch (Exception e) {
          GameConfig.sendEmptyReply(connection);
        }
      }
      else if (object instanceof EmptyMessageD) {
        GameConfig.handleEmptyMessageD(connection);
      }
      else if (object instanceof PlanetFlag) {
        GameConfig.handlePlanetFlag(connection, (PlanetFlag)object);
      }
      else if (object instanceof Vector2f) {
        GameConfig.handleVector2f(connection, (Vector2f)object);
      }
      else if (object instanceof PositionAndLevel) {
        GameConfig.handlePositionAndLevel(connection, (PositionAndLevel)object);
      }
      else if (object instanceof EmptyRecord2) {
        GameConfig.handleEmptyRecord2(connection);
      }
      else if (object instanceof EmptyRecord3) {
        GameConfig.handleEmptyRecord3(connection);
      }
      else if (object instanceof CodeRecord) {
        GameConfig.handleCodeRecord(connection, (CodeRecord)object);
      }
      else if (object instanceof EmptyMessageE) {
        GameConfig.handleEmptyMessageE(connection);
      }
      else if (object instanceof LabelMessage) {
        GameConfig.handleLabelMessage(connection, (LabelMessage)object);
      }
      else if (object instanceof EmptyMessageG) {
        GameConfig.handleEmptyMessageG(connection);
      }
      else if (object instanceof ValueMessage) {
        GameConfig.handleValueMessage(connection, (ValueMessage)object);
      }
      else if (object instanceof EmptyMessageH) {
        GameConfig.handleEmptyMessageH(connection);
      }
      else if (object instanceof TransferRecord) {
        GameConfig.handleTransferRecord(connection, (TransferRecord)object);
      }
      else if (object instanceof TextValue) {
        GameConfig.handleTextValue(connection, (TextValue)object);
      }
      else if (object instanceof IntMessage) {
        // Only the packet's value field is passed on, not the packet itself.
        GameConfig.handleIntMessage(connection, ((IntMessage)object).value);
      }
      else if (object instanceof EmptyMessageA) {
        GameConfig.handleEmptyMessageA(connection);
      }
      else if (object instanceof IntFlag) {
        // Both fields are unpacked here, so the handler receives the count and flag as separate
        // arguments.
        GameConfig.handleIntFlag(connection, ((IntFlag)object).count, ((IntFlag)object).flag);
      }
      else if (object instanceof StringMessage) {
        GameConfig.handleStringMessage(connection, ((StringMessage)object).text);
      }
      else if (object instanceof NameMessage) {
        GameConfig.handleNameMessage(connection, ((NameMessage)object).name);
      }
      else if (object instanceof EmptyMessageB) {
        GameConfig.handleEmptyMessageB(connection);
      }
    } catch (Exception e) {
      // No reply is sent when handling fails, so the client gets no answer for that packet. The
      // sender's connection is logged first, then the exception message.
      Logger.getGlobal().info("[Server]: Error reading packet from " + connection);
      Logger.getGlobal().info(e.getMessage());
    }
  }
}
