/*
 * Classifies feature windows by k-nearest-neighbour voting against all training windows in
 * PointStatistics.training_data, and writes a per-window report, an accuracy line and a
 * row-normalised confusion table for PointStatistics.test_data. The constructor flattens the
 * training map once, so training windows must be loaded before construction and test windows
 * before test runs. test uses predictByDistance, which ranks training points by Euclidean distance
 * over the whole feature vector. predict instead votes per coordinate through
 * predictionForOneFeature and then votes across those results. Each tally is resolved by the first
 * key of a TreeMap ordered by DoubleComparator over the counts.
 */
package axel;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import util.Cons;
import util.DoubleComparator;
import util.Point;
import util.Util;

public class KNNClusterer {
	private List<Point> trainData;
	private int K;
	/**
	 * Confusion counts shared by all instances: row is the actual movement index, column the
	 * predicted one; test replaces the array on each call.
	 */
	private static float[][] precision;

	public KNNClusterer(int K) {
		this.trainData = new ArrayList<Point>();
		this.K = K;
		// Each Point already carries its movement as cluster id, which the distance methods read
		// back as the label.
		for (Integer mov : PointStatistics.training_data.keySet()) {
			for (Point p : PointStatistics.training_data.get(mov)) {
				trainData.add(p);
			}
		}
	}

	public KNNClusterer() {
		this(7);
	}

	public void test(String subname) {
		int errorCounter = 0;
		precision = new float[Cons.movements.length][Cons.movements.length];
		PrintWriter file = null;
		try {
			// The path is relative, and the report is opened before any prediction; an I/O failure
			// is rethrown unchecked, so no predictions run without a report.
			file = new PrintWriter(new FileWriter("sdcard/sortida_KNNClusterer_" + subname + ".txt"));
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}

		for (int i = 0; i < PointStatistics.test_data.size(); i++) {
			int mov_real = PointStatistics.test_movements_sequence.get(i);
			int prediction = predictByDistance(PointStatistics.test_data.get(i));
			file.println("window " + PointStatistics.test_mov_window_sequence.get(i) + " del moviment");
			file.println("\n-------------------------");
			file.println("Actual movement: " + Cons.movements[mov_real]);
			file.println("Predicted movem: " + Cons.movements[prediction]);
			file.println("\n-------------------------");
			if (prediction != mov_real)
				errorCounter++;
			precision[mov_real][prediction]++;
		}
		double allSamples = PointStatistics.test_data.size();
		// Example: 50 windows with 5 errors give (50 - 5) / 50 = 0.9.
		double accuracy = (allSamples - errorCounter) / allSamples;
		file.println("***************************************");
		file.println("accuracy:  " + accuracy + " (" + (allSamples - errorCounter) + "/" + allSamples + ")");
		file.println("***************************************");

		for (int i = 0; i < precision.length; i++) { // actual
			int num_predictions = 0;
			for (int j = 0; j < precision[0].length; j++) { // predicted
				num_predictions += precision[i][j];
			}
			file.println(" ");
			file.print(Cons.movements[i]);
			for (int j = 0; j < precision[0].length; j++) { // predicted
				// Each cell becomes the share of that actual movement's windows predicted as
				// column j, then is padded or cut to four characters: "0.5" becomes "0.50" and
				// "0.3333" becomes "0.33".
				String result = Float.toString(precision[i][j] / num_predictions);
				if (result.length() < 4) {
					result = result.concat("0");
				} else {
					result = result.substring(0, 4);
				}
				file.print(result + " ");
			}
		}
		file.close();

	}

