/*
 * Trains KNNClusterer with k of 9 on stand-up and sit-down recordings, then checks that every test
 * window gets its recorded movement. Each test recording has 256 active samples, which gives 5
 * windows per movement and 10 in all.
 */
package axel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import util.Cons;

class KNNClustererTest {

	@Test
	void predictVotesPerFeatureForTheMovementThatTrainingMakesClear() throws IOException {
		// Stand up moves along z and sit down along x, at other frequencies.
		for (int mov : new int[] { Cons.STAND_UP, Cons.SIT_DOWN }) {
			Recordings.writeTraining("datafiles/knn_training", mov, mov);
			Recordings.write("datafiles/knn_test", mov, mov, 1, 256);
		}
		// Training data is loaded before the classifier is built, and setTest makes the next load
		// fill the test lists.
		new PointStatistics();
		PointStatistics.loadDataFromDir("datafiles/knn_training");
		KNNClusterer knn = new KNNClusterer(9);
		PointStatistics.setTest(true);
		PointStatistics.loadDataFromDir("datafiles/knn_test");
		assertEquals(10, PointStatistics.test_data.size());
		for (int i = 0; i < PointStatistics.test_data.size(); i++) {
			assertEquals(PointStatistics.test_movements_sequence.get(i), knn.predict(PointStatistics.test_data.get(i)));
		}
	}
}
