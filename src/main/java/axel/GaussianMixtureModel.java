package axel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.Cluster;
import util.Point;
import util.Util;

/** An implementation of a Gaussian Mixture Model.  This class provides only the implementation of EM.
 * EM steps are composed of an E and an M steps.
 */

public class GaussianMixtureModel implements Serializable {


    private int id;
    private int numOfFeatures;  //number of features

    private int numOfGaussians;
    private List<Cluster> clusters; // List of clusters
    private List<Point> samples;
    private double[] weights;
    /**
     * Each entry holds a standard deviation, the square root of the variance, per gaussian and per
     * feature. It is passed to Util.getMultivariateGaussian together with the center.
     */
    private double[][] variances;
    /**
     * posteriorPrs[g][n] is the responsibility of gaussian g for sample n. calculatePosteriorPrs
     * makes each column sum to 1.
     */
    private double[][] posteriorPrs;
    private double logLikelihood = Double.NaN;
    /**
     * A variance below fallbackCovariance (1e-16) is replaced by this standard deviation (1e-8),
     * so no feature's spread is ever zero.
     */
    private final double fallbackStdDeviation = 0.00000001d;
    private final double fallbackCovariance	= Math.pow(fallbackStdDeviation, 2);
    /**
     * Floor for weighted densities and for getPdf, so divisions and Math.log never see zero.
     * log(1E-32) is about -73.7.
     */
    private final double fallbackGaussianValue = 1E-32;


    public GaussianMixtureModel(int id, List<Point> samples, int numOfGaussians) {
        this.id = id;
        this.numOfGaussians = numOfGaussians; //Number of gaussians
        this.samples = samples;
        // The feature count comes from the first sample, so samples must be non-empty and all of
        // the same size.
        this.numOfFeatures = samples.get(0).size();

    }

    /** It performs the initialization step of EM: It creates the clusters using KMeans;
     * then, it creates a gaussian function per cluster, with initial weight
     * equal to the fraction of samples in the cluster, mean equals to the cluster center,
     * and variance to the variance of the cluster samples per feature.
     *
     */
    public void init(){

        // -- creates the clusters using KMeans
        KmeansForGMM kmeans = new KmeansForGMM(samples, numOfGaussians);
        // Centroids start at random, so two trainings on the same data can give different models.
        kmeans.initializeCentroidsRandomly();
        kmeans.runClusterer();
        clusters = kmeans.getClusters();

        // -- initializes the posterior probabilities to 0
        posteriorPrs = new double[numOfGaussians][samples.size()];

        // -- initialize the weights (cluster size / number of samples)
        weights = new double[numOfGaussians];
        // Weights are cluster shares, e.g. clusters of 30 and 70 out of 100 samples give 0.3 and
        // 0.7. getClusters must return numOfGaussians clusters.
        for (int i = 0; i < numOfGaussians; i++)
            weights[i] = (double) clusters.get(i).size() / samples.size();

        // -- initialize the means
        initMeans();
        // -- initializes the variances
        initVariances();
    }

    /** Initialize means with the clusters center
     *
     */
    private void initMeans() {
        // Must run before initVariances, which measures spread around getCenter().
        for (int i = 0; i < numOfGaussians; i++)
            clusters.get(i).resetCenter();
    }


    /** Initialize variances to the square root of the variances of the corresponding cluster
     *
     */
    private void initVariances() {
        variances = new double[numOfGaussians][numOfFeatures];
        for (int i = 0; i < numOfGaussians; i++) {
            double[] variancePerClass = Util.getVariance(
                    clusters.get(i).getSamples(), clusters.get(i).getCenter());
            for (int j = 0; j < numOfFeatures; j++) {
                if (variancePerClass[j] < fallbackCovariance) {
                    variances[i][j] = fallbackStdDeviation;
                } else {
                    // For example, a variance of 4.0 is stored as 2.0.
                    variances[i][j] = Math.sqrt(variancePerClass[j]);
                }
            }
        }
    }


    /** It runs EM algorithm
     *
     */
    public void runClusterer() {
        // -- E Step : calculates the posterior probabilities
        calculatePosteriorPrs();
        List<Point> newMeans = recalculateMeans();

        // -- M Step: updates the mean, variance, and weight parameters. The centers move first, so
        // recalculateVariances measures spread around the new means.
        for(int i=0;i<numOfGaussians;i++)
            clusters.get(i).setCenter(newMeans.get(i));

        double[][] newVariances = recalculateVariances();

        double[] newWeights = recalculateWeights();

        // Variances and weights are replaced only after both new values exist.
        variances = newVariances;
        weights = newWeights;

        // Computed with the parameters just set, so it reflects the model after this iteration.
        calculateLogLikelihood();
    }

    /**Update the weight parameters
     *
     */
    private double[] recalculateWeights() {
        double[] newWeights = new double[numOfGaussians];
        for (int i = 0; i < numOfGaussians; i++) {
            newWeights[i] = recalculateWeight(i);
        }
        return newWeights;
    }

