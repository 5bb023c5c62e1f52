/*
 * A Message2 holding a source's reply id and an optional label.
 */
package ship;

public class NamedRecord2 extends Message2 {
	
	public String sourceName;
	public String label;
	
	public NamedRecord2() {;}
	
	public NamedRecord2(SourceInfo obj) {
		// The label stays null when this constructor is used.
		this.sourceName = obj.replyId;
	}
	
	public NamedRecord2(SourceInfo obj, String name) {
		this.sourceName = obj.replyId;
		this.label = name;
	}
}
