/*
 * Variable scopes, each recognised by a long or a short slash prefix.
 */
package ship;

public enum VariableScope {
	GLOBAL("/GLOBAL", "/G"), LOCAL("/LOCAL", "/L"), DECK("/DECK", "/D"), PRIVATE("/PRIVATE", "/P");

	public String name;
	public String shortName;

	private VariableScope(String name, String shortName) {
		this.name = name;
		this.shortName = shortName;
	}

	/**
	 * Compares the whole value case-insensitively, so "/g" matches GLOBAL.
	 */
	public boolean matchesIgnoreCase(String value) {
		return value.equalsIgnoreCase(this.name) || value.equalsIgnoreCase(this.shortName);
	}

	/**
	 * This prefix test is case-sensitive; "/Gcount" matches GLOBAL through "/G".
	 */
	public boolean startsWithPrefix(String value) {
		return value.startsWith(this.name) || value.startsWith(this.shortName);
	}
}