    private double recalculateWeight(int subclassId) {
        double newWeight = 0;
        for (int i = 0; i < samples.size(); i++) {
            newWeight += posteriorPrs[subclassId][i];
        }
        // The weight is the mean responsibility, e.g. responsibilities summing to 25 over 100
        // samples give 0.25.
        newWeight = newWeight / samples.size();
        return (newWeight);
    }

    /**Update the variance parameters
     *
     */
    private double[][] recalculateVariances() {
        double[][] newVariances = new double[numOfGaussians][numOfFeatures];
        for (int i = 0; i < numOfGaussians; i++) {
            newVariances[i] = recalculateVariance(i);
        }
        return newVariances;
    }

    private double[] recalculateVariance(int subclassId) {
        double[] newVariance = new double[numOfFeatures];
        for (int i = 0; i < numOfFeatures; i++) {
            newVariance[i] = 0.0;
        }
        double normFactor = 0.0;

        for (int i = 0; i < samples.size(); i++) {
            double posteriorPr = posteriorPrs[subclassId][i];
            Point mean = clusters.get(subclassId).getCenter();
            Point sample = samples.get(i);
            for (int j = 0; j < numOfFeatures; j++) {
                newVariance[j] += Math.pow(sample.get(j)- mean.get(j), 2) * posteriorPr;
            }
            normFactor += posteriorPr;

        }
        for (int i = 0; i < numOfFeatures; i++) {
            // normFactor is the total responsibility of this gaussian. Every responsibility is
            // above zero, so it is positive whenever there are samples.
            double variance = newVariance[i] / normFactor;
            // Recalculate variance
            if (variance < fallbackCovariance) {
                newVariance[i] = fallbackStdDeviation;
            } else {
                newVariance[i] = Math.sqrt(variance);
            }
        }

        return newVariance;
    }


    /**Update the means parameters
     *
     */
    private List<Point> recalculateMeans() {
        List<Point> newMeans = new ArrayList<Point>();
        for (int i = 0; i < numOfGaussians; i++) {
            Point newMean = recalculateMean(i);
            newMeans.add(newMean);
        }
        return newMeans;
    }

    private Point recalculateMean(int subclassId) {
        Point mean = new Point();
        double normFactor = 0.0;

        for (int i = 0; i < samples.size(); i++) {
            Point sample = samples.get(i);
            double posteriorPr = posteriorPrs[subclassId][i];

            // Weighted sum in float precision. Dividing by the total responsibility below turns it
            // into the weighted mean.
            mean = Util.addPoints(mean, Util.times(sample, (float)posteriorPr));
            normFactor += posteriorPr;
        }

        mean = Util.divideN(mean, (float)normFactor);
        return mean;
    }

    /**It calculates the posterior probabilities
     *
     */
    private void calculatePosteriorPrs() {
        // The denominator uses the same floored values as the numerators in the second loop, so
        // each sample's posteriors add up to exactly 1.
        double[] normalizationFactors = new double[samples.size()];

        for (int i = 0; i < samples.size(); i++) {
            normalizationFactors[i] = 0;
            for (int j = 0; j < numOfGaussians; j++) {
                Point mean = clusters.get(j).getCenter();
                double gaussianValue = weights[j] * Util.getMultivariateGaussian(samples.get(i), mean, variances[j]);
                if (gaussianValue < fallbackGaussianValue) {
                    gaussianValue = fallbackGaussianValue;
                }
                normalizationFactors[i] += gaussianValue;
            }
        }

        for (int i = 0; i < numOfGaussians; i++) {
            Point mean = clusters.get(i).getCenter();
            for (int j = 0; j < samples.size(); j++) {
                double posteriorPr = weights[i] * Util.getMultivariateGaussian(samples.get(j), mean, variances[i]);
                if (posteriorPr < fallbackGaussianValue) {
                    posteriorPr = fallbackGaussianValue;
                }
                // For example, weighted densities of 0.03 and 0.01 for one sample give posteriors
                // of 0.75 and 0.25.
                posteriorPrs[i][j] = posteriorPr / normalizationFactors[j];
            }
        }
    }


    private void calculateLogLikelihood()
    {
        logLikelihood = 0.0;
        // getPdf is floored, so no term is -Infinity. Each sample contributes at least about
        // -73.7.
        for (int i=0; i<samples.size();i++)
            logLikelihood+=Math.log(getPdf(samples.get(i)));
    }

    /**
     * It calculates the value of the gaussian mixture density function given a sample
     *
     * @param sample a sample
     * @return the mixture density, never below the fallback value
     */
    public double getPdf(Point sample) {
        // Plain sum of weighted densities. The floor is applied to the total, not to each term.
        double pdf = 0.0;
        for (int i = 0; i < numOfGaussians; i++) {
            Point mean = clusters.get(i).getCenter();
            pdf+=weights[i] * Util.getMultivariateGaussian(sample, mean, variances[i]);
        }

        if (pdf < fallbackGaussianValue) {
            pdf = fallbackGaussianValue;
        }
        return pdf;
    }

    public int getId()            {return this.id;}
    public double getLogLikelihood() {return logLikelihood;}


}
