package util;

import java.util.Comparator;
import java.util.Map;

public class DoubleComparator<K extends Comparable<K>, V> implements Comparator<K>
{
	   Map<K, V>	map;

	   public DoubleComparator(Map<K, V> map)
	   {
	      this.map = map;
	   }

	 
	   /**
	    * Orders keys by descending mapped value, and keys with equal values by ascending key. A key
	    * missing from the map compares as 0, and every value must be a Double.
	    */
	   @Override
	   public int compare(K first, K second)
	   {
		   if (map.containsKey(first) && map.containsKey(second) ){
		  
	      if ((Double) map.get(first) < (Double) map.get(second))
	      {
	         return 1;
	      }
	      else if(((Double) map.get(first)).doubleValue() == ((Double) map.get(second)).doubleValue()){
	    	  return first.compareTo(second);
	      }
	      else
	      {
	         return -1;
	      }
		   }
		   else return 0;

	   }

}