	/**
	 * Runs a separate K-nearest vote on each feature alone, then counts how many features chose
	 * each movement; that tally goes through the same TreeMap ordering as predictByDistance.
	 */
	public int predict(Point sample) {
		List<Integer> predictions = new ArrayList<Integer>();
		Map<Integer, Double> nearest = new HashMap<Integer, Double>();
		for (int i = 0; i < sample.size(); i++) {
			predictions.add(predictionForOneFeature(i, sample.get(i)));
		}
		for (int i = 0; i < sample.size(); i++) {
			int mov = predictions.get(i);
			if (nearest.containsKey(mov)) {
				double n = nearest.get(mov);
				nearest.put(mov, n + 1);
			} else {
				nearest.put(mov, 1.0);
			}
		}
		DoubleComparator<Integer> comparator = new DoubleComparator<Integer>(nearest);
		TreeMap<Integer, Double> ordered_nearest = new TreeMap<Integer, Double>(comparator); // use
																												// the
																												// DoubleComparator
																												// to
																												// sort
		ordered_nearest.putAll(nearest);
		// predecim la que mes repeticions ha obtingut(la primera posicio del treemap
		// ordenat
		return ordered_nearest.firstKey();
	}

	public int predictByDistance(Point sample) {

		// Column 0 holds the training point's movement as a double and column 1 its distance;
		// keeping them in one row lets the sort by distance carry the label along.
		Double[][] distances = new Double[trainData.size()][2];
		Map<Integer, Double> nearest = new HashMap<Integer, Double>();

		for (int i = 0; i < trainData.size(); i++) {
			distances[i][0] = (double) trainData.get(i).getClusterId();
			distances[i][1] = Util.euclidDistance(sample, trainData.get(i));
		}
		// Arrays.sort on objects is stable, so equal distances keep training-list order.
		Arrays.sort(distances, new Comparator<Double[]>() {
			@Override
			public int compare(Double[] o1, Double[] o2) {
				return o1[1].compareTo(o2[1]);
			}
		});
		// Requires at least K training points; with K = 7 and nearest labels 1,1,2,1,3,2,1 the
		// tally is {1:4, 2:2, 3:1}.
		for (int k = 0; k < K; k++) {
			int mov = distances[k][0].intValue();
			if (nearest.containsKey(mov)) {
				double n = nearest.get(mov);
				nearest.put(mov, n + 1);
			} else {
				nearest.put(mov, 1.0);
			}
		}
		DoubleComparator<Integer> comparator = new DoubleComparator<Integer>(nearest);
		TreeMap<Integer, Double> ordered_nearest = new TreeMap<Integer, Double>(comparator); // use
																												// the
																												// DoubleComparator
																												// to
																												// sort
		ordered_nearest.putAll(nearest);
		// predecim la que mes repeticions ha obtingut(la primera posicio del treemap
		// ordenat
		int prediction = ordered_nearest.firstKey();
		return prediction;
	}

	/**
	 * Same voting as predictByDistance, but the distance is the absolute difference of one
	 * coordinate, so each feature gets its own neighbour ranking.
	 */
	private int predictionForOneFeature(int numFeature, float feature) {
		int prediction=-1;
		Map<Integer, Double> nearest = new HashMap<Integer, Double>();

		Double[][] distances = new Double[trainData.size()][2];
		int i = 0;
		for (Point p : trainData) {
			distances[i][0] = (double) p.getClusterId();
			distances[i][1] = calculateDistance(feature, p.get(numFeature));
			i++;
		}
		Arrays.sort(distances, new Comparator<Double[]>() {
			@Override
			public int compare(Double[] o1, Double[] o2) {
				return o1[1].compareTo(o2[1]);
			}
		});
		for (int k = 0; k < K; k++) {
			int mov = distances[k][0].intValue();
			if (nearest.containsKey(mov)) {
				double n = nearest.get(mov);
				nearest.put(mov, n + 1);
			} else {
				nearest.put(mov, 1.0);
			}
		}
		DoubleComparator<Integer> comparator = new DoubleComparator<Integer>(nearest);
		TreeMap<Integer, Double> ordered_nearest = new TreeMap<Integer, Double>(comparator); // use
																												// the
																												// DoubleComparator
																												// to
																												// sort
		ordered_nearest.putAll(nearest);
		prediction=ordered_nearest.firstKey(); // predecim la que mes repeticions ha obtingut(la
															// primera posicio del treemap ordenat
		return prediction;
	}

	private Double calculateDistance(float testFeature, float trainFeature) {
		return (double) Math.abs(testFeature - trainFeature);
	}
}
