/*
 * Base AI condition for ships that fight for a side. It keeps sets of ally and enemy keys, stores
 * its current target as a ship id through setName and getName, and sends the host ship's fighters
 * against that target. Each run of isSatisfied looks the stored id up through the sector
 * controller, then either commands the fighters through defendFleet or picks a new id through
 * selectTarget, and always returns false. Subclasses decide in isValidTarget which ships count,
 * and that choice steers both isSatisfied and selectTarget.
 */
package ship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import tk.renvivex.spaceteamserver.Vector2D;

public abstract class FactionShip extends Condition3 {
    /**
     * One set holds ship ids, owner keys and crew names alike, so isAlly and isEnemy match a key
     * of any of these kinds.
     */
    public HashSet<String> allyKeys;
    public HashSet<String> enemyKeys;

    public FactionShip() {
        this.initAllies();
        this.initEnemies();
    }

    private void initAllies() {
        allyKeys = new HashSet<>();//faction ship allies
    }

    private void initEnemies() {
        enemyKeys = new HashSet<>();//faction ship enemies
    }

    @Override
    public boolean isSatisfied() {
        // Without a host ship there is no controller to search, so nothing runs.
        if (ship == null) return false;
        // With no stored name, or no ship found for it, a new target is picked; only a target that
        // was found is passed to isValidTarget.
        if (hasAttackName() && hasAttackTarget()) {
            Ship target = getTarget();
            if (!isValidTarget(target)) {
                defendFleet();
            } else this.selectTarget();
        } else selectTarget();
        return false;
    }

    /*
     * checks if the attack target still exists in this sector
     */
    protected boolean hasAttackTarget() {
        // Null when the stored id is unset or the controller has no ship with that id.
        return (this.getTarget() != null);
    }

    public Ship getTarget() {
        // The name set by selectTarget holds a ship id, so the lookup goes by id and not by the
        // ship's display name.
        return this.findShip(this.getName());
    }

    public Ship findShip(String newString) {
        Ship found = ship.controller.getShip(newString);
        return found;
    }

    public List<Ship> findShipsByName(String toFind){
        return ship.controller.getShipsByName(toFind);
    }

    //true if an attack target name is set
    protected boolean hasAttackName() {
        return (this.getName() != null && !this.getName().isEmpty());
    }

    public void markAlly(Ship targ) {
        // Adds only the ship's id, while markAllyShip adds its crew names and owner key, so the
        // two record different keys.
        this.addAlly(targ.id);
    }

    public void markAllyShip(Ship targ) {
        allyKeys.addAll(targ.crew);
        this.addAlly(targ.owner);
    }

    public void addAlly(String ownerStr) {
        allyKeys.add(ownerStr);
    }

    public void addAllies(Collection<String> newOnes) {
        allyKeys.addAll(newOnes);
    }

    public boolean isAlly(String owner) {
        return allyKeys.contains(owner);
    }

    public void markEnemy(Ship targ) {
        this.addEnemy(targ.id);
    }

    /**
     * Like markAllyShip, every crew name and the owner key go into the enemy set, but not the ship
     * id.
     */
    public void markEnemyShip(Ship targ) {
        enemyKeys.addAll(targ.crew);
        this.addEnemy(targ.owner);
    }

    public void addEnemy(String ownerStr) {
        enemyKeys.add(ownerStr);
    }

    public boolean isEnemy(String owner) {
        return enemyKeys.contains(owner);
    }

