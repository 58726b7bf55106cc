/*
 * Checks that a TreeMap ordered by DoubleComparator over a vote map lists keys by descending
 * value. Keys that share a value must both be kept and stay in key order, so each can still be
 * looked up.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class DoubleComparatorTest {

	@Test
	void keysWithEqualValuesStayFindableAndInKeyOrder() {
		Map<Integer, Double> votes = Map.of(Cons.FALL, 2.0, Cons.WALK, 2.0, Cons.OTHER, 5.0, Cons.SIT_DOWN, 1.0);
		TreeMap<Integer, Double> ordered = new TreeMap<>(new DoubleComparator<Integer>(votes));
		ordered.putAll(votes);

		assertEquals(List.of(Cons.OTHER, Cons.WALK, Cons.FALL, Cons.SIT_DOWN), List.copyOf(ordered.keySet()));
		// TreeMap finds keys through the comparator, so if it treated tied keys as equal, one key
		// would be lost and this lookup could fail.
		assertEquals(2.0, ordered.get(Cons.FALL));
	}
}
