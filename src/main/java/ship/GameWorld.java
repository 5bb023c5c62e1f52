/*
 * Holds a sector's live object lists and advances them one step per tick, applying movement,
 * pickups, hits and damage against the arena's tile grid. tick runs five passes in a fixed order:
 * meteors, enemies, projectiles, crates, then players. Damage dealt by projectiles and crates
 * therefore lands on creatures already updated in that tick. Each update pass walks its list from
 * the end, so removing the current index never skips an element. Every broadcast, including the
 * announcements in addProjectile and addCrate, goes through GameConfig.network and only to enemies
 * whose connection is non-null. The add, find and area-query methods work on the same lists the
 * tick loop changes.
 */
package ship;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

public class GameWorld {
   public List<Player2> players;
   public List<ItemDefinition> projectiles;
   public List<ShipTemplate2> crates;
   public List<Npc> meteors = new ArrayList<>();
   public List<PlayerShip> enemies = new ArrayList<>();
   /**
    * Tile grid through which every position lookup, radius query and death handler in this class
    * goes.
    */
   public Sector3 arena;

   public GameWorld(Sector3 arena) {
      this.projectiles = new ArrayList<>();
      this.crates = new ArrayList<>();
      this.players = new ArrayList<>();
      this.arena = arena;
   }

   public void tick() {
      this.updateMeteors();
      this.updateEnemies();
      this.updateProjectiles();
      this.updateCrates();
      this.updatePlayers();
   }

   private void updatePlayers() {
      for(int i = this.players.size() - 1; i >= 0; --i) {
         Player2 player = this.players.get(i);
         player.update();
         // destination is one velocity step ahead of the position, set during update; a step that
         // would leave the grid halts the player instead.
         if(player.isMoving() && this.arena.getTileAt(player.destination) == null) {
            player.stop();
         }

         Cell tile = this.arena.getTileAt(player.position);
         // A player already off the grid is moved to a random position rather than removed.
         if(tile == null) {
            player.position = GameConfig.randomPosition();
         } else if((tile.isShipCell() || !tile.isPassable()) && tile.getOwner() != null && !tile.getOwner().isDestroyed()) {
            // the ship picks up the player's cargo
            Ship2 ship = tile.getOwner();
            // health, score and lives are credited one-for-one as scrap, missiles and drones; for
            // example, a player with health 3 adds 3 scrap.
            ship.addScrap(player.health);
            ship.addMissiles(player.score);
            ship.addDrones(player.lives);
            if(player.hasPilot()) {
               // findFreeItemSlot below zero means no free slot, and then the hull takes the
               // configured damage instead of getting the item; if that damage is configured as 0,
               // addItem is still called.
               if(ship.findFreeItemSlot() < 0 && GameConfig.fullInventoryDamage() != 0) {
                  ship.damageHull(GameConfig.fullInventoryDamage());
               } else {
                  ship.addItem(player.pilot);
               }
            }

            // Once collected, the player leaves the world: its carrier releases its tool,
            // connected enemies are told, and the player is removed from the list.
            player.tickShip();
            this.broadcastPlayerDone(player);
            this.players.remove(i);
         }
      }

   }

