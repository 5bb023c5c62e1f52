/*
 * Target kinds; DebrisEvent.applyToSystem builds a system only for SHIP_SYSTEM.
 */
package ship;

public enum TargetKind
{
    SHIP_SYSTEM
}
