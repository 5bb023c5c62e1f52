/*
 * Sector3 subclass with no added state, passing coordinates and size straight to the parent
 * constructor.
 */
package ship;

import tk.renvivex.spaceteamserver.ModelManager;

public class Sector2 extends Sector3
{
    //---- Constructor ----
    public Sector2( ModelManager game, int sectorX, int sectorY, int width, int height )
    {
        super( game, sectorX, sectorY, width, height );
    }
}
