/*
 * Holds one weapon's stats, filled from text key/value pairs by setProperty, and a cooldown
 * counter that tickCooldown lowers, isReady tests and startReload refills from reload.
 * createProjectile asks DataFiles.projectileTypes for a projectile of the configured type and
 * points it back at this weapon. copy duplicates every field, sharing the owner reference.
 */
package ship;

import tk.renvivex.spaceteamserver.DataFiles;
import tk.renvivex.spaceteamserver.Vector2D;

public class Weapon {
    public String name;
    public String image;
    public int range;
    public String projectile;
    public int reload;
    public int cooldown;
    public int damage;
    public int doorDamage;
    public int systemDamage;
    public int extra;
    public Crewman owner;

    /**
     * Keys match case-insensitively and unknown keys are ignored; numeric keys go through
     * Integer.parseInt, so a non-numeric value throws NumberFormatException and leaves the field
     * unchanged. cooldown and extra are never set here.
     */
    public void setProperty(String key, String value) {
        if (key.equalsIgnoreCase("name")) {
            name = value;
        } else if (key.equalsIgnoreCase("image")) {
            image = value;
        } else if (key.equalsIgnoreCase("projectile")) {
            projectile = value;
        } else if (key.equalsIgnoreCase("range")) {
            range = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase("damage")) {
            damage = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase("door_damage")) {
            doorDamage = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase("system_damage")) {
            systemDamage = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase("reload")) {
            reload = Integer.parseInt(value);
        }
    }

    public void tickCooldown() {
        // Counts down by one per call and stops at 0.
        if (cooldown > 0)
            cooldown -= 1;
    }

    public boolean isReady() {
        return cooldown <= 0;
    }

    public void startReload() {
        // Boosted players reload twice as long
        int d = 1;
        if (owner instanceof Player && ((Player) owner).isBoosted()) {
            d = 2;
        }
        // With reload 30 this gives a cooldown of 30, or 60 when the owner is a boosted Player.
        cooldown = reload * d;
    }

    public Weapon copy() {
        Weapon r = new Weapon();
        copyTo(r);
        return r;
    }

    protected void copyTo(Weapon r) {
        r.name = name;
        r.range = range;
        r.projectile = projectile;
        r.reload = reload;
        r.cooldown = cooldown;
        r.damage = damage;
        r.doorDamage = doorDamage;
        r.systemDamage = systemDamage;
        r.extra = extra;
        r.owner = owner;
        r.image = image;
    }

    public Projectile createProjectile(Vector2D pos) {
        Projectile created = DataFiles.projectileTypes.create(projectile);
        // Returns null when projectileTypes cannot create the type; otherwise target and origin
        // are set before onStart runs.
        if (created != null) {
            created.setTarget(this);
            created.origin = pos;
            created.onStart();
            return created;
        }
        return null;
    }

    public String serialize() {
        // Gives the name alone, or name;image when an image is set, so a name of Laser with image
        // laser.png gives Laser;laser.png.
        return name + (image != null ? (";" + image) : "");
    }

    public String describe() {
        String r = name + " Damage: " + damage + " System damage: " + systemDamage
                + " Doors damage: " + doorDamage + " Range: " + range + " Reload: " + reload;
        return r;
    }
}
