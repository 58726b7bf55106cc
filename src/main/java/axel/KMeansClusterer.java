/*
 * Classifies movement samples by nearest class center. One cluster per movement is built from the
 * PointStatistics training data and kept in a static map, which can be serialized to files under
 * sdcard/ and read back. testKmeans labels each test sample with its nearest center and writes a
 * report per window, the accuracy and a row-normalized confusion table. testKMeansOnAllData
 * instead reclusters training and test points together for up to twenty rounds. Each round
 * reweights points by the entropy of their distance shares and keeps the labelling with the lowest
 * pseudo-loss. testKmeans only reads the map, so the map must be built or loaded first.
 */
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.Cluster;
import util.Cons;
import util.Point;

/**
 * This Class implements the algorithm K-Means
 * */
public class KMeansClusterer {



    /**
     * Static map from movement id to its cluster. computeCentroidsForTrainData and
     * testKMeansOnAllData refill it from the training data, and loadClustersFromFile replaces the
     * whole map.
     */
    private static Map<Integer, Cluster> clusters=new HashMap<Integer, Cluster>();

    /**
     * Confusion counts indexed [actual movement][predicted movement], sized from Cons.movements,
     * so cluster ids must be valid indexes into that array.
     */
    private static float[][]precision;


    /**
     * Builds one cluster per movement key, holding every training sample of that movement, and
     * calls resetCenter once all samples are in.
     */
    public static void computeCentroidsForTrainData () {

        // Clearing first stops clusters left from an earlier run or a loaded file from surviving
        // when their key is absent from the current training data.
        clusters.clear();
        for(Integer mov:PointStatistics.training_data.keySet()) {
            Cluster k = new Cluster(mov);
            for (Point sample:PointStatistics.training_data.get(mov))
                k.add(sample);
            k.resetCenter();
            clusters.put(mov,k);

        }

    }

    /**
     * Serializes the whole map, with its Integer keys and Cluster values, to the relative path
     * sdcard/<fileName>.txt.
     */
    public static void saveClustersToFile(String fileName) throws IOException {
        try (ObjectOutputStream file =
                    new ObjectOutputStream(new FileOutputStream("sdcard/"+fileName+".txt"))) {
            file.writeObject(clusters);
        }

    }

    /**
     * A file that cannot be read throws and leaves the clusters as they were.
     */
    @SuppressWarnings("unchecked")
    public static void loadClustersFromFile(String fileName) throws IOException, ClassNotFoundException {
        // The stream comes from openModelStream, so a file naming a class outside the allowed
        // packages fails with InvalidClassException before any object is built.
        try (ObjectInputStream file = openModelStream("sdcard/"+fileName+".txt")) {
            clusters = (Map<Integer, Cluster>) file.readObject();
        }


    }