   /**
    * Finished projectiles resolve either as an evasion, where the projectile wanders and is not
    * removed here, or as a hit that applies damage and removes it. Unfinished ones are gathered
    * into a digest only when projectile sync is on.
    */
   private void updateProjectiles() {
      DigestBuilder digest = null;
      if (GameConfig.isProjectileSyncEnabled()) {
         digest = new DigestBuilder();
      }

      ItemDefinition projectile;

      for(int i = this.projectiles.size() - 1; i >= 0; --i) {
         projectile = this.projectiles.get(i);
         if(projectile != null) {
            projectile.update();
            if(projectile.finished) {
               // Evasion is rolled at most once; a projectile already marked evaded skips the roll
               // and keeps that outcome.
               if (!projectile.evaded) {
                  // the target ship may dodge the hit when cloaked or by chance
                  Cell tile = this.arena.getTileAt(projectile.destination);
                  if (tile != null && tile.getOwner() != null) {
                     // nextInt(100) yields 0..99, so an engine power value of 20 dodges on 20 of
                     // 100 values, and 100 or more always dodges; a cloaked owner always dodges.
                     // Without an owned tile at the destination, evaded keeps its prior value.
                     projectile.evaded = tile.getOwner().cloaked || new Random().nextInt(100) < tile.getOwner().getEnginePowerValue();
                  }
               }
               if (projectile.evaded) {
                  projectile.wander();
                  this.broadcastHit(new ShapeRecord3(projectile));
               } else {
                  int damage = computeDamage(projectile);
                  this.broadcastDestroy(new RadiusRecord(projectile, damage));
                  this.projectiles.remove(i);
               }
            } else if (digest != null) {
               digest.append(projectile);
            }
         }
      }

      // Called even when sync is off, because broadcastReplayLog ignores a null or empty digest.
      this.broadcastReplayLog(digest);
   }

   private void broadcastHit(ShapeRecord3 hit) {
      for(int i = 0; i < this.enemies.size(); ++i) {
         PlayerShip enemy = this.enemies.get(i);
         if(enemy.connection != null) {
            GameConfig.network.sendAckSecond(enemy, hit);
         }
      }

   }

   private void broadcastDestroy(RadiusRecord destroy) {
      for(int i = 0; i < this.enemies.size(); ++i) {
         PlayerShip enemy = this.enemies.get(i);
         if(enemy.connection != null) {
            GameConfig.network.sendAck(enemy, destroy);
         }
      }

   }

   private void broadcastReplayLog(DigestBuilder replayLog) {
      if(replayLog != null && !replayLog.isEmpty()) {
         for(int i = 0; i < this.enemies.size(); ++i) {
            PlayerShip enemy = this.enemies.get(i);
            if(enemy.connection != null) {
               GameConfig.network.sendPacket(enemy, replayLog);
            }
         }

      }
   }

   /**
    * Each finished crate is applied once and removed in the same step.
    */
   private void updateCrates() {
      ShipTemplate2 crate;

      for(int i = this.crates.size() - 1; i >= 0; --i) {
         crate = this.crates.get(i);
         if(crate != null) {
            crate.update();
            if(crate.finished) {
               this.applyCrate(crate);
               this.crates.remove(i);
            }
         }
      }

   }

   private void updateMeteors() {
      MeteorLog meteorLog = null;
      if(GameConfig.mobSyncEnabled) {
         meteorLog = new MeteorLog();
      }

      for(int i = this.meteors.size() - 1; i >= 0; --i) {
         Npc meteorMob = this.meteors.get(i);
         meteorMob.updateTasks();
         meteorMob.update();
         if(meteorMob.isDead()) {
            // Death is handled, the id unregistered and the meteor removed, all in the tick where
            // isDead is first seen.
            GameConfig.handleNpcDeath(this.arena, meteorMob);
            GameConfig.unregisterMob(meteorMob.id);
            this.meteors.remove(i);
         } else if(GameConfig.mobSyncEnabled && meteorMob.hasMoved()) {
            meteorLog.append(meteorMob);
            // Recording the position resets the reference that hasMoved compares against, so a
            // meteor is logged again only after it moves further.
            meteorMob.updateLastPosition();
         }
      }

      // The log exists only when sync is on, so this guard also keeps broadcastMeteorLog from
      // receiving null.
      if(GameConfig.mobSyncEnabled) {
         this.broadcastMeteorLog(meteorLog);
      }

   }

   private void broadcastMeteorLog(MeteorLog meteorLog) {
      if(!meteorLog.isEmpty()) {
         for(int i = 0; i < this.enemies.size(); ++i) {
            PlayerShip enemy = this.enemies.get(i);
            if(enemy.connection != null) {
               GameConfig.network.sendRawPacket(enemy, meteorLog);
            }
         }

      }
   }

