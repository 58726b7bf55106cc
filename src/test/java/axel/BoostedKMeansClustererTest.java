/*
 * Trains boosted k-means on the full training recordings, saves the centroids and reads the file
 * back as a map from movement to Point. Each centroid must hold no NaN. It must also differ from
 * the plain mean of its movement's training windows by more than 0.001 in at least one feature.
 */
package axel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import util.Point;

class BoostedKMeansClustererTest {

	@Test
	@SuppressWarnings("unchecked")
	void reweightingMovesEachCentroidAwayFromThePlainMean() throws Exception {
		// Recordings.prepare writes the training_all folder and empties the report folder before
		// the data is loaded.
		Recordings.prepare();
		new PointStatistics();
		PointStatistics.loadDataFromDir("datafiles/training_all");
		BoostedKMeansClusterer.trainBoostedKMeans();
		BoostedKMeansClusterer.saveClustersToFile("boosted_weights");

		Map<Integer, Point> centroids;
		// The saved file is read from sdcard with .txt added to the name that was given to
		// saveClustersToFile.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("sdcard/boosted_weights.txt"))) {
			centroids = (Map<Integer, Point>) in.readObject();
		}
		for (Integer mov : PointStatistics.training_data.keySet()) {
			List<Point> samples = PointStatistics.training_data.get(mov);
			double moved = 0;
			for (int i = 0; i < samples.get(0).size(); i++) {
				assertFalse(Float.isNaN(centroids.get(mov).get(i)), "movement " + mov + " feature " + i);
				double mean = 0;
				// Dividing each term by the sample count builds the mean as it goes, and moved
				// keeps the largest gap over all features.
				for (Point sample : samples) mean += sample.get(i) / samples.size();
				moved = Math.max(moved, Math.abs(centroids.get(mov).get(i) - mean));
			}
			assertTrue(moved > 1e-3, "movement " + mov + " moved " + moved);
		}
	}
}
