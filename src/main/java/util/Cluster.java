package util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that implements the required functionality to handle a group of points
 * assigned to a cluster. 
 */
public class Cluster implements Serializable
{
	
	private int id;
	private Point center;
	private List<Point> samples;

	/**
	 * Constructor.
	 * 
	 * @param id The cluster identifier.
	 * @param center The cluster center.
	 */
	public Cluster(int id, Point center) 
	{
		this.id = id;
		// The center is copied, so later changes to the caller's point do not move it.
		this.center = center.copy();
		this.samples = new ArrayList<Point>();
	}
	
	/**
	 * Constructor. Actually, it creates a new cluster and calculates its corresponding
	 * center.
	 * 
	 * @param id The cluster identifier.
	 * @param points List of points assigned to the cluster.
	 */
	public Cluster(int id, List<Point> points)
	{
		this.id = id;
		// The list is copied but the points are shared, so edits to a point show in both.
		this.samples = new ArrayList<Point>();
		samples.addAll(points);
		this.center = this.calculateCenter(points);
	}
	/**
	 * Constructor.
	 * 
	 * @param id The cluster identifier.
	 */
	public Cluster(int id)
	{
		this.id = id;
		// No center is set here; call setCenter or resetCenter before getCenter or euclidDistance.
		this.samples = new ArrayList<Point>();
	}
	/**
	 * Method to add a new point to the cluster.
	 * 
	 * @param sample A new point.
	 */
	public void add(Point sample)
	{
		// Stores the reference, not a copy.
		this.samples.add(sample);
	}
	
	/**
	 * Method to add a new sub-list of points to the cluster.
	 * 
	 * @param samples A new list of points.
	 */
	public void addAll(List<Point> samples)
	{
		this.samples.addAll(samples);
	}
	
	/**
	 * Method to clear the list of points of this cluster.
	 */
	public void clear()
	{
		this.samples.clear();
	}	
	
	/**
	 * Method to calculate the euclid distance between this cluster's center and the specified 
	 * point.
	 * 
	 * @param point The specified point.
	 * @return The euclid distance value.
	 */
	public double euclidDistance(Point point)
	{
		return Util.euclidDistance(point, this.getCenter());
	}
	
	/**
	 * Method to return the number of points associated to this cluster.
	 * 
	 * @return The number of points.
	 */
	public int size() {
		return samples.size();
	}
	
	
	/**
	 * Method to return the identifier of this cluster.
	 * 
	 * @return Identifier of the cluster.
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Method to specify a new Id to this cluster.
	 * 
	 * @param id The identifier of this cluster.
	 */
	public void setId(int id) {
		this.id = id;
	}	
	
	/**
	 * Method to get the center point of this cluster.
	 * 
	 * @return The center point.
	 */
	public Point getCenter() {
		// Returns a copy so callers cannot move the center by editing it.
		return center.copy();
	}
	
	/**
	 * Method to set the center point of this cluster.
	 * 
	 * @param center The center point.
	 */
	public void setCenter(Point center) {
		this.center = center.copy();
	}

	
	/**
	 * Method to calculate the center of the specified list of points.
	 * The center of N points is another point consisting of a new set of 
	 * features which value correspond to the average of the features of 
	 * the whole set of points.
	 *  
	 * @param points The list of points.
	 * @return The center for that set of points.
	 */
	private Point calculateCenter(List<Point> points)
	{
		// Starts with no features. addPoints returns a copy of b when sizes differ, so the first
		// sample seeds the sum. Example: (1,2) and (3,4) sum to (4,6), and dividing by 2 gives
		// (2,3).
		Point centroid = new Point();
		for(Point sample : points) {
			centroid = Util.addPoints(centroid, sample);
		}
		// An empty list gives a point with no features rather than an exception, because there is
		// no feature to divide.
		centroid = Util.divideN(centroid, points.size());
		
		return centroid;
	}
	
	/**
	 * Method to calculate the center of the cluster.
	 * The center of N points is another point consisting of a new set of 
	 * features which value correspond to the average of the features of 
	 * the whole set of points.
	 *  
	 * @return The center for the points of this cluster.
	 */
	private Point calculateCenterPerFeature() {
		Point centroid = new Point();
		for(Point sample : samples) {
			centroid = Util.addPoints(centroid, sample);
		}
		centroid = Util.divideN(centroid, samples.size());
	
		return centroid;
	}
	
	/**
	 * Method to reset the center of the cluster, re-calculating it from the points
	 * currently assigned to the cluster.
	 */
	public void resetCenter() 
	{
		// An empty cluster gets a center with no features.
		this.center = calculateCenterPerFeature();
	}
	
	/**
	 * Method to get the list of points associated to this cluster.
	 * 
	 * @return List of points.
	 */
	public List<Point> getSamples() {
		// Returns the live list, so changes to it change this cluster.
		return samples;
	}
	
}
