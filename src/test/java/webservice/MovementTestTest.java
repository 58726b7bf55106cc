/*
 * Calls each MovementTest operation directly on freshly prepared recordings. Through assertReports
 * it checks that each operation wrote a plain and a filtered report for both test folders, and
 * that each report counts every test window. With the report folder deleted, every operation must
 * fail with UncheckedIOException.
 */
package webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import axel.Recordings;
import util.Cons;

class MovementTestTest {

	/**
	 * Captures the two numbers in parentheses after accuracy or error rate. For example, "error
	 * rate:  0.0(0/20)" gives 0 and 20, and the second number is the window total.
	 */
	private static final Pattern COUNTS = Pattern.compile("(?:accuracy|error rate):.*\\(([\\d.]+)/([\\d.]+)\\)");

	private final MovementTest service = new MovementTest();

	@BeforeEach
	void recordings() throws IOException {
		// Each test starts from fresh recordings and an empty report folder, so a report left by
		// another test cannot satisfy the checks.
		Recordings.prepare();
	}

	@Test
	void testKNN() throws IOException {
		service.testKNN();
		assertReports("KNNClusterer", "", "test_excluded_9", "test_included_9");
	}

	@Test
	void testKMeanCls() throws IOException {
		service.testKMeanCls();
		assertReports("KMeansClusterer", "", "test_excluded", "test_included");
		assertReports("KMeansClustererAll", "", "test_excluded_all", "test_included_all");
	}

	@Test
	void testBoostedKMeans() throws IOException {
		service.testBoostedKMeans();
		assertReports("boostedKmeans", "", "test_excluded", "test_included");
	}

	@Test
	void testGmm_EM() throws IOException {
		service.testGmm_EM();
		assertReports("GMMClusterer", "", "test_excluded5", "test_included5");
	}

	@Test
	void testAdaBoost() throws IOException {
		service.testAdaBoost();
		// AdaBoost report names end in an extra underscore, passed as end, which comes after the
		// pass suffix. For example, test_included with _f gives
		// sortida_adaBoost_test_included_f_.txt.
		assertReports("adaBoost", "_", "test_excluded", "test_included");
	}

	@Test
	void anOperationThatCannotWriteItsReportFails() throws IOException {
		// prepare left the folder empty, so it can be deleted, and with it gone each operation's
		// report write fails.
		Files.delete(Paths.get(Cons.root_dir));
		for (Executable operation : new Executable[] { service::testKNN, service::testKMeanCls, service::testBoostedKMeans,
				service::testGmm_EM, service::testAdaBoost }) {
			assertThrows(UncheckedIOException.class, operation);
		}
	}

	/**
	 * Each set has a report of the plain pass and one of the filtered pass (_f), and each counts
	 * every test window.
	 */
	private static void assertReports(String classifier, String end, String... sets) throws IOException {
		for (String set : sets) {
			for (String pass : new String[] { "", "_f" }) {
				Path report = Paths.get(Cons.root_dir, "sortida_" + classifier + "_" + set + pass + end + ".txt");
				Matcher counts = COUNTS.matcher(Files.readString(report));
				assertTrue(counts.find(), report + " has no accuracy line");
				// The total is parsed as a double because the pattern allows a decimal point. It
				// must equal TEST_WINDOWS, which is 20 for four movements of 5 windows.
				assertEquals(Recordings.TEST_WINDOWS, Double.parseDouble(counts.group(2)), report.toString());
			}
		}
	}
}