   private void updateEnemies() {
      for(int i = this.enemies.size() - 1; i >= 0; --i) {
         PlayerShip enemy = this.enemies.get(i);
         // AI tasks run only for enemies that are not isWallReachable and have aiEnabled; all
         // enemies are still updated below.
         if(!enemy.isWallReachable() && enemy.aiEnabled) {
            enemy.updateTasks();
         }

         // State is captured before update so the death handler fires only on the tick an enemy
         // turns dead. An enemy whose state was already DEAD is skipped even though isDead stays
         // true.
         MobState state = enemy.state;
         enemy.update();
         if(enemy.isDead() && state != MobState.DEAD) {
            GameConfig.handlePlayerShipDeath(this.arena, enemy);
         }
      }

   }

   public void addPlayer(Player2 player) {
      this.players.add(player);
   }

   /**
    * Compares the argument with each player's id, ignoring case, and returns the first match or
    * null.
    */
   public Player2 findPlayer(String name) {
      for(int i = 0; i < this.players.size(); ++i) {
         Player2 player = this.players.get(i);
         if(player.id.equalsIgnoreCase(name)) {
            return player;
         }
      }

      return null;
   }

   public void removePlayerByName(String name) {
      Player2 player = this.findPlayer(name);
      if(player != null) {
         this.removePlayer(player);
      }

   }

   public void removePlayer(Player2 player) {
      this.players.remove(player);
   }

   public void addMeteor(Npc meteorMob) {
      this.meteors.add(meteorMob);
   }

   public void removeMeteor(Npc meteorMob) {
      this.meteors.remove(meteorMob);
   }

   public void addEnemy(PlayerShip enemy) {
      this.enemies.add(enemy);
   }

   public void removeEnemy(PlayerShip enemy) {
      this.enemies.remove(enemy);
   }

   /**
    * Returns a new list of the enemies whose isWallReachable is true, the same ones updateEnemies
    * skips for AI tasks.
    */
   public List<PlayerShip> getPilotedEnemies() {
      List<PlayerShip> pilotedEnemies = new ArrayList<>();
      for(int i = 0; i < this.enemies.size(); ++i) {
         PlayerShip enemy = this.enemies.get(i);
         if(enemy.isWallReachable()) {
            pilotedEnemies.add(enemy);
         }
      }

      return pilotedEnemies;
   }

   /**
    * Matches crewName, ignoring case; findEnemyByName matches id instead.
    */
   public PlayerShip findEnemy(String connectionName) {
      for(int i = 0; i < this.enemies.size(); ++i) {
         PlayerShip enemy = this.enemies.get(i);
         if(enemy.crewName.equalsIgnoreCase(connectionName)) {
            return enemy;
         }
      }

      return null;
   }

   /**
    * Matches crewName like findMeteorsByName, but returns only the first hit or null.
    */
   public Npc findMeteor(String id) {
      for(int i = 0; i < this.meteors.size(); ++i) {
         Npc meteor = this.meteors.get(i);
         if(meteor.crewName.equalsIgnoreCase(id)) {
            return meteor;
         }
      }

      return null;
   }

   /**
    * Matches each meteor's id, ignoring case, and returns every match, or an empty list when none
    * match.
    */
   public List<Npc> findMeteorsByType(String type) {
      List<Npc> found = new ArrayList<>();
      for(int i = 0; i < this.meteors.size(); ++i) {
         Npc meteor = this.meteors.get(i);
         if(meteor.id.equalsIgnoreCase(type)) {
            found.add(meteor);
         }
      }

      return found;
   }

   public List<Npc> findMeteorsByName(String name) {
      List<Npc> found = new ArrayList<>();
      for(int i = 0; i < this.meteors.size(); ++i) {
         Npc meteor = this.meteors.get(i);
         if(meteor.crewName.equalsIgnoreCase(name)) {
            found.add(meteor);
         }
      }

      return found;
   }

   /**
    * First meteor whose id matches, ignoring case; applyCrate uses it as the fallback after
    * findEnemyByName.
    */
   public Npc findMeteorByType(String type) {
      for(int i = 0; i < this.meteors.size(); ++i) {
         Npc meteor = this.meteors.get(i);
         if(meteor.id.equalsIgnoreCase(type)) {
            return meteor;
         }
      }

      return null;
   }

