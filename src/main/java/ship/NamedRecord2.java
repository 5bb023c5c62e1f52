package ship;

public class NamedRecord2 extends Message2 {
	
	public String sourceName;
	public String label;
	
	public NamedRecord2() {;}
	
	public NamedRecord2(SourceInfo obj) {
		this.sourceName = obj.name;
	}
	
	public NamedRecord2(SourceInfo obj, String name) {
		this.sourceName = obj.name;
		this.label = name;
	}
}
