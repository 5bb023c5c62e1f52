/*
 * A sector event trigger marked with the SECTOR_ENTER type; all behaviour is inherited.
 */
package ship;

public class SectorEnterTrigger extends SectorEventTrigger {
    public SectorEnterTrigger() {
	this.type = EventType2.SECTOR_ENTER;
    }
}
