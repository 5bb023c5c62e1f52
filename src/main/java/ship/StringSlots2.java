/*
 * Message with five string slots; setSlot stores a name in slot 0 to 4 and ignores any other
 * index.
 */
package ship;

public class StringSlots2 extends Message {
	public String first, second, third, fourth, fifth;
	
	public void setSlot(String username, int slot) {
		if(slot == 0) {
			first = username;
		} 
		else if(slot == 1) {
			second = username;
		}
		else if(slot == 2) {
			third = username;
		}
		else if(slot == 3) {
			fourth = username;
		}
		else if(slot == 4) {
			fifth = username;
		}
	}
}
