package ship;

import tk.renvivex.spaceteamserver.ModelRegistry;

/**
 * Sector level
 */
public class SectorLevel extends Sector {	

	/**
	 * public constructor
	 * @param registry
	 * @param levelM
	 * @param levelN
	 * @param sectorSizeM
	 * @param sectorSizeN
	 */
	public SectorLevel (ModelRegistry registry, int levelM, int levelN, int sectorSizeM, int sectorSizeN) {

		// Passes every argument to Sector unchanged; this class adds no state.
		super (registry, levelM, levelN, sectorSizeM, sectorSizeN);
		
	}

}
