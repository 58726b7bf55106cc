/*
 * Shared constants for movement classification: display labels with their integer codes,
 * thresholds and margins, hypothesis-list method codes with their names, and save-mode codes. Any
 * class can read them as static final values of the interface. The only value computed at run time
 * is the Gaussian normalizing term at the end.
 */
package util;

public interface Cons {

	/**
	 * Each label sits at the index of its code below, WALK 0 through UNDEFINED 7, so
	 * movements[FALL] gives "Fall" padded with spaces to sixteen characters; reordering either the
	 * array or the codes breaks that pairing.
	 */
	public static final String[] movements = { "Walk            ",
			"Fall            ", "Stand up        ", "Sit down        ",
			"Stairs up       ", "Stairs down     ", "Other           ",
            "    -           " };
	public static final int WALK = 0;
	public static final int FALL = 1;
	public static final int STAND_UP = 2;
	public static final int SIT_DOWN = 3;
	public static final int STAIRS_UP = 4;
	public static final int STAIRS_DOWN = 5;
	public static final int OTHER = 6;
    public static final int UNDEFINED = 7;

	public static final String root_dir = "sdcard";
	public static final int numHypothesis_training = 20;
	public static final int numHypothesis_tracking = 20;

    public static final double undefinedMarginPositive = 0.01; // positive
																// margin for
																// determining
																// the undefined
																// movement
    public static final double undefinedMarginNegative = 0.01; // negative
                                                                // margin for
                                                                // determining
                                                                // the undefined
                                                                // movement
    public static final double undefinedMarginHMM = 0.0; // HMM
                                                            // margin for
                                                            // determining
                                                            // the undefined
                                                            // movement
    public static final double stoppingLoss = 0.05; // we'll stop when we reach
													// th% of error
	public static final long minimum_time_between_records = 18; // ms

	public static final double min_energy_rang = 1; // This is a threshold for
													// filtering out the
													// stationary data
	public static final double min_energy_window = 20;

	public static final int single_list_hypothesis = 0;
	public static final int one_list_hypothesis_per_feature = 1;
	public static final int single_list_hypothesis_acumulatiu = 2;
	/**
	 * Names are in the same order as the codes 0 to 2 above, so
	 * methods[one_list_hypothesis_per_feature] yields "one_list_hypothesis_per_feature".
	 */
	public static final String methods[] = { "single_list_hypothesis",
			"one_list_hypothesis_per_feature",
			"single_list_hypothesis_acumulatiu" };

	public static final int SAVE_dades_training = 0;
	public static final int SAVE_dades_HMM = 1;
	public static final int SAVE_dades_test = 2;

    /**
     * Util.getUnivariateGaussian divides by stdDev times this value, so it is computed once here
     * rather than on every density evaluation; it is about 2.5066.
     */
    public static final double sqrt2PI = Math.sqrt(2*Math.PI);

}
