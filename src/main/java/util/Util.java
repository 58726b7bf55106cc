package util;

import Jama.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that contains some static methods related to the data in use.
 */
public class Util {
	
	/**
	 * Method to determine whether two points are equal or not.
	 * 
	 * @param a First point.
	 * @param b Second point.
	 * @return true whether a and b are considered equals.
	 */
	public static boolean equals(Point a, Point b)
	{
		if ((a == null) || (b == null)) return false;
		if (a.size() != b.size()) return false;
		for(int i=0; i<a.size(); i++) {
			// get returns float primitives, so values are compared rather than boxed references.
			if (a.get(i) != b.get(i)) return false;
		}
		return true;
	}
	
	/**
	 * Method to determine whether an element is member of a list of points.
	 * 
	 * Note: This version does not consider the cluster identifier assigned to the points.
	 * 
	 * @param element The point.
	 * @param data The list of points.
	 * @return True whether this point already exists in the list.
	 */
	public static boolean belongs(Point element, List<Point> data)
	{
		for(int i=0; i<data.size(); i++) {
			if (Util.equals(data.get(i), element)) return true;
		}
		return false;
	}
	
	/**
	 * Method to calculate the Euclid distance between these two specific points.
	 * 
	 * @param a First point.
	 * @param b Second point.
	 * @return the euclid distance between both points.
	 */
	public static double euclidDistance(Point a, Point b)
	{
		double d = 0;
		// Loops over a's features, so b needs at least as many.
		for(int i=0; i<a.size(); i++) {
			d += Math.pow((a.get(i)-b.get(i)),2);
		}
		if (d!=0) d = Math.sqrt(d);
		return d;
	}
	
	public static double getMultivariateGaussian(Point sample, Point mean, double stdDevs[]) {
        double gaussian = 1;
        // Product of per-feature densities, so features are treated as independent. stdDevs needs
        // one entry per feature, and a zero entry gives infinity or NaN.
        for(int i=0; i<sample.size(); i++){
            gaussian *= getUnivariateGaussian(sample.get(i), mean.get(i), stdDevs[i]);
        }
        return gaussian;
    }

    private static double getUnivariateGaussian(double x, double mean, double stdDev)
    {
        return Math.exp(-0.5*(Math.pow(((x-mean)/stdDev), 2)))/(stdDev*Cons.sqrt2PI);
    }

    public static Matrix getCovarianceMatrix(List<Point> samples, Point mean)
    {
        int numOfFeatures = mean.size();
        Matrix covMatrix = new Matrix(numOfFeatures, numOfFeatures);
        for(int i=0; i<numOfFeatures; i++)
        {
            // Only j<=i is summed and then mirrored, since covariance is symmetric: 3 features
            // need 6 sums instead of 9.
            for(int j=0; j<=i; j++)
            {
                double covariance = 0.0;
                for(int k=0; k<samples.size(); k++)
                {
                    covariance += (samples.get(k).get(i) - mean.get(i))* (samples.get(k).get(j) - mean.get(j));
                }
                // Divides by n, not n-1; an empty sample list gives NaN.
                covMatrix.set(i, j, covariance/samples.size());
                covMatrix.set(j, i, covMatrix.get(i, j));
            }
        }
        return covMatrix;
    }
    
    /**
	 * Method to add two points as if they are vectors.
	 * 
	 * @param a First point.
	 * @param b Second point.
	 * @return the sum vector, or a copy of b if the sizes differ.
	 */
	public static Point addPoints(Point a, Point b)
	{
		List<Float> _params = new ArrayList<Float>();
		
		// Differing sizes return b alone, which lets an empty point act as a zero start.
		if (a.size() != b.size()) {
			return b.copy();
		}
		
		for(int i=0; i<b.size();i++) {
			_params.add(i,(a.get(i)+b.get(i)));
		}
		return new Point(_params);
	}
	
	/**
	 * Method to multiply a vector by the scalar d.
	 * 
	 * @param a Vector.
	 * @param d Scalar
	 * @return a vector.
	 */
	public static Point times(Point a, float d)
	{
		List<Float> _params = new ArrayList<Float>();
		
		for(int i=0; i<a.size();i++) {
			_params.add(i,(a.get(i)*d));
		}
		return new Point(_params);
	}
	
	/**
	 * Method to divide a vector by a N value.
	 * 
	 * @param a Vector
	 * @param d Scalar
	 * @return a vector.
	 */
	public static Point divideN(Point a, float d)
	{
		List<Float> _params = new ArrayList<Float>();
		
		for(int i=0; i<a.size();i++) {
			// Float division: a d of 0 gives infinity or NaN, not an exception.
			_params.add(i,(a.get(i)/d));
		}
		return new Point(_params);
	}
	
	/**
	 * Method to calculate the variance[i] for each feature i.
	 * 
	 * @param samples list of samples.
	 * @param mean mean
	 * @return variance
	 */
	public static double[] getVariance(List<Point> samples, Point mean) {
		int numOfFeatures = mean.size();
		double variance[] = new double[numOfFeatures];
		
        for(int i=0; i<numOfFeatures; i++){
        	variance[i] = 0;
        }

        for(int i=0; i<numOfFeatures; i++){
        	for (int j=0; j<samples.size(); j++){
        		variance[i] += Math.pow(samples.get(j).get(i)-mean.get(i),2);
        	}
        }
        
        for(int i=0; i<numOfFeatures; i++){
			// Population variance, dividing by n: values 1 and 3 with mean 2 give (1+1)/2 = 1.
			variance[i] /= samples.size();
		}
        
		return variance;
	}
	
}
