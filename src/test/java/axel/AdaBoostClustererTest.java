/*
 * Checks that AdaBoostClusterer's prediction for one point picks a movement only when its score
 * clearly leads. The model has one stump per movement. It is serialized as a map into
 * adaBoost_rule.txt in the working directory and loaded back before any prediction is made.
 */
package axel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import util.Cons;
import util.Hypothesis;
import util.Point;

class AdaBoostClustererTest {

	@Test
	void answersUndefinedWhenTheTwoBestScoresLieWithin001() throws IOException, ClassNotFoundException {
		// Walk votes yes when feature 0 is above 0.5, fall when feature 1 is.
		Map<Integer, List<Hypothesis>> model = new HashMap<>();
		model.put(Cons.WALK, stump(0));
		model.put(Cons.FALL, stump(1));
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("adaBoost_rule.txt"))) {
			out.writeObject(model);
		}
		AdaBoostClusterer.loadModelFromFile("adaBoost_rule.txt");

		assertEquals(Cons.WALK, AdaBoostClusterer.prediction_by_single_list_hypothesis(point(1, 0), null));
		// With (1, 1) both stumps fire with the same weight, so the walk and fall scores tie and
		// the answer is UNDEFINED.
		assertEquals(Cons.UNDEFINED, AdaBoostClusterer.prediction_by_single_list_hypothesis(point(1, 1), null));
		// With (0, 0) neither stump fires, so the two scores again match.
		assertEquals(Cons.UNDEFINED, AdaBoostClusterer.prediction_by_single_list_hypothesis(point(0, 0), null));
	}

	private static List<Hypothesis> stump(int feature) {
		Hypothesis h = new Hypothesis();
		h.index_feature = feature;
		h.threshold = 0.5;
		h.greater_threshold = true;
		// The same weight of 1 on both stumps keeps the two movements symmetric, which both tie
		// cases rely on.
		h.alfa = 1;
		List<Hypothesis> list = new ArrayList<>();
		list.add(h);
		return list;
	}

	private static Point point(float first, float second) {
		return new Point(List.of(first, second));
	}
}
