package ship;

/**
 * A message with up to five string slots.
 */
public class NamedStrings extends Message {
	public String first, second, third, fourth, fifth;

	/**
	 * Indexes outside 0 to 4 are ignored, and no slot changes.
	 */
	public void setSlot(String value, int index) {
		if (index == 0) first = value;
		else if (index == 1) second = value;
		else if (index == 2) third = value;
		else if (index == 3) fourth = value;
		else if (index == 4) fifth = value;
	}
}
