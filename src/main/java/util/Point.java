package util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents a point whose coordinates are given with real values.
 * For convenience we will use the term features instead.
 */
public class Point implements Serializable {
	
	private List<Float> params;
	/**
	 * Stays -1 until setClusterId is called.
	 */
	private int clusterId = -1;
	private double weight = 1.0; // This is for storing temporarily a weight

	public Point(List<Float> params) 
	{
		// this() must run first so params exists before the entries are added.
		this();
		this.params.addAll(params); 
	}
	
	public Point()
	{
		this.params = new ArrayList<Float>();
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<Float> getParams() {
		return params;
	}
	
	/**
	 * Method to get the value of the feature identified by i.
	 *  
	 * @param i Identifier of the feature to retrieve.
	 * @return value of the feature.
	 */
	public float get(int i) {
		return params.get(i);
	}
	
	public int getClusterId() {
		return clusterId;
	}
	
	/**
	 * Method to set the value of the cluster that this point belongs.
	 * 
	 * @param clusterId Identifier cluster.
	 */
	public void setClusterId(int clusterId) {
		this.clusterId = clusterId;
	}
	
	/**
	 * Method to get the number of features for this point.
	 * 
	 * @return number of features for the point.
	 */
	public int size() {
		return this.params.size();
	}
	
	public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
	
	/**
	 * Method to make a copy of the current point.
	 * 
	 * @return copy of the point.
	 */
	public Point copy()
	{
		// The copy keeps only the features; clusterId and weight go back to -1 and 1.0.
		return new Point(params);
	}
	
}
