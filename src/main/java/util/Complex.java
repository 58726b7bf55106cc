package util;

/**
 * Immutable complex number, the element type of FFT's transform.
 */
public class Complex {

	private final double re;
	private final double im;

	public Complex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	public Complex plus(Complex b) {
		return new Complex(re + b.re, im + b.im);
	}

	public Complex minus(Complex b) {
		return new Complex(re - b.re, im - b.im);
	}

	public Complex times(Complex b) {
		return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
	}

	/**
	 * Modulus, e.g. 3+4i gives 5.
	 */
	public double abs() {
		return Math.hypot(re, im);
	}
}