   public PlayerShip findEnemyByName(String name) {
      for(int i = 0; i < this.enemies.size(); ++i) {
         PlayerShip entity = this.enemies.get(i);
         if(entity.id.equalsIgnoreCase(name)) {
            return entity;
         }
      }

      return null;
   }

   /**
    * Unpacks the projectile's template into applyAreaDamage, using 0 or false for every weapon
    * stat when the template is null. Shield impact is fixed at 1, oxygen boost at 0, and the
    * attacker is always recorded. Breach and fire are each rolled against 0..99, so a breachChance
    * of 30 succeeds on 30 of 100 values and a chance of 0 never does.
    */
   private int computeDamage(ItemDefinition projectile) {
      Ship2 launcherShip = null;
      if(projectile.template != null) {
         launcherShip = projectile.template.ship;
      }

      Context weapon = projectile.template;
      return this.applyAreaDamage(projectile.destination, weapon == null ? 0 : weapon.splashRadius, launcherShip, weapon == null ? 0 : weapon.shieldPiercing, 1, weapon == null ? 0 : weapon.ionDamage, weapon == null ? 0 : weapon.shotDamage, weapon == null ? 0 : weapon.systemDamage, weapon != null && new Random().nextInt(100) < weapon.breachChance, weapon != null && new Random().nextInt(100) < weapon.fireChance, weapon == null ? 0 : weapon.crewDamage, 0, projectile.targetEvents, projectile.randomTargetEvent, projectile.ownerEvents, projectile.randomOwnerEvent, projectile.targetShieldEvents, projectile.randomTargetShieldEvent, projectile.ownerShieldEvents, projectile.randomOwnerShieldEvent, true, projectile.ownerEventsOnMiss);
   }

