/*
 * Giver, receiver and amount; handleTransferRecord moves money only when the giver is the sender.
 */
package ship;

public class TransferRecord extends Message2
{
	public String source;
	public String target;
	public int amount;


	public TransferRecord()
	{
	}
}
