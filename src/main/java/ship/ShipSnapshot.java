/*
 * Message2 that flattens a Ship2 into plain fields: layout and name strings, a position narrowed
 * to float, health and shield values, power and energy figures for the engines, hyperdrive and
 * cloak, free-system flags, missile and drone counts, timers in whole seconds, scrap, value and
 * shading strings. The constructor only reads the ship and changes nothing on it. The no-argument
 * form leaves every field at its default, for the deserialising side to fill.
 */
package ship;

import tk.renvivex.spaceteamserver.GameConfig;

public class ShipSnapshot extends Message2
{
  public String modelName;
  public String faction;
  public int level;
  public int rank;
  public float posX;
  public float posY;
  public int hullMax;
  public int shieldMax;
  public int fuelMax;
  public int cargoMax;
  public boolean docked;
  public boolean hostile;
  public int money;
  public String message;
  public int status;
  public String weapon;
  public String description;
  public String sector;
  public int cloaked;
  public int speed;
  public int turnRate;
  public int acceleration;
  public int armor;
  public int shieldLevel;
  public int fuel;
  public int oxygen;
  public int energy;
  public int heat;
  public int mass;
  public int radius;
  public int ammo;
  public int scanRange;
  public int lootCount;
  public int tier;
  public boolean hasShields;
  public boolean isDisabled;
  public boolean isPatrolling;
  public boolean isMining;
  public boolean isTrading;
  public boolean isSelected;
  public int kills;
  public int deaths;
  public int width;
  public int height;
  public String hint;
  public int credits;
  public int cost;
  public String title;
  public String subtitle;
  public boolean isBoss;
  public int killScore;
  public int scoreBonus;


  public ShipSnapshot()
  {
  }


  public ShipSnapshot(Ship2 m)
  {
    // The layout string fills both modelName and faction.
    this.modelName = m.layout;
    this.sector = m.shipName;
    this.posX = (float) m.position.x;
    this.posY = (float) m.position.y;
    this.hullMax = m.maxHealth;
    this.shieldMax = m.health;
    this.fuelMax = m.maxShields;
    this.cargoMax = m.shields;
    this.level = m.posX;
    this.rank = m.posY;
    this.faction = m.layout;
    this.docked = m.destroyed;
    this.hostile = m.shutdown;
    
    this.money = m.explosionTimer;
    this.status = m.doorLevel;
    // This field is always sent empty, because nothing in the constructor sets it afterwards.
    this.message = "";
    this.weapon = m.ownerName;
    this.description = m.getCrewString();
    
    // The boolean is sent as an int: 1 when the ship is cloaked and 0 otherwise.
    this.cloaked = (m.cloaked == true) ? 1 : 0;
    this.speed = m.powerCapacity;
    this.turnRate = m.storedEnergy;
    this.acceleration = m.maxStoredEnergy;
    this.armor = m.maxEnginePower;
    this.shieldLevel = m.enginePower;
    this.fuel = m.engineEnergy;
    this.oxygen = m.maxHdEnergy;
    this.energy = m.maxHdPower;
    this.heat = m.hdPower;
    this.mass = m.hdEnergy;
    this.radius = m.maxCloakEnergy;
    this.ammo = m.cloakEnergy;
    this.scanRange = m.maxCloakPower;
    this.lootCount = m.cloakPower;
    this.tier = m.oxygen;
    this.hasShields = m.doorsAutoClose;
    this.isDisabled = m.freeDoors;
    this.isPatrolling = m.freeO2;
    this.isMining = m.freeMed;
    this.isTrading = m.freeSensors;
    this.isSelected = m.transparentCells;
    
    this.kills = m.missiles;
    this.deaths = m.drones;
    // Both timers are converted from ticks to whole seconds by truncating integer division, so 150
    // ticks at 60 ticks per second gives 2.
    this.width = m.teleportTimer / GameConfig.ticksPerSecond;
    this.height = m.jumpTimer / GameConfig.ticksPerSecond;
    this.hint = m.layoutDescription;
    this.credits = m.scrap;
    this.cost = m.baseValue;
    this.title = m.shadeShip;
    this.subtitle = m.shadeShields;
    this.isBoss = m.ionized;
    this.killScore = m.reactorPower;
    this.scoreBonus = m.powerDemand;
  }
}
