/*
 * Trains, for each movement, a boosted list of one-feature threshold stumps that separate that
 * movement's samples from all the others. It scores a sample against each list by a weighted vote
 * and picks the best movement, or UNDEFINED when the leader's margin is too small. trainAdaBoost
 * fills the static adaBoostMap from PointStatistics.training_data, or loadModelFromFile replaces
 * it from a serialized file; prediction and testAdaBoost only read it, so one of those two must
 * run first. Each round, obtainHypothesis_from_one_feature proposes a stump per feature, the
 * lowest-error stump is kept, and update_D reweights the samples for the next round.
 */
package axel;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import util.Cons;
import util.DoubleComparator;
import util.Hypothesis;
import util.Point;

/*
 * Per cada moviment m s'entrena un classificador ADABoost binari:
 * les mostres del moviment m tenen label TRUE i les de la resta de moviments label FALSE.
 * Cada hypothesis es un llindar sobre una sola feature.
 */

public class AdaBoostClusterer {

	/**
	 * Confusion counts filled by testAdaBoost: the row is the actual movement and the column is
	 * the predicted one.
	 */
	private static float[][]	precision;
	
	// Map<Moviment, List<Hypothesis>>
	private static Map<Integer, List<Hypothesis>> adaBoostMap;
	
	/**
	 * Sample index i means the same sample in y, in every input column and in D1. All of them are
	 * built by walking training_samples.keySet() and then each list, so the map must not change
	 * during training.
	 */
	public static void trainAdaBoost () {
		
		Map<Integer, List<Point>> training_samples = PointStatistics.training_data;
		adaBoostMap = new HashMap<Integer, List<Hypothesis>>();
		
		// Total number of samples over all movements; it sets the length of D1, y and every
		// feature column.
		int num_samples = 0;
		for (Integer moviment : training_samples.keySet()) {
			num_samples +=training_samples.get(moviment).size();
		}
		
		// D1 is allocated once and reset to uniform for each movement, so no weights carry over
		// between movements.
		double[] D1 = new double[num_samples];
		
		for (Integer mov_train : training_samples.keySet()) {
			
			// One-vs-rest labels for this movement: y[i] is true for samples of mov_train and
			// false for all others.
			boolean[] y = new boolean[num_samples];
			int i = 0;
			for(Integer mov_dades : training_samples.keySet()) {
				for (Point sample : training_samples.get(mov_dades)) {
					if (mov_dades==mov_train) y[i] = true ;
					else y[i] = false;
					i++;
				}
			}
			
			// inicialitzem la D1 per a tots els elements a 1/num_samples
			for (i=0 ; i<D1.length ; i++) D1[i]= 1/(double)D1.length;
			
			List<Hypothesis> llista_hypothesis = new ArrayList<Hypothesis>();
			
			// num_features
			int num_features = training_samples.get(mov_train).get(0).size();
			
			// At most numHypothesis_training rounds. Prediction stops after numHypothesis_tracking
			// hypotheses.
			for (int t = 0; t < Cons.numHypothesis_training; t++) {
				
				// The first feature's stump seeds the minimum, and a later one replaces it only
				// with a strictly smaller error, so ties keep the lowest feature index.
				Hypothesis hypothesis_error_min = null;
								
				// calcula la hypothesis per cada feature
				for (int index_feature = 0; index_feature < num_features; index_feature ++) {
					
					// The column of this feature across all samples, in the shared sample order.
					double[] input = new double[num_samples];
					int index_sample = 0 ;
					for(Integer mov_dades : training_samples.keySet()) {
						for (Point sample : training_samples.get(mov_dades)) {
							input[index_sample] = sample.get(index_feature);
							index_sample++;
						}
					}
					Hypothesis hypothesis = obtainHypothesis_from_one_feature (D1, input, y);
					hypothesis.index_feature = index_feature;
					if (hypothesis_error_min == null) hypothesis_error_min = hypothesis;
					if ((hypothesis_error_min != null) && 
						(hypothesis.error < hypothesis_error_min.error)) hypothesis_error_min = hypothesis;
				}
				
				// actualitza la D1
				double[] input = new double[num_samples];
				int index_sample = 0 ;
				for(Integer mov_dades : training_samples.keySet()) {
					for (Point sample : training_samples.get(mov_dades)) {
						input[index_sample] = sample.get(hypothesis_error_min.index_feature);
						index_sample++;
					}
				}
				// D1 is reweighted before the stop checks, so the round that breaks also updates
				// it; the next movement resets it anyway.
				update_D(D1, hypothesis_error_min , input, y);
				
				// A best error of 0.5 or more is no better than chance, so that stump is dropped
				// and the rounds stop.
				if (hypothesis_error_min.error >= 0.5 ) {
					System.out.println("index_feature: " + hypothesis_error_min.index_feature + " " +Cons.movements[mov_train] + " error>=0.5");
					break;
				}
				else if (hypothesis_error_min.error == 0) {
					// A perfect stump is kept and ends training, since its alfa is already capped,
					// at about 6.91 from the 1e-6 error floor.
					llista_hypothesis.add(hypothesis_error_min);
					System.out.println("index_feature: " + hypothesis_error_min.index_feature + " " +Cons.movements[mov_train] + " error==0");
					break;
				}
				
				else {
					llista_hypothesis.add(hypothesis_error_min);
				}
			}
			// A list is empty when the first round already fails with error >= 0.5; prediction
			// skips such movements.
			adaBoostMap.put(mov_train, llista_hypothesis);
		}
	}
	
