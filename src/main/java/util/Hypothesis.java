/*
 * Plain serializable record of one threshold test on a feature.
 */
package util;

import java.io.Serializable;

public class Hypothesis implements Serializable {
	public int index_feature;
	public double threshold;
	public boolean greater_threshold;
	public double error;
	public double alfa;
}
