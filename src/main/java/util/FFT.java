package util;

/**
 * Discrete Fourier transform by the recursive radix-2 Cooley-Tukey algorithm.
 */
public class FFT {

	/**
	 * Returns X[k] = sum over n of x[n] * e^(-2 pi i k n / N); N must be a power of two.
	 */
	public static Complex[] fft(Complex[] x) {
		int n = x.length;
		if (n == 1) return new Complex[] { x[0] };
		if (n % 2 != 0) throw new IllegalArgumentException("FFT length " + n + " is not a power of two");

		Complex[] half = new Complex[n / 2];
		for (int k = 0; k < n / 2; k++) half[k] = x[2 * k];
		Complex[] even = fft(half);
		for (int k = 0; k < n / 2; k++) half[k] = x[2 * k + 1];
		Complex[] odd = fft(half);

		Complex[] y = new Complex[n];
		for (int k = 0; k < n / 2; k++) {
			double angle = -2 * Math.PI * k / n;
			Complex t = new Complex(Math.cos(angle), Math.sin(angle)).times(odd[k]);
			y[k] = even[k].plus(t);
			y[k + n / 2] = even[k].minus(t);
		}
		return y;
	}

	/**
	 * Modulus of each entry.
	 */
	public static double[] magnitude(Complex[] x) {
		double[] result = new double[x.length];
		for (int i = 0; i < x.length; i++) result[i] = x[i].abs();
		return result;
	}
}
