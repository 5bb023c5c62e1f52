/*
 * LabeledArea with an integer weight, assigned after the base constructor runs.
 */
package ship;

public class WeightedLabel extends LabeledArea {
	
	public WeightedLabel() {}
	
	public WeightedLabel(String n, String txt, float ax, float ay, int ww) {
		super(n, txt, ax, ay);
		weight = ww;
	}
	
	public int weight;
}
