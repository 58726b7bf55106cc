package axel;

import Jama.Matrix;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import util.Cons;
import util.DoubleComparator;
import util.Point;
import util.Util;

/**
 * Boosted nearest-centroid classifier: one centroid per movement, re-estimated over 20 reweighting
 * rounds.
 */
public class BoostedKMeansClusterer {
	
	/*
	 * BoostedKMeans: 20 iteracions on per cada moviment es calcula el centroide,
	 * despres la matriu h (distancies relatives als centroides), la CQ de cada sample,
	 * el pseudo-loss, i s'actualitza la distribucio de pesos D1.
	 */
	
	private static Map<Integer, Point> centroids 	= new HashMap<Integer, Point>();	// mu de cada moviment
	private static float[][]		   precision;									// matrix de prediccions
	
	/**
	 * D1 starts at 1/(number of movements * size of the sample's movement), so each movement has the
	 * same total weight and D1 sums to 1. For example, 3 movements with 10, 20 and 40 samples give
	 * 1/30, 1/60 and 1/120.
	 */
	public static void trainBoostedKMeans() {
		
		Map<Integer, List<Point>> training_samples = PointStatistics.training_data;
		Map<Integer, List<Point>> weighted_training_samples;
		// CQ: clasificacion quality
		List<Double> CQ;
		// Calculo del número total de samples (M): suma de todos los samples 
		// de todos los movimientos
		
		
		int num_samples = 0;				// suma total de samples
		for (Integer moviment : training_samples.keySet()) {
			num_samples +=training_samples.get(moviment).size();
		}

		// D1 inicialmente: 1/(moviments * samples del moviment) per cada sample
		double[] D1= new double[num_samples];
		int i = 0;
		for (Integer moviment : training_samples.keySet()) {
			for (@SuppressWarnings("unused") Point sample : training_samples.get(moviment)) {
				D1[i] = 1/(double) (training_samples.size() * training_samples.get(moviment).size());
				i++;
			}
		}
		
		// fem del training_set el training_set ponderat mitjancant D1
		weighted_training_samples = addWeight(training_samples, D1);
		// Inicio
		centroids.clear();
		for (int t = 0 ; t < 20 ; t++) {
			
			// for each m possible classes
			for (Integer mov : weighted_training_samples.keySet()){
				// compute centroid
				Point c = calculateCentroid (weighted_training_samples.get(mov));
				// centroids is static and is overwritten per movement each round.
				centroids.put(mov, c);
			}
			// compute hipotesis	
			Matrix h = calculateH(weighted_training_samples, num_samples);
			
			// compute error
			CQ = calculateCQ(h, num_samples);								// calculas todas las CQ
			double eloss = calculatePseudoLoss(D1, CQ);						// una sola error
			
			double b = (1-eloss)/ eloss;
			D1 = updateD(D1, b, CQ);
			// update weights
			weighted_training_samples = addWeight(training_samples, D1);
		}
	}
	
	public static void saveClustersToFile(String fileName) throws IOException {
		
		// serialize the centroids
		try (ObjectOutputStream  file = new ObjectOutputStream(new FileOutputStream("sdcard/"+fileName+".txt"))) {
			file.writeObject(centroids);
		}
	}
	
	/**
	 * A file that cannot be read throws and leaves the centroids as they were.
	 */
	@SuppressWarnings("unchecked")
	public static void loadClustersFromFile (String fileName) throws IOException, ClassNotFoundException {
		
		// deserialize the centroids
		try (ObjectInputStream file = openModelStream("sdcard/"+fileName+".txt")) {
			centroids = (Map<Integer, Point>) file.readObject();
		}
	}

