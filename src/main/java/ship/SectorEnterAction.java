/*
 * A message event tagged with the SECTOR_ENTER type.
 */
package ship;

public class SectorEnterAction  extends MessageEvent{
	public SectorEnterAction() {
		type = EventType.SECTOR_ENTER;
	}
}
