/*
 * A Message2 with five text slots that are filled by index.
 */
package ship;

public class SlotRecord3 extends Message2 {

	public String text0;
	public String text1;
	public String text2;
	public String text3;
	public String text4;

	public void setText(String text, int index) {
		// Only indices 0 to 4 store anything; any other index is ignored.
		if (index==0) text0 = text;
		else if (index==1) this.text1 = text;
		else if (index==2) this.text2 = text;
		else if (index==3) this.text3 = text;
		else if (index==4) this.text4 = text;
	}
	
}
