package ship;

public class IntValue3 extends Message {

	public int value;
	
	public IntValue3() {}
	
	public IntValue3(int val) {
		value = val;
	}
}
