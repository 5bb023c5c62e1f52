/*
 * Message holding a key together with a weapon's id and description, read from the weapon when the
 * message is built.
 */
package ship;

public class WeaponInfoMessage
extends Message2 {
    public String key;
    public String weaponId;
    public String description;

    public WeaponInfoMessage() {
    }

    public WeaponInfoMessage(String key, Weapon weapon) {
        this.key = key;
        this.weaponId = weapon.id;
        this.description = weapon.getDescription();
    }
}
