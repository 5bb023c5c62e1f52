/*
 * Names sector kinds and picks one at random.
 */
package ship;

import java.util.Random;

public enum SectorType {
	HIDDEN, WEAPONS, AUX, MAIN;

	public static SectorType pickRandom() {
		Random rng = new Random();
		// The roll is 0, 1 or 2, so pickRandom never returns HIDDEN; each other kind has a
		// one-in-three chance.
		int roll = rng.nextInt(3);
		if (roll == 0)
			return WEAPONS;
		if (roll == 1)
			return AUX;
		return MAIN;
	}
}
