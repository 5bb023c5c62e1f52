package ship;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Sorted open list used by the path-finding systems to pick the next best node to explore.
 */
public class OpenList {
	LinkedList<float[]> entries = new LinkedList<float[]>();
	Iterator<float[]> it;

	/**
	 * Keeps entries in ascending order of element 2. Equal values go after existing ones, so ties
	 * come out in insertion order.
	 */
	public void insert(float[] x) {
		if (entries.size() > 0) {
			it = entries.iterator();
			int y = 0;
			do {
				float[] f = it.next();
				if (f[2] > x[2]) {
					entries.add(y, x);
					return;
				}
				y++;
			} while (it.hasNext());
			entries.add(y, x);
		} else {
			entries.add(x);
		}
	}

	/**
	 * Removes and returns the lowest entry, or null when the list is empty.
	 */
	public float[] poll() {
		if (entries.isEmpty())
			return null;

		try {
			return entries.pop();
		} catch (Exception e) {
			Logger.getGlobal().info("List is Empty!!");
		}
		return null;
	}

	public int size() {
		return entries.size();
	}
}
