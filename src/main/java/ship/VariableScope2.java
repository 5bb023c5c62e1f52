/*
 * Four variable scopes, each with a long and a short prefix, such as "/GLOBAL" and "/G".
 */
package ship;

public enum VariableScope2 {

	GLOBAL("/GLOBAL", "/G"),
	LOCAL("/LOCAL", "/L"),
	DECK("/DECK", "/D"),
	PRIVATE("/PRIVATE", "/P");

	public String longPrefix;
	public String shortPrefix;

	private VariableScope2(String longPrefix, String shortPrefix) {
		this.longPrefix = longPrefix;
		this.shortPrefix = shortPrefix;
	}

	public boolean matchesName(String other) {
		// A whole-name match ignores case, while startsWithPrefix is case-sensitive.
		return other.equalsIgnoreCase(longPrefix) || other.equalsIgnoreCase(shortPrefix);
	}

	public boolean startsWithPrefix(String other) {
		// A prefix test only: "/GX" starts with "/G", so it matches GLOBAL.
		return other.startsWith(longPrefix) || other.startsWith(shortPrefix);
	}
}
