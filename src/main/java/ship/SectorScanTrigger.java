package ship;

/**
 * A sector event trigger marked with the SECTOR_SCAN type; all behaviour is inherited.
 */
public class SectorScanTrigger extends SectorEventTrigger {
    public SectorScanTrigger() {
	this.type = EventType2.SECTOR_SCAN;
    }
}
