/*
 * Ties navigation to a Player host: clearing the target or path also idles that player or resets
 * its state.
 */
package ship;

public class ShipLinkedNpc extends NavigatingNpc {

	private Player linkedShip;
	
	@Override
	public void setHost(FrameContext host) {
		super.setHost(host);
		if (host instanceof Player) {
			linkedShip = (Player) host;
		}
	}
	
    @Override
    public void clearTarget() {
        linkedShip.ensureIdle();
        super.clearTarget();
    }
    
    @Override
    public void clearPath() {
        // Runs on every followPath and abortPath too, since both call clearPath.
        linkedShip.resetState();
        super.clearPath();
    }
}
