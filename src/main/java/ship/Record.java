package ship;

// Base of IntRecord, StringRecord and BoolRecord: property 'key' of the entity with id 'name' on channel 'target' (1 ship, 2 crewman)
public class Record extends Message2
{
	public int target;
	public String name;
	public int key;


	public Record()
	{
	}


	/**
	 * Stored as given; target is not checked against the two channels.
	 */
	public Record(int target, String name, int key)
	{
		this.target = target;
		this.name = name;
		this.key = key;
	}
}
