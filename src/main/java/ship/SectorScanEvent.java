/*
 * A MessageEvent that differs only by tagging itself with the SECTOR_SCAN event type.
 */
package ship;

public class SectorScanEvent extends MessageEvent {

  public SectorScanEvent() {
    super();
    this.type = EventType.SECTOR_SCAN;
  }
}
