package ship;

/**
 * Message holding a single text payload.
 */
public class TextHolder extends Message {
	public String text;

	/**
	 * With this constructor, text stays null.
	 */
	public TextHolder() {}

	public TextHolder(String text) { this.text = text; }
}
