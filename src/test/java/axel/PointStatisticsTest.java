/*
 * Checks how PointStatistics turns recordings into windows. A recording with no activity gives no
 * window, and its movement gets no training entry. Activity is trimmed to whole windows of 36
 * features. A file that cannot be parsed adds no test window.
 */
package axel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import util.Cons;

class PointStatisticsTest {

	@Test
	void aRecordingWithoutMovementYieldsNoWindowAndNoLabel() throws IOException {
		// Zero active samples leave only the 128 quiet samples, so fall has nothing to window.
		Recordings.write("datafiles/quiet", Cons.FALL, Cons.FALL, 0, 0);
		Recordings.write("datafiles/quiet", Cons.WALK, Cons.WALK, 0, 256);
		new PointStatistics();
		PointStatistics.loadDataFromDir("datafiles/quiet");
		assertEquals(Set.of(Cons.WALK), PointStatistics.training_data.keySet());
	}

	@Test
	void activityIsTrimmedToWholeWindowsThatStartEvery32Samples() throws IOException {
		Recordings.write("datafiles/trimmed", Cons.SIT_DOWN, Cons.SIT_DOWN, 0, 300);
		new PointStatistics();
		PointStatistics.setTest(true);
		PointStatistics.loadDataFromDir("datafiles/trimmed");
		// 300 active samples keep 256: windows of 128 at 0, 32, 64, 96 and 128.
		assertEquals(List.of(0, 1, 2, 3, 4), PointStatistics.test_mov_window_sequence);
		assertEquals(List.of(3, 3, 3, 3, 3), PointStatistics.test_movements_sequence);
		// Each window becomes a point of 36 features.
		assertEquals(36, PointStatistics.test_data.get(0).size());
	}

	@Test
	void aRecordingThatCannotBeReadYieldsNoWindow() throws IOException {
		Recordings.write("datafiles/readable", Cons.WALK, Cons.WALK, 0, 256);
		new File("datafiles/unreadable").mkdirs();
		// Recordings write four columns per line, a time and three axes, while this line has only
		// three.
		Files.writeString(Paths.get("datafiles/unreadable/rec_1_a.txt"), "0 0.1 0.2\n");
		new PointStatistics();
		PointStatistics.loadDataFromDir("datafiles/readable");
		PointStatistics.setTest(true);
		PointStatistics.loadDataFromDir("datafiles/unreadable");
		// The test list exists but is empty, and the load did not throw, so the unreadable file is
		// skipped.
		assertEquals(List.of(), PointStatistics.test_data);
	}
}
