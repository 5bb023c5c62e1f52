/*
 * A Message2 that carries one key/value string pair.
 */
package ship;

public class PairRecord2 extends Message2 {

	public String key;
	public String value;
	
	public PairRecord2() {;}
	
	public PairRecord2(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