    /**
     * Returns an ObjectInputStream that resolves only classes in java.lang, java.util, axel and
     * util, plus primitive arrays; any other class name throws.
     */
    private static ObjectInputStream openModelStream(String path) throws IOException {
        return new ObjectInputStream(new FileInputStream(path)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                // Strips array brackets and the object-array wrapper so that arrays are checked by
                // element type: "[Ljava.lang.String;" becomes "java.lang.String", and "[F" becomes
                // "F".
                String name = desc.getName().replaceFirst("^\\[+L?", "").replaceFirst(";$", "");
                // A one-letter result that came from a bracketed name is a primitive array such as
                // float[] or double[], which is accepted without a package check.
                boolean primitiveArray = name.length() == 1 && desc.getName().startsWith("[");
                if (!primitiveArray && !name.startsWith("java.lang.") && !name.startsWith("java.util.")
                        && !name.startsWith("axel.") && !name.startsWith("util.")) {
                    throw new InvalidClassException(desc.getName(), "unexpected class in model file");
                }
                return super.resolveClass(desc);
            }
        };
    }


    /**Tests the samples using KMeans (i.e., it makes a prediction for each sample
     * via the nearest cluster to the sample)
     */
    public static void testKmeans(String subname) {
        double accuracy; // accuracy of the predictions
        int mov_real; // variable to store the real movement class
        int prediction; // variable to store the prediction
        Point sample; // variable to store a test sample
        // counter for errors
        int  errorCounter = 0;
        // A fresh table on each call, so counts from an earlier test never carry over.
        precision = new float[Cons.movements.length][Cons.movements.length];

        PrintWriter file = null;
        try {
            // An open failure is rethrown unchecked, so the method still has no checked exceptions
            // in its signature.
            file = new PrintWriter(new FileWriter("sdcard/"+"sortida_"+"KMeansClusterer"+ "_" + subname + ".txt"));
        }
        catch (IOException ex) {throw new UncheckedIOException(ex);}


        for (int i = 0; i < PointStatistics.test_data.size(); i++) {
            sample = PointStatistics.test_data.get(i);			// get the pattern
            mov_real = PointStatistics.test_movements_sequence.get(i);			// get activity type

            // make prediction
            prediction = findNearestCluster(sample,clusters);

            file.println("window " + PointStatistics.test_mov_window_sequence.get(i)+" del moviment");
            file.println("\n-------------------------");

            file.println("Actual movement: " + Cons.movements[mov_real]);
            file.println("Predicted movem: " + Cons.movements[prediction]);

            file.println("\n-------------------------");

            // check if there is an error
            if (prediction != mov_real) {
                ++errorCounter;
            }

            // Counts are summed per row below, so each row shows how one actual movement was
            // spread over the predictions.
            precision[mov_real][prediction] += 1;
        }
        double all_samples = PointStatistics.test_data.size();
        // Fraction of correct predictions, for example 45 right out of 50 gives 0.9.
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
                // Each cell is its row count divided by the row total, cut or padded to four
                // characters: 1/3 gives "0.33", and 0.5 gives "0.5", padded to "0.50".
                String result = Float.toString(precision[i][j]/num_predictions);
                if (result.length() < 4) result =  result.concat("0");
                else result = result.substring(0,4);
                file.print(  result + " ");
            }
        }
        file.close();
    }




    /** Clusters all data (train and test), reweighting the samples by their
     * confidence and keeping the assignment with the lowest pseudo-loss
     * @param subname for the file name of the results
     */
    public static void testKMeansOnAllData(String subname ) {

        // samples holds training points first and test points after them. good_samples keeps
        // copies from the best round.
        List<Point> samples = new ArrayList<>();
        List<Point> good_samples = new ArrayList<>();

        clusters.clear();
        for(Integer mov:PointStatistics.training_data.keySet()) {
            Cluster k = new Cluster(mov);
            for (Point sample:PointStatistics.training_data.get(mov)) {
                samples.add(sample);
                k.add(sample);
            }
            k.resetCenter();
            clusters.put(mov,k);

        }

        // Marks where the test points start in samples. The report later reads the test
        // predictions at train_n + i.
        int train_n = samples.size();

        // The list holds the same Point objects as PointStatistics, so the weights and cluster ids
        // set below are visible through those lists too.
        samples.addAll(PointStatistics.test_data);

        // -- initializes the sample weights uniformly
        for (Point p:samples) {
            p.setWeight(1.0/(samples.size()));

        }

        // Lowest pseudo-loss seen so far. A round's labelling is copied only when it beats this
        // value.
        double eloss_min = Double.MAX_VALUE;

        for (int t = 0; t < 20; t++) {

            // Distance shares per cluster, in sample order. They are taken with the previous
            // round's centers, before points are reassigned.
            Map<Integer,List<Double>> d=new HashMap<>();

            for (Integer mov:clusters.keySet()) {
                Cluster cluster = clusters.get(mov);
                List<Double> d_mov_i = new ArrayList<>();
                for (Point sample:samples){

                    double d0 = cluster.euclidDistance(sample);
                    // Dividing by the sum of distances to all centers turns the distance into a
                    // share. For distances 2 and 6 the shares are 0.25 and 0.75.
                    d0 =d0/sumDClusters(sample, clusters);

                    d_mov_i.add(d0);

                }
                d.put(cluster.getId(), d_mov_i);

            }


            // 1) Updating " the finite set S of data points "
            for (Point sample:samples){
                // Keys and Cluster ids match here because each cluster was created from its
                // movement key, so the id stored is a movement id.
                sample.setClusterId(findNearestCluster(sample,clusters));
            }


            // 2) Updating the centers knowing which points belong to which clusters " (updating their statistical parameters)"
            for(Integer mov:clusters.keySet()) {
                Cluster k = clusters.get(mov);
                // Emptying and refilling each cluster from the new assignments makes its center
                // reflect only this round's members.
                k.clear();
                for (Point sample:samples)
                    if (k.getId()==sample.getClusterId())
                        k.add(sample);
                k.resetCenter();
            }

            // 3) Calculate C = {sc1, sc2...scN}  (confidence levels of the samples)
            List<Double> CQ = calculateCQ(d, samples.size());

            // 4) Calculate eloss
            double eloss = calculatePseudoLoss(samples, CQ);

            // A negative loss ends the rounds before the weight update, keeping the best labelling
            // found so far.
            if (eloss < 0) {
                 break;
            }

            if (eloss< eloss_min) {
                eloss_min = eloss;
                good_samples.clear();
                // Copies, since later iterations relabel these same points.
                for (Point sample:samples) {
                    Point good = sample.copy();
                    good.setClusterId(sample.getClusterId());
                    good_samples.add(good);
                }
            }


            // 5) beta
            double b = (1-eloss)/eloss;

            // 6) updates d
            samples = updateD(samples,b,CQ);

        }

        //save the results
        int error = 0;

        PrintWriter file = null;
        try {
            file = new PrintWriter(new FileWriter("sdcard/"+"sortida_"+"KMeansClustererAll"+ "_" + subname + ".txt"));
        }
        catch (IOException ex) {throw new UncheckedIOException(ex);}

        int samples_number = PointStatistics.test_data.size();
        for (int i=0;i<samples_number;i++){

            int mov_real = PointStatistics.test_movements_sequence.get(i);
            // Reads the saved copy, not the live point, so the result is the labelling from the
            // lowest-loss round.
            int prediction = good_samples.get(train_n+i).getClusterId();

            file.println("window " + PointStatistics.test_mov_window_sequence.get(i)+" del moviment");
            file.println("\n-------------------------");
            file.println("Actual movement: " + Cons.movements[mov_real]);
            file.println("Predicted movem: " + Cons.movements[prediction]);
            file.println("\n-------------------------");
            if (prediction != mov_real) error++;
        }

        file.println("***************************************");
        // Reports the error rate, the share of wrong test labels, rather than accuracy.
        file.println("error rate: " + " " + (double)error/samples_number + "(" + error + "/" + samples_number + ")");
        file.println("***************************************");
        file.close();


    }


    /**
     * Multiplies each weight by b raised to that sample's CQ and then divides every weight by the
     * new total, so the weights again sum to 1.
     */
    private static List<Point> updateD(List<Point> samples, double b, List<Double> CQ){
        double sum = 0;
        int i=0;
        for (Point sample:samples) {
            double d = sample.getWeight()*Math.pow(b,CQ.get(i++));
            sample.setWeight(d);
            sum+=d;
          }

        for (Point sample:samples) {
            sample.setWeight(sample.getWeight() / sum);
        }
        return samples;
    }

    /**
     * Returns the id of the cluster with the smallest distance share. The divisor is the same for
     * every cluster of one sample, so this ranks clusters as raw distance would. The map must not
     * be empty.
     */
    private static int findNearestCluster(Point sample, Map<Integer,Cluster> clusters) {
        Cluster nearestCluster = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Integer mov:clusters.keySet()) {
            Cluster cluster = clusters.get(mov);
            double distance = cluster.euclidDistance(sample);
            distance =distance/sumDClusters(sample, clusters);
            // The null test makes the first cluster the default, so a later one replaces it only
            // with a strictly smaller share. On ties the key seen first wins.
            if (distance < nearestDistance || nearestCluster==null)  {
                nearestCluster = cluster;
                nearestDistance = distance;
            }
        }
        return nearestCluster.getId();
    }


    /**
     * The entries in d must follow the sample order used by the caller, since index i here is the
     * sample position. A share of 0 (a sample on a center) adds 0.
     */
    private static List<Double> calculateCQ( Map<Integer,List<Double>> d, int numberOfSamples) {
        List<Double> CQ = new ArrayList<>();

        // CQ is the entropy of a sample's distance shares. For shares 0.25 and 0.75 it is -(0.25
        // ln 0.25 + 0.75 ln 0.75), about 0.562, and a sample equally far from all centers gets the
        // highest value.
        for (int i=0; i<numberOfSamples;i++) {
            double cq = 0;
            for (Integer mov:d.keySet())
                if (d.get(mov).get(i) > 0)
                    cq+=d.get(mov).get(i)*Math.log(d.get(mov).get(i));
            CQ.add(-cq);
        }
        return CQ;
    }


    /**
     * Half of the weight-averaged CQ. Entries that are NaN are skipped rather than making the
     * whole sum NaN.
     */
    private static double calculatePseudoLoss(List<Point> samples, List<Double> CQ){
        double loss = 0;
        for (int i=0; i<samples.size(); i++)
            if (!Double.isNaN(CQ.get(i)))
                loss+=samples.get(i).getWeight()*CQ.get(i);

        return (loss/2);
    }

    /**
     * Sum of the Euclidean distances from the sample to every cluster center. It serves as the
     * denominator for distance shares.
     */
    private static double sumDClusters(Point sample, Map<Integer,Cluster> clusters) {
        double sum = 0;
        for (Integer mov:clusters.keySet()) {
            Cluster cluster = clusters.get(mov);
            sum+=cluster.euclidDistance(sample);

        }
        return sum;

    }



}
