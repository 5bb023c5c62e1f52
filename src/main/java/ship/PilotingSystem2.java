/*
 * A piloting system with a noTakeover flag that is parsed from parameters, copied into clones and
 * appended to its config string.
 */
package ship;

public class PilotingSystem2 extends ShipSystem2 {

	public boolean noTakeover;
	
	public PilotingSystem2() {
		this.category = SystemType.PILOTING;
	}
	
	@Override
	public ShipSystem2 createBlank() {
		PilotingSystem2 clone = new PilotingSystem2();
		this.copyTo(clone);
		return clone;
	}
	
	@Override
	protected void copyTo(ShipSystem2 clone) {
		super.copyTo(clone);
		((PilotingSystem2)clone).noTakeover = this.noTakeover;
	}

	@Override
	public String toConfigString() {
		// Appends the flag as a positional value, "1;" or "0;", after the base fields.
		return super.toConfigString()+(this.noTakeover?"1;":"0;");
	}

	@Override
	public void setParameter(String attribute, String value) {
		// Only "1" or "true" (any case) set the flag; any other value clears it.
		if (attribute.equalsIgnoreCase("NO_TAKEOVER")) this.noTakeover = "1".equalsIgnoreCase(value)||"true".equalsIgnoreCase(value);
		else super.setParameter(attribute, value);
	}
	
}
