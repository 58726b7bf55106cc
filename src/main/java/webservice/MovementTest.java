/*
 * Web service whose operations each run one classifier through the same two-pass experiment over
 * the static PointStatistics state. Each pass loads a training directory, trains, switches
 * PointStatistics into test mode, then loads and scores the excluded and included test sets under
 * distinct labels. The second pass turns filtering on and appends "_f" to every label, so filtered
 * and unfiltered results are written under different names.
 */
package webservice;

import axel.AdaBoostClusterer;
import axel.BoostedKMeansClusterer;
import axel.GMMEMClusterer;
import axel.KMeansClusterer;
import axel.KNNClusterer;
import axel.PointStatistics;

import javax.jws.WebService;

/**
 * WS to run the movement testing procedures.
 *
 */
@WebService
public class MovementTest {

	/**
	 * Training and test calls are static and take no data argument, so they work on whatever
	 * PointStatistics last loaded; each test call must follow the loadDataFromDir for its own
	 * directory.
	 */
	public void testAdaBoost() {
		
		new PointStatistics();
        PointStatistics.loadDataFromDir("datafiles/training_half");
        AdaBoostClusterer.trainAdaBoost();
        PointStatistics.setTest(true);
        PointStatistics.loadDataFromDir("datafiles/test_excluded");
        AdaBoostClusterer.testAdaBoost("test_excluded");
        PointStatistics.loadDataFromDir("datafiles/test_included");
        AdaBoostClusterer.testAdaBoost("test_included");
        
        // Test mode is turned off again so the training directory is reloaded with the same test
        // flag as in the first pass, now with filtering on; the method never turns either flag
        // back off.
        PointStatistics.setTest(false);
        PointStatistics.setUseFilter(true);
        PointStatistics.loadDataFromDir("datafiles/training_half");
        AdaBoostClusterer.trainAdaBoost();
        PointStatistics.setTest(true);
        PointStatistics.loadDataFromDir("datafiles/test_excluded");
        AdaBoostClusterer.testAdaBoost("test_excluded_f");
        PointStatistics.loadDataFromDir("datafiles/test_included");
        AdaBoostClusterer.testAdaBoost("test_included_f");
		
	}
	
	public void testGmm_EM() {
		
		new PointStatistics();
        PointStatistics.loadDataFromDir("datafiles/training_all");
		// The argument 5 is also carried into the result labels, such as "test_excluded5", so a
		// run with a different value would need matching labels to keep results apart.
		GMMEMClusterer.trainGMM(5);
		PointStatistics.setTest(true);
		PointStatistics.loadDataFromDir("datafiles/test_excluded");
		GMMEMClusterer.testGMM("test_excluded5");
		PointStatistics.loadDataFromDir("datafiles/test_included");
		GMMEMClusterer.testGMM("test_included5");

		PointStatistics.setTest(false);
		PointStatistics.setUseFilter(true);
		PointStatistics.loadDataFromDir("datafiles/training_all");
		GMMEMClusterer.trainGMM(5);
		PointStatistics.setTest(true);
		PointStatistics.loadDataFromDir("datafiles/test_excluded");
		GMMEMClusterer.testGMM("test_excluded5_f");
		PointStatistics.loadDataFromDir("datafiles/test_included");
		GMMEMClusterer.testGMM("test_included5_f");

	}
	
	public void testBoostedKMeans() {
		
		new PointStatistics();
        PointStatistics.loadDataFromDir("datafiles/training_all");
		BoostedKMeansClusterer.trainBoostedKMeans();
		PointStatistics.setTest(true);
		PointStatistics.loadDataFromDir("datafiles/test_excluded");
		BoostedKMeansClusterer.testBoostedKMeans("test_excluded");
		PointStatistics.loadDataFromDir("datafiles/test_included");
		BoostedKMeansClusterer.testBoostedKMeans("test_included");

		PointStatistics.setTest(false);
		PointStatistics.setUseFilter(true);
		PointStatistics.loadDataFromDir("datafiles/training_all");
		BoostedKMeansClusterer.trainBoostedKMeans();
		PointStatistics.setTest(true);
		PointStatistics.loadDataFromDir("datafiles/test_excluded");
		BoostedKMeansClusterer.testBoostedKMeans("test_excluded_f");
		PointStatistics.loadDataFromDir("datafiles/test_included");
		BoostedKMeansClusterer.testBoostedKMeans("test_included_f");

	}
	
	public void testKMeanCls() {

		new PointStatistics();
        PointStatistics.loadDataFromDir("datafiles/training_all");
	    // Each k-means test set is scored twice, once by testKMeansOnAllData under a label ending
	    // in "_all" and once by testKmeans under the plain label.
	    KMeansClusterer.computeCentroidsForTrainData();

	    // With no filter
		PointStatistics.setTest(true);
		PointStatistics.loadDataFromDir("datafiles/test_excluded");
		KMeansClusterer.testKMeansOnAllData("test_excluded_all");
		KMeansClusterer.testKmeans("test_excluded");

		PointStatistics.loadDataFromDir("datafiles/test_included");
		KMeansClusterer.testKMeansOnAllData("test_included_all");
		KMeansClusterer.testKmeans("test_included");

		// With filter
	    PointStatistics.setTest(false);
	    PointStatistics.setUseFilter(true);
	    PointStatistics.loadDataFromDir("datafiles/training_all");
	    KMeansClusterer.computeCentroidsForTrainData();
		PointStatistics.setTest(true);
		PointStatistics.loadDataFromDir("datafiles/test_excluded");
		KMeansClusterer.testKMeansOnAllData("test_excluded_all_f");
		KMeansClusterer.testKmeans("test_excluded_f");

		PointStatistics.loadDataFromDir("datafiles/test_included");
		KMeansClusterer.testKMeansOnAllData("test_included_all_f");
		KMeansClusterer.testKmeans("test_included_f");

	}
	
	public void testKNN() {

		new PointStatistics();
		PointStatistics.loadDataFromDir("datafiles/training_all");
		// The classifier is constructed after the training data is loaded and before test mode is
		// set, and it is constructed again after the filtered training load rather than reused;
		// the 9 also appears in its result labels.
		KNNClusterer k = new KNNClusterer(9);
		PointStatistics.setTest(true);
		PointStatistics.loadDataFromDir("datafiles/test_excluded");
		k.test("test_excluded_9");
		PointStatistics.loadDataFromDir("datafiles/test_included");
		k.test("test_included_9");
		PointStatistics.setTest(false);
		PointStatistics.setUseFilter(true);
		PointStatistics.loadDataFromDir("datafiles/training_all");
		k = new KNNClusterer(9);
		PointStatistics.setTest(true);
		PointStatistics.loadDataFromDir("datafiles/test_excluded");
		k.test("test_excluded_9_f");
		PointStatistics.loadDataFromDir("datafiles/test_included");
		k.test("test_included_9_f");
		
	}

}
