package ship;

/**
 * Message carrying an item's name.
 */
public class ItemName extends Message {
	public String name;

	public ItemName() {
	}

	/**
	 * Only the name is copied. The item itself is not kept.
	 */
	public ItemName(ItemData item) {
		name = item.name;
	}
}
