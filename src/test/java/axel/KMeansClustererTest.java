package axel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import util.Cons;
import util.Point;

class KMeansClustererTest {

	@Test
	void clusteringAllDataReportsTheAssignmentWithTheLowestPseudoLoss() throws IOException {
		// One feature: walk trains at -2 and 1, fall at 8 and 8. The first assignment, of lowest
		// pseudo-loss, puts the fall window at 4 with fall; later iterations move it to walk.
		PointStatistics.training_data = new HashMap<>();
		PointStatistics.training_data.put(Cons.WALK, points(-2, 1));
		PointStatistics.training_data.put(Cons.FALL, points(8, 8));
		PointStatistics.test_data = points(11, 2, 4);
		PointStatistics.test_movements_sequence = List.of(Cons.FALL, Cons.WALK, Cons.FALL);
		PointStatistics.test_mov_window_sequence = List.of(0, 1, 2);
		new File(Cons.root_dir).mkdirs();

		KMeansClusterer.testKMeansOnAllData("lowest_loss");

		String report = Files.readString(Paths.get(Cons.root_dir, "sortida_KMeansClustererAll_lowest_loss.txt"));
		assertTrue(report.contains("error rate:  0.0(0/3)"), report);
	}

	private static List<Point> points(float... values) {
		List<Point> points = new ArrayList<>();
		for (float value : values) points.add(new Point(List.of(value)));
		return points;
	}
}