   // Ships whose shields are above the threshold only lose shields; the others take hull and system damage.
   public int applyAreaDamage(Vector2 position, int radius, Ship2 owner, int shieldPiercing, int shieldImpactDamage, int ionDamage, int hullDamage, int systemImpactDamage, boolean breach, boolean fire, int crewDamage, int oxygenBoost, List<String> targetEvents, boolean randomTargetEvent, List<String> ownerEvents, boolean randomOwnerEvent, List<String> targetShieldEvents, boolean randomTargetShieldEvent, List<String> ownerShieldEvents, boolean randomOwnerShieldEvent, boolean recordAttacker, boolean ownerEventsOnMiss) {
      // Returns the sum of hullDamage over ships that took the hull branch; for example, two
      // unshielded ships hit with hullDamage 3 return 6. Safe-zone ships and shield-absorbed hits
      // add nothing.
      int totalHullDamage = 0;
      Set<Cell> obstacleSet = new HashSet<>();
      Map<Ship2, Set<Cell>> targets = this.arena.getTilesInRadius(position, radius);
      Cell sourceTile = this.arena.getTileAt(position);
      // With ownerEventsOnMiss set, a hit on empty space or off the grid only fires the owner's
      // events and deals no damage; without that flag, radius damage still runs.
      if(ownerEventsOnMiss && (sourceTile == null || sourceTile.isSpace())) {
         GameConfig.fireHitEvents(owner, null, owner, ownerEvents, randomOwnerEvent, position);
      } else {

         for(Map.Entry<Ship2, Set<Cell>> tilesInRadius : targets.entrySet()) {
            Ship2 target = tilesInRadius.getKey();
            if(!target.safeZone) {
               // Shields block only when they exceed shieldPiercing: shields 2 against piercing 1
               // lose shieldImpactDamage, while shields 1 against piercing 1 take the hull branch.
               if(target.shields > shieldPiercing) {
                  target.removeShields(shieldImpactDamage);
                  if(GameConfig.isShieldRechargeOnHit()) {
                     for(ShipSystem2 shieldSystem : target.getActiveSystemsOfType(SystemType.SHIELDS)) {
                        // On-hit recharge queues ionDamage on every active shield system of the
                        // target.
                        shieldSystem.queueCharge(ionDamage);
                     }
                  }

                  GameConfig.fireHitEvents(target, target, owner, targetShieldEvents, randomTargetShieldEvent, position);
                  // Owner events fire only for a non-null owner outside a safe zone.
                  if(owner != null && !owner.safeZone) {
                     GameConfig.fireHitEvents(owner, target, owner, ownerShieldEvents, randomOwnerShieldEvent, position);
                  }
               } else {
                  totalHullDamage += hullDamage;
                  target.damageHull(hullDamage);
                  GameConfig.fireHitEvents(target, target, owner, targetEvents, randomTargetEvent, position);
                  if(owner != null) {
                     if(recordAttacker) {
                        target.recordAttackerShip(owner);
                     }

                     if(!owner.safeZone) {
                        GameConfig.fireHitEvents(owner, target, owner, ownerEvents, randomOwnerEvent, position);
                     }
                  }

                  // Only tiles of ships that took the hull branch are collected, so creatures
                  // standing on a shielded ship escape crewDamage.
                  obstacleSet.addAll(tilesInRadius.getValue());

                  for(Cell tile : tilesInRadius.getValue()) {
                     // A tile hosting a system has ionDamage queued as charge and takes
                     // systemImpactDamage.
                     if(tile.ship != null) {
                        tile.ship.queueCharge(ionDamage);
                        tile.ship.takeDamage(systemImpactDamage);
                     }

                     if(tile.isShipCell()) {
                        if(oxygenBoost != 0) {
                           // Integer arithmetic: a max energy of 100 with oxygenBoost 25 adds 25,
                           // but a max of 10 with boost 5 gives 50 / 100 and adds 0.
                           tile.energy += GameConfig.getMaxEnergy() * oxygenBoost / 100;
                        }

                        if(breach) {
                           tile.resetBoost();
                        }

                        if(fire) {
                           tile.restartCooldown();
                        }
                     }
                  }
               }
            }
         }

         // Meteors and enemies are checked together; inactive ones are skipped, and each takes
         // crewDamage once if its current tile is among the collected tiles.
         List<Crewman2> affectedCrewmen = new ArrayList<>();
         affectedCrewmen.addAll(this.meteors);
         affectedCrewmen.addAll(this.enemies);

         for(Crewman2 crewman : affectedCrewmen) {
            if(!crewman.isInactive()) {
               if(obstacleSet.contains(crewman.currentTile)) {
                  crewman.takeDamage(crewDamage);
               }
            }
         }

      }
      return totalHullDamage;
   }

   /**
    * Resolves a finished crate in two independent parts: a named hit on one creature, then effects
    * on the tile under the crate's position.
    */
   private void applyCrate(ShipTemplate2 projectile) {
      if(projectile.name != null) {
         // The name is tried as an enemy id first, then as a meteor id.
         Crewman2 crewMob = this.findEnemyByName(projectile.name);
         if(crewMob == null) {
            crewMob = this.findMeteorByType(projectile.name);
         }

         // Damage lands only if the creature's current bounds still contain the crate's position.
         if(crewMob != null && crewMob.getBounds().contains(projectile.position.x, projectile.position.y)) {
            crewMob.takeDamage(projectile.damage);
            if(projectile.template.owner != null) {
               // The crate owner becomes a target of the hit creature; if the creature stands on a
               // ship that counts it as crew or owner, that ship raises a boarding alert against
               // the crate owner.
               crewMob.addTarget(projectile.template.owner.id);
               if(crewMob.currentTile != null) {
                  Ship2 ship = crewMob.currentTile.getOwner();
                  if(ship != null && ship.isCrewOrOwner(crewMob.crewName)) {
                     ship.raiseBoardingAlert(projectile.template.owner);
                  }
               }
            }
         }
      }

      Cell tile = this.arena.getTileAt(projectile.position);
      if(tile != null) {
         // Both location and spawnPoint must be set before anything is pushed; the tile's owning
         // ship then raises a boarding alert.
         if(projectile.location != null && projectile.spawnPoint != null) {
            projectile.location.push(projectile.spawnPoint, projectile.rank);
            if(tile.getOwner() != null) {
               tile.getOwner().raiseBoardingAlert(projectile.template.owner);
            }
         }

         // System damage applies only when the crate is flagged to hit systems and the tile hosts
         // one.
         if(projectile.hitsSystem && tile.ship != null) {
            tile.ship.takeDamage(projectile.systemDamage);
            if(tile.getOwner() != null) {
               tile.getOwner().raiseAlert(projectile.template.owner);
            }
         }
      }

   }

