package axel;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;

import util.Cons;

/**
 * Writes small deterministic recordings into the folders that MovementTest reads, under the
 * working directory, and empties the report folder beside them.
 */
public class Recordings {

	public static final int[] MOVEMENTS = { Cons.WALK, Cons.FALL, Cons.STAND_UP, Cons.SIT_DOWN };
	/** Each test folder holds one recording of 256 active samples, so 5 windows, per movement. */
	public static final int TEST_WINDOWS = 5 * MOVEMENTS.length;

	public static void prepare() throws IOException {
		File reports = new File(Cons.root_dir);
		reports.mkdirs();
		for (File report : reports.listFiles()) report.delete();
		for (int mov : MOVEMENTS) {
			writeTraining("datafiles/training_all", mov, mov);
			for (int variant = 0; variant < 4; variant += 2) write("datafiles/training_half", mov, mov, variant, 512);
			write("datafiles/test_excluded", mov, mov, 1, 256);
			// Variant 0 begins as the training recording of variant 0 does.
			write("datafiles/test_included", mov, mov, 0, 256);
		}
	}

	/**
	 * Writes the training recordings of one movement, variants 0, 2 and 4 of 512 active samples.
	 */
	public static void writeTraining(String dir, int label, int movement) throws IOException {
		for (int variant = 0; variant <= 4; variant += 2) write(dir, label, movement, variant, 512);
	}

	/**
	 * Writes rec_label_variant.txt: 64 quiet samples, the movement's signal for the given number
	 * of samples, then 64 quiet samples. The signal is a sine on axis movement % 3 whose frequency
	 * grows with the movement and a little with the variant, under strong noise seeded by both.
	 */
	public static void write(String dir, int label, int movement, int variant, int active) throws IOException {
		new File(dir).mkdirs();
		Random noise = new Random(100 * movement + variant);
		double cycles = 3 + 4 * movement + 0.25 * variant;
		try (PrintWriter out = new PrintWriter(dir + "/rec_" + label + "_" + variant + ".txt")) {
			for (int t = 0; t < active + 128; t++) {
				boolean on = t >= 64 && t < 64 + active;
				double[] a = new double[3];
				for (int k = 0; k < 3; k++) a[k] = (on ? 3 : 0.02) * noise.nextGaussian();
				if (on) a[movement % 3] += 4 * Math.sin(2 * Math.PI * cycles * (t - 64) / 128);
				out.println(t + " " + (float) a[0] + " " + (float) a[1] + " " + (float) (9.8 + a[2]));
			}
		}
	}
}
