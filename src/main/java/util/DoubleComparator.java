package util;

import java.util.Comparator;
import java.util.Map;

public class DoubleComparator<K extends Comparable<K>> implements Comparator<K>
{
	   Map<K, Double>	map;

	   public DoubleComparator(Map<K, Double> map)
	   {
	      this.map = map;
	   }

	 
	   /**
	    * Orders keys by descending mapped value, and keys with equal values by ascending key. A key
	    * missing from the map compares as 0.
	    */
	   @Override
	   public int compare(K first, K second)
	   {
		   if (map.containsKey(first) && map.containsKey(second) ){
		  
	      if (map.get(first) < map.get(second))
	      {
	         return 1;
	      }
	      else if(map.get(first).doubleValue() == map.get(second).doubleValue()){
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
