/*
 * Keeps float arrays in a linked list sorted in ascending order by element 2, so poll returns the
 * entry with the smallest key, or null when the list is empty.
 */
package ship;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

public class PriorityFloatQueue {
   LinkedList<float[]> items = new LinkedList<float[]>();
   /**
    * A single iterator field that each insert reuses.
    */
   Iterator<float[]> iterator;

   public PriorityFloatQueue(){}
   
   // keeps the list ordered by the third value of each entry
   public void insert(float[] item){
      if(items.size()>0){
         iterator = items.iterator();
         for(int i=0;true;i++){
            // Each new entry goes before the first larger key, so equal keys keep their insertion
            // order: keys 1,3,3 with a new 2 become 1,2,3,3, and a new 3 goes at the end.
            if(iterator.next()[2]>item[2]){
               items.add(i,item);
               return;
            }
            if(!iterator.hasNext()){
               items.add(i+1,item);
               return;
            }
         }
      } else {
         items.add(item);
      }
   }

	public float[] poll() {
		if (items.isEmpty()) {
			return null;
		} else {
			try{
			return items.pop();
			} catch (Exception ie){
				Logger.getGlobal().info("List is Empty!!");
			}
		}
		 return null;
	}

   public int size(){
      return items.size();
   }
}