	private static ObjectInputStream openModelStream (String fileName) throws IOException {
		return new ObjectInputStream(new FileInputStream(fileName)) {
			@Override
			protected Class<?> resolveClass (ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isModelClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in model file");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	private static boolean isModelClass (String name) {
		while (name.startsWith("[")) name = name.substring(1);
		if (name.length() == 1) return "ZBCSIJFD".indexOf(name.charAt(0)) >= 0;
		if (name.startsWith("L") && name.endsWith(";")) name = name.substring(1, name.length() - 1);
		if (name.startsWith("util.")) return true;
		String[] allowed = { "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Float",
				"java.lang.Double", "java.lang.Boolean", "java.lang.String", "java.util.HashMap",
				"java.util.LinkedHashMap", "java.util.TreeMap", "java.util.ArrayList", "java.util.LinkedList" };
		for (String a : allowed) {
			if (a.equals(name)) return true;
		}
		return false;
	}

	/**
	 * Row j is a movement and column i a sample, both in keySet order. Column i must be the same
	 * sample as D1[i]. h = (distance to this centroid) / (sum of distances to all centroids), so a
	 * column sums to 1. Distances 1, 2 and 3 give h = 1/6, 1/3, 1/2.
	 */
	private static Matrix calculateH(Map<Integer, List<Point>> weighted_training_samples, int num_samples) {
		Matrix h = new Matrix(weighted_training_samples.keySet().size(), num_samples);
		List <Point> list_samples = new ArrayList<Point>();
		for (Integer mov : weighted_training_samples.keySet()){
			list_samples.addAll(weighted_training_samples.get(mov));
		}
		for (int i =0 ; i < list_samples.size() ; i++) {
			int j = 0;
			// suma de distancies del sample a tots els centroides
			double d1 = sumDCentroids(weighted_training_samples.keySet(), list_samples.get(i));
			
			for (Integer mov : weighted_training_samples.keySet()){
				// do hypotesis	
				double d0 = Util.euclidDistance(centroids.get(mov), list_samples.get(i));
				h.set(j, i, d0/d1);
				
				j++;
			}
		}
		return h;
	}
	
	/**
	 * Sum of the sample's distances to every centroid, used as the common numerator and
	 * denominator for h and for affinity.
	 */
	private static double sumDCentroids(Set<Integer> keys, Point sample) {
			
		double d1 = 0;
		for (Integer mov: keys) {
			d1+= Util.euclidDistance(sample, centroids.get(mov));
		}
		
		return d1;
	}

	/**
	 * NaN CQ entries are skipped so that one degenerate sample does not make the whole loss NaN.
	 */
	private static double calculatePseudoLoss(double[] D1, List<Double> CQ) {
		
		double loss = 0;
		for (int i=0 ; i<D1.length ; i++) {
			
			if (Double.isNaN(CQ.get(i))) continue;
			loss += (D1[i] * CQ.get(i));
		}
		loss /= 2;
		
		return loss;
	}

	
	/**
	 * CQ_i = -sum_j h ln h, the entropy of the sample's shares, so CQ >= 0; an h of 0 adds 0. For
	 * h = 1/6, 1/3, 1/2 the terms are -0.30, -0.37, -0.35, giving CQ = 1.01.
	 */
	private static List<Double> calculateCQ (Matrix h, int numberOfSamples) {

		List<Double> CQ = new ArrayList<Double>();
		double cq;
		CQ = fillWith (CQ, 0, numberOfSamples);
		
		for (int i = 0 ; i < numberOfSamples ; i++) {
			cq=0;
			for (int j =0 ; j < h.getRowDimension() ; j++) {
				
				if (h.get(j, i) > 0) cq += h.get(j, i) * Math.log(h.get(j, i));
				
			}
			CQ.set(i, -cq);
		}
		
		return CQ;
	}
	
	/**
	 * Mean per coordinate weighted by each sample's weight (D1), accumulated in float. An empty
	 * list throws, and every point must have the first point's size.
	 */
	private static Point calculateCentroid (List<Point> input) {
		
		List<Float> centroid = new ArrayList<Float>();
		centroid = fillWith (centroid, 0, input.get(0).size()); // el size de todos deberia ser el mismo*
		
		// first we calculate the weighted x_i total
		float weight = 0;
		for (Point sample: input) {

			for (int i = 0 ; i < sample.size() ; i++)
				centroid.set(i, centroid.get(i) + (float) sample.getWeight() * sample.get(i));
			weight += sample.getWeight();
		}
		// then we divide by the total weight
		for (int i = 0 ; i < centroid.size() ; i++) {
			
			centroid.set(i, centroid.get(i) / weight);
		}
		
		return new Point (centroid);
	}
	
	private static List<Float> fillWith(List<Float> x, float value, int size) {
		for (int i = 0 ; i < size ; i++) x.add(value);
		return x;
	}
	private static List<Double> fillWith(List<Double> x, double value, int size) {
		for (int i = 0 ; i < size ; i++) x.add(value);
		return x;
	}
	
	/**
	 * Iterates over first's size, so second needs at least that many coordinates.
	 */
	private static double calculateEuclidDistance (Point first, Point second) {
	
		double d = 0;
		for (int i = 0 ; i< first.size() ; i++) {
			d += (first.get(i) - second.get(i))* (first.get(i) - second.get(i));
		}
		if (d!=0) d = Math.sqrt(d);
		
		return d;
	}
	
	/**
	 * Stores the weights on the same Point instances held in samples, so training_data's points
	 * are modified. D1[i] follows the samples in keySet order.
	 */
	public static Map<Integer, List<Point>> addWeight(Map<Integer, List<Point>> samples, double[] D1) {
		
		Map<Integer, List<Point>> weighted_training_samples = new HashMap<Integer, List<Point>>();
		
		int i = 0;
		for (Integer mov : samples.keySet()){
			List<Point> w_samples= new ArrayList<Point>();
			for (Point sample : samples.get(mov)){
				sample.setWeight(D1[i]);
				w_samples.add(sample);
				i++;
			}
			weighted_training_samples.put(mov,w_samples);
		}
		
		return weighted_training_samples;
	}
	
	/**
	 * Multiplies each weight by b^CQ_i, then renormalises so the result sums to 1.
	 */
	public static double[] updateD (double[] D1, double b, List<Double> CQ) {
	
		double[] updatedD = new double[D1.length];
		double sum= 0;
		for (int i = 0 ; i < updatedD.length ; i++){
			updatedD[i] =  D1[i] * Math.pow(b,CQ.get(i));
			sum += updatedD[i];
		}
		for (int i = 0 ; i < updatedD.length ; i++){
			updatedD[i] = updatedD[i]/ sum;
		}
		return updatedD;
	}

	public static void testBoostedKMeans (String subname) {
		
		int errorCounter = 0;
	
		precision	= new float[Cons.movements.length][Cons.movements.length];
		PrintWriter file = null;
		try {
			file = new PrintWriter(new FileWriter("sdcard/sortida_boostedKmeans_"+subname+".txt")); 
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		
		for (int i = 0 ; i < PointStatistics.test_data.size(); i++) { 
			
			int mov_real = PointStatistics.test_movements_sequence.get(i);
			file.println("window " + PointStatistics.test_mov_window_sequence.get(i) + " del moviment");
			file.println("\n-------------------------");
			int prediction = prediction(PointStatistics.test_data.get(i), file);
			
			file.println("\n-------------------------");
			file.println("Actual movement: " + Cons.movements[mov_real]);
			file.println("Predicted movem: " + Cons.movements[prediction]);
			
			// An undefined prediction is never an error. An empty test set makes accuracy 0/0 = NaN.
			if ((prediction != mov_real) && (prediction != Cons.UNDEFINED)){
				errorCounter++;	
			}
			
			precision[mov_real][prediction]++;
		}

		double allSamples = PointStatistics.test_data.size();
		double accuracy = (allSamples-errorCounter)/allSamples;
		file.println("***************************************");
		file.println("accuracy:  " + accuracy + " (" + (allSamples-errorCounter) + "/" + allSamples + ")");
		file.println("***************************************");
		
		for (int i = 0 ; i < precision.length ; i++) {
			
			int num_predictions = 0;
			for (int j = 0 ; j < precision[0].length ; j++)
				num_predictions += precision[i][j];
			
			file.println(" ");
			file.print(Cons.movements[i]);
			for (int j = 0 ; j < precision[0].length ; j++) {
				
				String result = Float.toString(precision[i][j]/num_predictions);
				if (result.length()<4) { 
					result = result.concat("0");
				}else {
					result = result.substring(0, 4);
				}

				file.print(result + " ");
			}
		}
		
		file.close();
	}

	/**
	 * file must not be null here, because it is written without a check. Affinity = distance to
	 * this centroid / sum of all distances, so it lies in [0, 1] and is smaller when the sample is
	 * closer. lastKey is taken as the result, so DoubleComparator's ordering decides the pick.
	 */
	private static int prediction(Point sample, PrintWriter file) {
		
		Map<Integer, Double> mov_affinity = new HashMap<Integer, Double>();
		
		for (Integer mov : centroids.keySet()) {
			double d = calculateEuclidDistance (sample, centroids.get(mov));
			double d1 = sumDCentroids(centroids.keySet(), sample); 
			mov_affinity.put(mov, d / d1);
			file.println(mov + ": " + mov_affinity.get(mov));
		}
		
		DoubleComparator <Integer> comparator =  new DoubleComparator <Integer> (mov_affinity);
		TreeMap <Integer, Double> ordered_mov_affinity = new TreeMap <Integer, Double>(comparator);
		ordered_mov_affinity.putAll(mov_affinity);
		
		int best_mov = ordered_mov_affinity.lastKey();

		return best_mov;
	}
	
}
