/*
 * A Message2 holding a name plus a tag's text and signature.
 */
package ship;

public class TaggedRecord extends Message2 {
	
	public String name;
	public String kind;
	public String value;
	
	public TaggedRecord() {;}
	
	public TaggedRecord(String name, TagInfo arg) {
		this.name = name;
		this.kind = arg.text;
		this.value = arg.signature();
	}
}
