/*
 * Runs K-means over a list of Points held by reference. initializeCentroidsRandomly seeds K
 * clusters with distinct sample points; runClusterer then repeatedly assigns each sample to the
 * nearest centre and has each Cluster reset its centre. It stops after T = 20 passes or once every
 * new centre matches a previous one.
 */
package axel;

import java.util.ArrayList;
import java.util.List;

import util.Cluster;
import util.Point;
import util.Util;

public class KmeansForGMM {
	private List<Cluster> clusters; 
	private List<Point> samples;
	private int K; // Number of clusters.
	private int T = 20;

	public KmeansForGMM(List<Point> data,int clustersNumber) {		
	    samples = data;
		K=clustersNumber;
		clusters = new ArrayList<>();
	}

	public void initializeCentroidsRandomly() {
		List<Point> centroids=new ArrayList<Point>();
		for (int i = 0; i < K; i++) {
			// pick a sample that is not already a centroid
			Point candidate=samples.get(getRandomIndex(samples.size()));
			// Redraws until the point is not yet a centre; needs at least K samples that
			// Util.belongs tells apart, or this loop does not end.
			while (Util.belongs(candidate,centroids)==true) {
				candidate = samples.get(getRandomIndex(samples.size()));
			}
			Cluster c=new Cluster(i,candidate); 			
			centroids.add(candidate);
			clusters.add(c);
		}
	}

	public static int getRandomIndex(int size) {
		return (int) (Math.random() * size);
	}	

	public void runClusterer() {

		boolean clustersHaveChanged = true;

		// initializeCentroidsRandomly must run first, because the assignment step reads
		// clusters.get(0).
		for (int t=0;t<T && clustersHaveChanged == true;t++) {
			for (Cluster cl:clusters) {
			 	cl.clear();
			}
									
			for (Point sample:samples) {
									
				List<Double> ed= new ArrayList<Double>();
				for (Cluster cl:clusters) {					
					ed.add(Util.euclidDistance(cl.getCenter(),sample));					
				}
				
				int clusterIndex=0;
				for (int j=1;j<clusters.size();j++) {
					// Strict less-than sends a tie to the lower cluster index.
					if (ed.get(j)<ed.get(clusterIndex)) {
						clusterIndex=j;
					}				
				}
				clusters.get(clusterIndex).add(sample);				
			}	
									
			List<Point> centroids_old= new ArrayList<Point>();
			for (Cluster cl:clusters) {
			    centroids_old.add(cl.getCenter());
			    cl.resetCenter();
			}
			int i=0;
			for (Cluster cl:clusters) {
				   if (Util.belongs(cl.getCenter(), centroids_old)) i++;
			}
			if (i==K) clustersHaveChanged=false;			
		}
	}
public List<Cluster> getClusters() {
	return clusters;
}	

}
