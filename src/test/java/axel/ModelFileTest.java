/*
 * Runs every classifier through one round trip. It trains on the real labels and keeps the report,
 * saves the model, then retrains on relabelled recordings so that the report changes. Loading and
 * retesting must then bring back the saved report. Next the model file is overwritten with a
 * serialized File, which the load must refuse without disturbing the loaded model. Last, the file
 * is replaced by a folder, which the save must fail to write.
 */
package axel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * A model saved after training and loaded back classifies the test windows as it did when saved,
 * even after another model replaced it in memory; a file holding another class is refused, and a
 * save that cannot write fails.
 */
class ModelFileTest {

	@BeforeAll
	static void recordings() throws IOException {
		// Recordings.prepare also writes the training_all and test_excluded folders that
		// trainAndTest reads.
		Recordings.prepare();
		// The training recordings under the next movement's label, so a model trained on them
		// predicts otherwise.
		for (int i = 0; i < Recordings.MOVEMENTS.length; i++) {
			// The modulo wraps the last movement round to the first, so every movement gets a
			// label other than its own.
			int label = Recordings.MOVEMENTS[(i + 1) % Recordings.MOVEMENTS.length];
			Recordings.writeTraining("datafiles/training_relabelled", label, Recordings.MOVEMENTS[i]);
		}
	}

	@Test
	void kMeans() throws Throwable {
		roundTrip(KMeansClusterer::computeCentroidsForTrainData, () -> KMeansClusterer.saveClustersToFile("kmeans_model"),
				() -> KMeansClusterer.loadClustersFromFile("kmeans_model"), () -> KMeansClusterer.testKmeans("saved"),
				"sdcard/kmeans_model.txt", "sdcard/sortida_KMeansClusterer_saved.txt");
	}

	@Test
	void boostedKMeans() throws Throwable {
		roundTrip(BoostedKMeansClusterer::trainBoostedKMeans, () -> BoostedKMeansClusterer.saveClustersToFile("boosted_model"),
				() -> BoostedKMeansClusterer.loadClustersFromFile("boosted_model"),
				() -> BoostedKMeansClusterer.testBoostedKMeans("saved"),
				"sdcard/boosted_model.txt", "sdcard/sortida_boostedKmeans_saved.txt");
	}

	@Test
	void gaussianMixture() throws Throwable {
		roundTrip(() -> GMMEMClusterer.trainGMM(5), () -> GMMEMClusterer.saveModelToFile("gmm_model"),
				() -> GMMEMClusterer.loadModelFromFile("gmm_model"), () -> GMMEMClusterer.testGMM("saved"),
				"sdcard/gmm_model.txt", "sdcard/sortida_GMMClusterer_saved.txt");
	}

	@Test
	void adaBoost() throws Throwable {
		// AdaBoost takes a full path. The other classifiers take a bare name, which their save
		// places under sdcard with .txt added.
		roundTrip(AdaBoostClusterer::trainAdaBoost, () -> AdaBoostClusterer.saveMapToFile("sdcard/adaBoost_model.txt"),
				() -> AdaBoostClusterer.loadModelFromFile("sdcard/adaBoost_model.txt"), () -> AdaBoostClusterer.testAdaBoost("saved"),
				"sdcard/adaBoost_model.txt", "sdcard/sortida_adaBoost_saved_.txt");
	}

	private static void roundTrip(Runnable train, Executable save, Executable load, Runnable test, String model, String report)
			throws Throwable {
		String saved = trainAndTest("datafiles/training_all", train, test, report);
		save.execute();
		// Retraining must change the report. Otherwise the equality after loading would not show
		// that the saved model came back.
		assertNotEquals(saved, trainAndTest("datafiles/training_relabelled", train, test, report));

		load.execute();
		test.run();
		assertEquals(saved, Files.readString(Paths.get(report)));

		// A serialized File is the wrong class for every model, so loading must throw
		// InvalidClassException. Testing afterwards must still give the report of the model loaded
		// before.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(model))) {
			out.writeObject(new File("model"));
		}
		assertThrows(InvalidClassException.class, load);
		test.run();
		assertEquals(saved, Files.readString(Paths.get(report)));

		// A folder where the model file should be.
		Path folder = Paths.get(model);
		// The save left a file here, so it can be deleted and replaced by a directory that cannot
		// be opened for writing. The folder is removed afterwards so the path is free again.
		Files.delete(folder);
		Files.createDirectory(folder);
		assertThrows(FileNotFoundException.class, save);
		Files.delete(folder);
	}

	/**
	 * Starts fresh statistics, loads the given training folder and trains. It then switches to
	 * test mode, loads the held-out recordings, runs the test and returns the report text for
	 * comparison.
	 */
	private static String trainAndTest(String training, Runnable train, Runnable test, String report) throws IOException {
		new PointStatistics();
		PointStatistics.loadDataFromDir(training);
		train.run();
		PointStatistics.setTest(true);
		PointStatistics.loadDataFromDir("datafiles/test_excluded");
		test.run();
		return Files.readString(Paths.get(report));
	}
}
