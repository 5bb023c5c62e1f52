package ship;

// A ship system model (answer to KeyValue)
public class ClientInfo extends Message2
{
	public String key;
	public String data;


	public ClientInfo()
	{
	}


	/**
	 * data is the system's config string, and key names its model.
	 */
	public ClientInfo(ShipSystem2 system)
	{
		this.key = system.key;
		this.data = system.toConfigString();
	}
}
