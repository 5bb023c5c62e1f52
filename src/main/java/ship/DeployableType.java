/*
 * Two deployable kinds, missile and drone, with no attached data.
 */
package ship;

public enum DeployableType
{
    MISSILE,
    DRONE
}