   private void broadcastPlayerDone(Player2 player) {
      for(int i = 0; i < this.enemies.size(); ++i) {
         PlayerShip enemy = this.enemies.get(i);
         if(enemy.connection != null) {
            GameConfig.network.sendTilePacket(enemy, player);
         }
      }

   }

   /**
    * Adds the projectile and then sends each enemy with a connection an entity packet; addCrate
    * does the same with a zone packet.
    */
   public void addProjectile(ItemDefinition projectile) {
      this.projectiles.add(projectile);

      for(int i = 0; i < this.enemies.size(); ++i) {
         PlayerShip entity = this.enemies.get(i);
         if(entity.connection != null) {
            GameConfig.network.sendEntityPacket(entity, projectile);
         }
      }

   }

   public void addCrate(ShipTemplate2 projectile) {
      this.crates.add(projectile);

      for(int i = 0; i < this.enemies.size(); ++i) {
         PlayerShip entity = this.enemies.get(i);
         if(entity.connection != null) {
            GameConfig.network.sendZonePacket(entity, projectile);
         }
      }

   }

   /**
    * The broadcasts need only a non-null connection, but this list also requires isConnected.
    */
   public List<PlayerShip> getConnectedEnemies() {
      List<PlayerShip> players = new ArrayList<>();

      for(int i = 0; i < this.enemies.size(); ++i) {
         PlayerShip entity = this.enemies.get(i);
         if(entity.connection != null && entity.connection.isConnected()) {
            players.add(entity);
         }
      }

      return players;
   }

   /**
    * Dead meteors are excluded even while still in the list, and any overlap with rect counts, not
    * only full containment.
    */
   public List<Npc> meteorsInside(Rectangle rect) {
      List<Npc> insideList = new ArrayList<>();

      for(int i = 0; i < this.meteors.size(); ++i) {
         Npc mob = this.meteors.get(i);
         if(!mob.isDead() && rect.intersects(mob.getBounds())) {
            insideList.add(mob);
         }
      }

      return insideList;
   }

   public List<PlayerShip> enemiesInside(Rectangle rect) {
      List<PlayerShip> insideList = new ArrayList<>();

      for(int i = 0; i < this.enemies.size(); ++i) {
         PlayerShip entity = this.enemies.get(i);
         if(!entity.isDead() && rect.intersects(entity.getBounds())) {
            insideList.add(entity);
         }
      }

      return insideList;
   }

   /**
    * Equips at most one player: the first, scanning from the end, whose bounds overlap the
    * entity's and that is not already its equipped tool.
    */
   public void attachToPlayer(PlayerShip entity) {
      for(int i = this.players.size() - 1; i >= 0; --i) {
         Player2 player = this.players.get(i);
         if(entity.equippedTool != player && player.getBounds().intersects(entity.getBounds())) {
            entity.equipTool(player);
            break;
         }
      }

   }

   /**
    * Returns only players with no ship, scanned from the end, so the list comes out in reverse
    * insertion order.
    */
   public List<Player2> playersInside(Rectangle rectangle) {
      List<Player2> playersInside = new ArrayList<>();

      for(int i = this.players.size() - 1; i >= 0; --i) {
         Player2 player = this.players.get(i);
         if(player.ship == null && player.getBounds().intersects(rectangle)) {
            playersInside.add(player);
         }
      }

      return playersInside;
   }
}
