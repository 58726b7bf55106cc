package axel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.Cons;
import util.Point;

/** Trains and tests one Gaussian Mixture Model per movement class.
 */
public class GMMEMClusterer {

    /**
     * Shared static state: trainGMM or loadModelFromFile must fill gmmModel before testGMM,
     * because prediction reads it.
     */
    private static Map<Integer, List<Point> > training_samples;
    private static Map<Integer, GaussianMixtureModel>  gmmModel;
    private static float[][] precision;

    /**
     * It runs EM for each class
     * @param numOfGaussian: number of gaussian for each class
     */
    public static void trainGMM(int numOfGaussian){
        // This is the same map object as PointStatistics.training_data, keyed by movement id, and
        // each key gets one model.
        training_samples = PointStatistics.training_data;
        gmmModel = new HashMap<>();
        for(Integer mov:training_samples.keySet()) {
            GaussianMixtureModel gmm = new GaussianMixtureModel(mov,training_samples.get(mov),numOfGaussian);
            gmm.init();
            // run EM algorithm
            for (int t = 0; t < 20; t++) {
                // Each call is one EM iteration (E step, then M step).
                gmm.runClusterer();
            }
            gmmModel.put(mov,gmm);
        }
    }

    /** Save the learned GMM to a file
     * */
    public static void saveModelToFile(String fileName) throws IOException {
        // The file is written to the relative path "sdcard/<fileName>.txt".
        try (ObjectOutputStream file =
                    new ObjectOutputStream(new FileOutputStream("sdcard/"+fileName+".txt"))) {
            file.writeObject(gmmModel);
        }

    }

    /**Retrieve the GMM from a  file
     * */
    @SuppressWarnings("unchecked")
    public static void loadModelFromFile(String fileName) throws IOException, ClassNotFoundException {
        // If opening or reading fails, the exception reaches the caller and gmmModel keeps its
        // previous value.
        try (ObjectInputStream file = openModelStream("sdcard/"+fileName+".txt")) {
            gmmModel = (Map<Integer, GaussianMixtureModel>) file.readObject();
        }
    }

    private static ObjectInputStream openModelStream(String path) throws IOException {
        return new ObjectInputStream(new FileInputStream(path)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                // Array descriptors are reduced to their element class, e.g.
                // "[Ljava.util.HashMap;" becomes "java.util.HashMap" and "[[F" becomes "F".
                String name = desc.getName().replaceFirst("^\\[+L?", "").replaceFirst(";$", "");
                // A single character left after stripping a leading '[' means a primitive array
                // such as "[D", which is always accepted.
                boolean primitiveArray = name.length() == 1 && desc.getName().startsWith("[");
                // Only classes under java.lang, java.util, axel and util are resolved. Any other
                // class name stops the read with InvalidClassException before that class is
                // loaded.
                if (!primitiveArray && !name.startsWith("java.lang.") && !name.startsWith("java.util.")
                        && !name.startsWith("axel.") && !name.startsWith("util.")) {
                    throw new InvalidClassException(desc.getName(), "unexpected class in model file");
                }
                return super.resolveClass(desc);
            }
        };
    }


    /**Tests the samples using GMM (i.e., it makes a prediction for each sample
     * using Bayes rules and assuming a uniform distribution for the prior probability
     * values).
     */
    public static void testGMM(String subname) {

        double accuracy; // accuracy of the predictions
        int mov_real; // variable to store the real movement class
        int prediction; // variable to store the prediction
        Point sample; // variable to store a test sample
        // counter for errors
        int  errorCounter = 0;
        // Confusion counts indexed [actual][predicted]. Movement ids must be valid indices into
        // Cons.movements.
        precision = new float[Cons.movements.length][Cons.movements.length];

        PrintWriter file = null;
        try {
            file = new PrintWriter(new FileWriter("sdcard/"+"sortida_"+"GMMClusterer"+ "_" + subname + ".txt"));
        }
        catch (IOException ex) {throw new UncheckedIOException(ex);}


        for (int i = 0; i < PointStatistics.test_data.size(); i++) {
            sample = PointStatistics.test_data.get(i);			// get the pattern
            mov_real = PointStatistics.test_movements_sequence.get(i);			// get activity type

            // make prediction
            prediction = prediction(sample);

            file.println("window " + PointStatistics.test_mov_window_sequence.get(i)+" del moviment");
            file.println("\n-------------------------");

            file.println("Actual movement: " + Cons.movements[mov_real]);
            file.println("Predicted movem: " + Cons.movements[prediction]);
            file.println("\n-------------------------");

            // check if there is an error
            if (prediction != mov_real) {
                ++errorCounter;
            }

            precision[mov_real][prediction] += 1;  //take into account for the precision
        }
        double all_samples = PointStatistics.test_data.size();
        // This is the fraction of correct predictions, e.g. 45 correct of 50 gives 0.9. With no
        // test samples it is 0/0, which is NaN.
        accuracy = (all_samples - errorCounter) / all_samples;
        file.println("***************************************");
        file.println("accuracy: " + " " + accuracy + " (" +
                (all_samples - errorCounter) + "/" + (all_samples) + ")");
        file.println("***************************************");

        for (int i = 0; i < precision.length; i++) { // rows: movements (i)
            int num_predictions = 0;
            for (int j = 0; j < precision[0].length; j++) // columns: Predicted movement (j)
                num_predictions+=precision[i][j];
            file.println(" ");
            file.print(Cons.movements[i]);
            for (int j=0; j<precision[0].length; j++) {
                // Each row is divided by its own total, so a row sums to 1. The text is truncated,
                // not rounded: 0.6666667 prints "0.66", 1.0 prints "1.00", and an empty row (NaN)
                // prints "NaN0".
                String result = Float.toString(precision[i][j]/num_predictions);
                if (result.length() < 4) result =  result.concat("0");
                else result = result.substring(0,4);
                file.print(  result+ " ");
            }
        }

        file.close();
    }

    /**Make a prediction for a specific sample: it evaluates the density of the
     * sample under the GMM of each class and returns the class that maximizes it
     *
     * @param sample the sample to predict
     * @return the id of the most likely class
     */
    private static int prediction(Point sample) {
        int prediction = -1;
        // getPdf never returns less than 1E-32, so a non-empty model map always yields a class. On
        // ties the key seen first wins.
        double pdfMax = 0.0;
        for (Integer mov : gmmModel.keySet()) {
            GaussianMixtureModel cluster = gmmModel.get(mov);
            double pdf = cluster.getPdf(sample);
            if(pdf > pdfMax) {
                // The model's id is the movement key it was trained under in trainGMM.
                prediction = cluster.getId();
                pdfMax = pdf;
            }
        }
        return prediction;
    }

}
