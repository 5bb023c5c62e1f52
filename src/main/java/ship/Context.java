package ship;

import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.Vector2;

/**
 * Base class of the ship weapons (laser, missile, beam): aims at a point, fills its energy from
 * the ship's power and hits the aimed cell when fired.
 */
public abstract class Context extends ShipSystem2 {

    // Shot
    public String itemName;         // projectile model of the shot
    public int range;               // reach in cells (beam length)
    public int shotDamage;          // hull damage
    public int bonusDamage;         // extra damage on asteroids, platforms, creatures
    public int systemDamage;
    public int crewDamage;
    public int ionDamage;
    public int shieldPiercing;      // shield level the shot passes
    public int fireChance;
    public int breachChance;
    public int stunTime;
    public int splashRadius;
    public int shotVariant;         // look of the shot
    public int shieldBonus;         // shield strength the weapon adds to its ship
    public int powerCost;           // cost of the weapon when ships are generated

    // Aim
    public double aimX, aimY;       // aimed point in the sector, 0,0 when there is no target
    public int rotation;            // turret angle in degrees
    public boolean chargeable;      // fully powered, so it charges without help
    private int targetRotation;

    // Read by ItemDefinition.reset() from the weapon a projectile came from
    public int speedMultiplier;
    public boolean oneShot;
    public int startX, startY;
    public int endIndex;
    public int minPause, maxPause;
    public int actChance, interactChance, speakChance;

    /**
     * chargeable is refreshed from this tick's charge before the turret turns.
     */
    @Override
    public void tick() {
        super.tick();
        chargeable = charge >= maxCharge;
        aimStep();
    }

    public void aimAt(double x, double y) {
        aimX = x;
        aimY = y;
        updateTarget();
    }

    public void aimRandomly(double x, double y) {
        aimAt(x, y);
    }

    /**
     * With no ship, or with aim at 0,0 (no target), the previous turret angle stays in place.
     */
    protected void updateTarget() {
        if (ship != null && (aimX != 0 || aimY != 0)) {
            targetRotation = GameConfig.angleTo(getPosition(), new Vector2(aimX, aimY));
        }
    }

    /**
     * The turret snaps to the target angle in one step and is then normalized.
     */
    protected void aimStep() {
        rotation = targetRotation;
        applyRotation();
    }

    /**
     * Java's % keeps the sign, so adding 360 maps -90 to 270, and 450 becomes 90.
     */
    protected void applyRotation() {
        rotation = (rotation % 360 + 360) % 360;
    }

    public void reset() {
        aimX = 0;
        aimY = 0;
    }

    /**
     * Drops the target and the stored energy, so the weapon must charge again.
     */
    public void release() {
        reset();
        energy = 0;
        clearFull();
    }

    public boolean isBlocked() {
        return isReloading() || hasPendingCharge();
    }

    /**
     * Also requires a sector, which activate() needs to place the shot.
     */
    public boolean canFire() {
        return !destroyed && !isBlocked() && ship != null && ship.sector != null;
    }

    /**
     * A weapon with maxEnergy 0 is never ready, even when charged.
     */
    public boolean isReady() {
        return charged && maxEnergy > 0 && canFire();
    }

    /**
     * Only fire() checks canFire; calling activate() directly bypasses that check.
     */
    public void fire() {
        if (canFire()) {
            activate();
        }
    }

    /* Launches a shot of its projectile model from the weapon toward the aimed point, into its sector */
    public void activate() {
        // Energy is spent before the model lookup, so an unknown projectile still costs the
        // charge.
        energy = 0;
        clearFull();
        ItemDefinition shot = GameConfig.world.getShipProjectileModel(itemName);
        if (shot == null) {
            return;
        }
        // The template must be set before reset(), which reads speed and timing fields from this
        // weapon.
        shot.setTemplate(this);
        shot.position = getPosition();
        shot.setDestination(new Vector2(aimX, aimY));
        // The destination is set first, so the shot faces from the weapon toward the aimed point.
        shot.rotation = GameConfig.angleTo(shot.position, shot.destination);
        shot.reset();
        ship.sector.addEvent(shot);
    }

    /**
     * Numeric parameters go through parseInt and throw on non-integers. Unknown keys fall through
     * to ShipSystem2.
     */
    @Override
    public void setParameter(String param, String value) {
        if (param.equalsIgnoreCase("PROJECTILE")) {
            itemName = value;
        } else if (param.equalsIgnoreCase("RANGE")) {
            range = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("DAMAGE")) {
            shotDamage = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("BONUS_DAMAGE")) {
            bonusDamage = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("SYSTEM_DAMAGE")) {
            systemDamage = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("CREW_DAMAGE")) {
            crewDamage = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("ION_DAMAGE")) {
            ionDamage = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("SHIELD_PIERCING")) {
            shieldPiercing = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("FIRE_CHANCE")) {
            fireChance = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("BREACH_CHANCE")) {
            breachChance = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("STUN_TIME")) {
            stunTime = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("SPLASH_RADIUS")) {
            splashRadius = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("SHIELD_BONUS")) {
            shieldBonus = Integer.parseInt(value);
        } else if (param.equalsIgnoreCase("POWER_COST")) {
            powerCost = Integer.parseInt(value);
        } else {
            super.setParameter(param, value);
        }
    }

    /**
     * Copies the configured shot stats only; aim and rotation are not copied here.
     */
    @Override
    protected void copyTo(ShipSystem2 target) {
        super.copyTo(target);
        Context weapon = (Context) target;
        weapon.itemName = itemName;
        weapon.range = range;
        weapon.shotDamage = shotDamage;
        weapon.bonusDamage = bonusDamage;
        weapon.systemDamage = systemDamage;
        weapon.crewDamage = crewDamage;
        weapon.ionDamage = ionDamage;
        weapon.shieldPiercing = shieldPiercing;
        weapon.fireChance = fireChance;
        weapon.breachChance = breachChance;
        weapon.stunTime = stunTime;
        weapon.splashRadius = splashRadius;
        weapon.shotVariant = shotVariant;
        weapon.shieldBonus = shieldBonus;
        weapon.powerCost = powerCost;
    }
}