    /*
     * steers ready fighters towards the target and fires those that can
     */
    protected void defendFleet() {
        ship.resetAlarm();
        boolean hasTarget = false;
        // Fighters that are disabled, still cooling down or busy get no order on this run.
        ArrayList<Fighter> mutFighters = ship.getDoors();
        for (Fighter mutFighter : mutFighters) {
            if (mutFighter.disabled) continue;
            if (mutFighter.cooldown > 0) continue;
            if (mutFighter.isBusy()) continue;
            // Ranged fighters move onto the target ship if they are not already on it, and fire
            // once ready; they skip the charge and energy steps below.
            if (mutFighter.ranged) {
                if (!this.isOnTargetTile(mutFighter)) this.steerFighter(mutFighter);
                if (mutFighter.readyToFire()) {
                    mutFighter.fire();
                    hasTarget = true;
                }
                continue;
            }
            // Non-ranged fighters gain one charge per run, up to maxCharge.
            if (mutFighter.charge < mutFighter.maxCharge)
            {
                mutFighter.charge++;
            }
            // Integer division bounds this band: with maxEnergy 10 it holds only for energy 3 or 4
            // (above 2 and below 5), so fuller or emptier fighters are not steered.
            if (mutFighter.energy > mutFighter.maxEnergy / 4 && mutFighter.energy < mutFighter.maxEnergy / 2)
            {
                this.steerFighter(mutFighter);
            }
        }
        // Once any ranged fighter has fired, a new target id is chosen for the next run.
        if (hasTarget) this.selectTarget();
    }

    private void steerFighter(Fighter mutFighter) {
        // Steering is dropped when the target is gone, destroyed or escaped. Otherwise the aim
        // point falls back from a random system's center, to a random open cell's center, to the
        // target's own position.
        Ship targ = getTarget();
        if (targ == null) return;
        if (targ.destroyed) return;
        if (targ.escaped) return;
        ShipSystem targSys = targ.pickRandomSystem();
        Vector2D targPos = targ.position.copy();
        if (targSys != null) {
            targPos = targ.getSystemCenterAt(targSys, false);
        } else {
            Tile tile = targ.pickRandomOpenCell();
            if (tile != null) {
                targPos = tile.getCenter();
            }
        } 
        mutFighter.moveTo(targPos.x, targPos.y);
    }

    private boolean isOnTargetTile(Fighter mutFighter) {
        Ship targ = getTarget();
        if (targ == null) return false;
        if (ship.controller == null) return false;
        // A fighter is on target when the tile under its position belongs to the target ship; a
        // missing controller or tile counts as not on target.
        Tile tile = ship.controller.getTileAt(new Vector2D(mutFighter.posX, mutFighter.posY));
        if (tile == null) return false;
        return tile.getShip() == targ;
    }

    /*
     * Picks a random suitable ship in the sector and sets it as target
     */
    protected void selectTarget() {
        if (ship.controller == null) return;
        List<Ship> targets = ship.controller.ships;
        List<Ship> possTarget = new ArrayList<>();
        // Candidates leave out the host ship, cloaked ships and every ship for which isValidTarget
        // returns true.
        for (int i = targets.size() - 1; i >= 0; i--) {
            Ship s = targets.get(i);
            if (s == ship) continue;
            if (s.cloaking) continue;
            if (isValidTarget(s)) continue;
            possTarget.add(s);
        }
        // A single candidate is taken directly and several are chosen uniformly at random; with
        // none, the stored id stays as it was.
        if (possTarget.size() > 0) {
            Ship targShip = null;
            if (possTarget.size() > 1) {
                Random rand = new Random();
                targShip = possTarget.get(rand.nextInt(possTarget.size()));
            } else {
                targShip = possTarget.get(0);
            }
            targShip.resetAlarm();
            setName(targShip.id);//mark as target
        }
    }

    protected abstract boolean isValidTarget(Ship s);

    /**
     * Sums totalShieldStrength over the other uncloaked ships in the given sector that count as
     * allied by owner, id or any crew name; for example, allied ships with shield strengths 3 and
     * 5 give 8.
     */
    protected int countAllyValue(Sector curSector) {
        int allyVal = 0;
        for (int i = 0; i < curSector.ships.size(); i++) {
            Ship candShip = curSector.ships.get(i);
            if (candShip == ship) continue;
            if (candShip.cloaking) continue;
            boolean allied = false;
            if (isAlly(candShip.owner)) allied = true;
            else if (isAlly(candShip.id)) allied = true;
            else if (candShip.crew.size() > 0) {
                // Crew names are copied into a new list and checked one by one, stopping at the
                // first ally.
                ArrayList<String> owners = new ArrayList<>();
                owners.addAll(candShip.crew);
                for (String owner : owners) {
                    if (isAlly(owner)) {
                        allied = true;
                        break;
                    }
                }
            }
            if (allied) allyVal += candShip.totalShieldStrength;
        }
        return allyVal;
    }
}