	public static void saveMapToFile (String fileName) throws IOException {
		// serialize the Map
		
		try (ObjectOutputStream  file = new ObjectOutputStream(new FileOutputStream(fileName))) {
			// The whole map is written with Java serialization and is read back by
			// loadModelFromFile.
			file.writeObject(adaBoostMap);
		}
	}
	
	/**
	 * A file that cannot be read throws and leaves adaBoostMap as it was.
	 */
	@SuppressWarnings("unchecked")
	public static void loadModelFromFile (String fileName) throws IOException, ClassNotFoundException {
			
			// deserialize the Map
			try (ObjectInputStream file = openModelStream(fileName)) {
				adaBoostMap = (Map<Integer, List<Hypothesis>>) file.readObject();
			}
	}
	
	private static ObjectInputStream openModelStream (String fileName) throws IOException {
		// Each class descriptor is checked before it is resolved, so the file can only build the
		// types that isModelClass accepts.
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
	
	/**
	 * Array brackets are stripped first, so "[[D" becomes "D", a primitive code, and
	 * "[Lutil.Point;" unwraps to "util.Point", accepted by the util. prefix.
	 */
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
	 * A misclassified sample is multiplied by e^alfa and a correct one by e^-alfa, then all are
	 * divided by their sum so D1 again totals 1. A value exactly on the threshold counts as
	 * correct.
	 */
	private static void update_D (double[] D1, Hypothesis hypothesis, double[] input, boolean[] y) {
		boolean greater_threshold = hypothesis.greater_threshold;
		double threshold = hypothesis.threshold;
		double alfa = hypothesis.alfa;
		double suma_D = 0.0;
		for (int sample = 0 ; sample < D1.length ; sample++) {
			boolean  error = false;
			if (y[sample]) {
				if ((greater_threshold) && (input[sample] < threshold)) error = true;
				if ((!greater_threshold) && (input[sample] > threshold)) error = true;
			}
			else {
				if ((greater_threshold) && (input[sample] > threshold)) error = true;
				if ((!greater_threshold) && (input[sample] < threshold)) error = true;
			}
			
			// With error 0.2, alfa = 0.5·ln 4 ≈ 0.693, so before normalization wrong samples
			// double and right ones halve.
			if (error) D1[sample]*=Math.exp(alfa);
			else D1[sample]*=Math.exp(-alfa);
			
			suma_D+=D1[sample];
		}
		
		// normalitzem tots els weights 
		for (int i = 0 ; i < D1.length ; i++) D1[i]/=suma_D;
		
	}
	
	/**
	 * Candidate thresholds are 0.05 below the smallest value, midpoints between distinct sorted
	 * neighbours and 0.05 above the largest. Error is the D1 weight of misclassified samples.
	 * Example: input {1,3}, y {true,false}, D1 {0.5,0.5}: the greater pass gets 0.5 at 0.95, but
	 * the lesser pass at midpoint 2.0 gets 0, so the result is threshold 2.0, greater_threshold
	 * false.
	 */
	private static Hypothesis obtainHypothesis_from_one_feature (double[] D1, double[] input, boolean[] y) {
		
		List<Double> input_llista_ordenada = new ArrayList<Double>();
		for (int i = 0 ; i < input.length ; i++ ) {
			
			input_llista_ordenada.add(input[i]);
		}
		Collections.sort(input_llista_ordenada);
		double[] input_ordenat = new double[input.length];
		for (int i = 0 ; i < input.length ; i++ ) {
			input_ordenat[i] = input_llista_ordenada.get(i);
		}
		
		double error_min = 1.0;
		double threshold_min = 0.0;
		boolean greater_threshold_min = false;
	
		// First pass: the stump says positive when input > threshold.
		boolean greater_threshold = true;
		for (int j = 0 ; j <= input_ordenat.length; j++) {
			
			double threshold = 0.0;
			if (j==0) threshold = input_ordenat[j]-0.05;					// este 0.05 hay que ver que sea mayor a cualquier diferencia de las causas
			else if (j == input_ordenat.length) threshold = input_ordenat[j-1]+0.05;
			else {
				// Equal neighbours would repeat the previous threshold, so they are skipped.
				if (input_ordenat[j] == input_ordenat[j-1]) continue;
				threshold = (input_ordenat[j] + input_ordenat[j-1])/2.0;
			}
			
			double error = 0.0;
			for (int i = 0 ; i < input.length ; i++) {
				if (y[i]) { 
					if ((greater_threshold)&&(input[i] < threshold))
						error += D1[i];
				}
				else {
					if ((greater_threshold)&&(input[i] > threshold))
						error += D1[i];
				}
			}

			// Strict < with error_min starting at 1.0 keeps the earliest candidate among equal
			// errors.
			if (error < error_min) {
				error_min = error;
				threshold_min = threshold;
				greater_threshold_min = greater_threshold;
			}
		}
		// Second pass: positive when input < threshold. The loop covers j = 1 to length-1, so only
		// midpoints are tried in this direction.
		greater_threshold = false;
		for (int j = 1 ; j < input_ordenat.length; j++) {
			
			double threshold = 0.0;
			if (j==0) threshold = input_ordenat[j]-0.05;					// este 0.05 hay que ver que sea mayor a cualquier diferencia de las causas
			else if (j == input_ordenat.length) threshold = input_ordenat[j-1]+0.05;
			else {
				if (input_ordenat[j] == input_ordenat[j-1]) continue;
				threshold = (input_ordenat[j] + input_ordenat[j-1])/2.0;
			}
			
			double error = 0.0;
			for (int i = 0 ; i < input.length ; i++) {
				if (y[i]) { 
					if ((!greater_threshold)&&(input[i] > threshold))
						error += D1[i];
				}
				else {
					if ((!greater_threshold)&&(input[i] < threshold))
						error += D1[i];
				}
			}
			if (error < error_min) {
				error_min = error;
				threshold_min = threshold;
				greater_threshold_min = greater_threshold;
			}
		}
		
		Hypothesis hypothesis = new Hypothesis();
		hypothesis.threshold = threshold_min;
		hypothesis.greater_threshold = greater_threshold_min;
		hypothesis.error = error_min;
		// Only alfa uses the 1e-6 floor; hypothesis.error keeps the true 0, which trainAdaBoost
		// uses to stop.
		if (error_min<0.000001) error_min = 0.000001;
		// alfa is positive for error < 0.5, zero at 0.5 and negative above it.
		hypothesis.alfa = 0.5 * Math.log((1.0 - error_min)/error_min);
		return hypothesis;
	}

	/**
	 * test_data, test_movements_sequence and test_mov_window_sequence are read by the same index
	 * i, so they must be aligned and of equal length.
	 */
	public static String testAdaBoost (String subname) {
			
		PrintWriter file = null;
		try {
			file = new PrintWriter(new FileWriter("sdcard/sortida_adaBoost_"+subname+"_.txt")); 
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		
		precision	= new float[Cons.movements.length][Cons.movements.length]; 
		// A prediction equal to the last movement index is counted as undefined and never as an
		// error.
		int undefined_mov = Cons.movements.length-1; 
		int allSamples=0;
		int errorCounter=0;
		int undefinedCounter=0;
		int i=0;
		
		for (Point sample : PointStatistics.test_data) {
			
			int mov_real = PointStatistics.test_movements_sequence.get(i);
			allSamples++;
				
			int prediction = prediction_by_single_list_hypothesis(sample, file);

			file.println("window " + PointStatistics.test_mov_window_sequence.get(i) + " del moviment");
			file.println("\n-------------------------");
			file.println("Actual movement: " + Cons.movements[mov_real]);
			file.println("Predicted movem: " + Cons.movements[prediction]);
			
			if ((prediction != mov_real) && (prediction != undefined_mov)){
				errorCounter++;	
				file.println("error n?: "+errorCounter);
			}
			if (prediction == undefined_mov) undefinedCounter++;
			precision[mov_real][prediction]++;
			
			i++;
		}
		// Undefined predictions count toward accuracy, so 10 samples with 2 errors and 1 undefined
		// give an accuracy of 0.8 and an undefined rate of 0.1.
		double accuracy = (allSamples-errorCounter)/(double)allSamples;
		double undefined_rate = undefinedCounter/(double)allSamples;
		file.println("***************************************");
		file.println("accuracy:  " + accuracy + " (" + (allSamples-errorCounter) + "/" + allSamples + ")");
		file.println("undefined rate:  " + undefined_rate + " (" + undefinedCounter + "/" + allSamples + ")");
		file.println("***************************************");

		// Each row is divided by its own total; a movement with no test samples gives 0/0 = NaN
		// cells, printed as "NaN0".
		for (i = 0 ; i < precision.length ; i++) {
			
			int num_predictions = 0;
			for (int j = 0 ; j < precision[0].length ; j++)
				num_predictions += precision[i][j];
			
			file.println(" ");
			file.print(Cons.movements[i]);
			for (int j = 0 ; j < precision[0].length ; j++) {
				
				String result = Float.toString(precision[i][j]/num_predictions);
				// Values are padded or cut to 4 characters: 0.5 prints "0.50" and 0.3333 prints
				// "0.33".
				if (result.length()<4) { 
					result = result.concat("0");
				}else {
					result = result.substring(0, 4);
				}

				file.print(result + " ");
			}
		}
		
		file.close();
		return "accuracy:  " + accuracy + " (" + (allSamples-errorCounter) + "/" + allSamples + ")";
		
	}
	
	/**
	 * A movement's score is the sum of +alfa or -alfa over at most numHypothesis_tracking stumps,
	 * divided by the sum of alfa, so it lies in [-1, 1]. Alfas 1.0 (vote +) and 0.5 (vote -) give
	 * 0.5/1.5 ≈ 0.33.
	 */
	public static int prediction_by_single_list_hypothesis (Point sample, PrintWriter file) {
		
		Map<Integer, Double> mov_reliability = new HashMap<Integer, Double>();
		
		for (Integer mov : adaBoostMap.keySet()) {			
			
			double hypothesis_value = 0.0;
			double suma_alfa = 0.0;
			int hypothesis_counter = Cons.numHypothesis_tracking;
			List<Hypothesis> llista_hypothesis = adaBoostMap.get(mov);
			if (llista_hypothesis.isEmpty()) continue;
			for (Hypothesis hypothesis : llista_hypothesis) {
				
				boolean greater_threshold = hypothesis.greater_threshold;
				double threshold = hypothesis.threshold;
				double alfa = hypothesis.alfa;
				boolean positive_y = false;
		
				double input = sample.get(hypothesis.index_feature);
				if ((greater_threshold)&&(input > threshold)) positive_y = true;
				if ((!greater_threshold)&&(input < threshold)) positive_y = true;
				if (positive_y) hypothesis_value+=alfa;
				else hypothesis_value-=alfa;
				suma_alfa+=alfa;
				hypothesis_counter--;
				if (hypothesis_counter==0) break;
			}
			mov_reliability.put(mov, hypothesis_value/suma_alfa);
		}
		
		// best_mov is the first key in DoubleComparator's order and second_mov the second. If
		// every list is empty the map is empty and firstKey throws.
		DoubleComparator <Integer> comparator =  new DoubleComparator <Integer> (mov_reliability);
		TreeMap <Integer, Double> ordered_mov_reliability = new TreeMap <Integer, Double>(comparator);
		ordered_mov_reliability.putAll(mov_reliability);
		
		int best_mov = ordered_mov_reliability.firstKey();
		int second_mov = best_mov;
		if (file!=null) file.println("-------------------------");
		int position = 0;
		for (Integer mov : ordered_mov_reliability.keySet()) {
			
			position++;
			if (position==2) second_mov = mov;
			if (file!=null) file.println(Cons.movements[mov] + ": " + mov_reliability.get(mov));
		}
		if (file!=null) file.println("-------------------------");
		// If the top two scores differ by at most the undefined margin (0.01), UNDEFINED is returned
		// instead; for example 0.620 and 0.615 give UNDEFINED. With a single movement, second equals
		// best and the result is always UNDEFINED. A best score of exactly 0 skips the check.
		if  ((mov_reliability.get(best_mov)) > 0) {
			if ((mov_reliability.get(best_mov) - mov_reliability.get(second_mov)) <= Cons.undefinedMarginPositive) best_mov = Cons.UNDEFINED;
		}
		else if ((mov_reliability.get(best_mov)) < 0) {
			if ((mov_reliability.get(best_mov) - mov_reliability.get(second_mov)) <= Cons.undefinedMarginNegative) best_mov = Cons.UNDEFINED;
		}
		return best_mov;
	}
}
