/*
 * Turns accelerometer recordings into feature Points and files them as training or test data in
 * static collections. loadDataFromDir reads the movement id from each file name. loadFile then
 * fills the shared x, y, z and m arrays with the trimmed, optionally Kalman-filtered activity.
 * obtainStatistics cuts those arrays into overlapping windows and turns each active one into a
 * Point through sample. The constructor must run first to create the collections, and setTest and
 * setUseFilter decide where windows go and whether filtering applies.
 */
package axel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.Complex;
import util.Cons;
import util.FFT;
import util.KalmanFilter;
import util.Point;

public class PointStatistics {
    public static float x[];
    public static float y[];
    public static float z[];
    public static float m[];

    /**
     * Window length in samples; obtainStatistics steps by fourth_window, so consecutive windows
     * overlap by three quarters.
     */
    public static int window = 128;
    public static int half_window = window / 2;
    public static int fourth_window = window / 4;

    /**
     * Chunk size for the activity scan in loadFile, where each chunk's energy is compared with
     * Cons.min_energy_rang.
     */
    public static int rang = 32;

    public static Map<Integer, List<Point>> training_data;	// training set
    public static List<Point> test_data;                    // testing set
    public static List<Integer> test_movements_sequence;    // real movement in the testing set
    public static List<Integer> test_mov_window_sequence;   // window id in the testing set

    private static boolean useFilter;

    private static boolean testPhase;


    /**
     * Creating an instance resets the shared collections and both flags, discarding anything
     * loaded earlier.
     */
    public PointStatistics() {

        training_data = new HashMap<>();
        test_data = new ArrayList<>();
        test_movements_sequence = new ArrayList<>();
        test_mov_window_sequence = new ArrayList<>();

        useFilter = false;


        testPhase = false;

    }


    public static void setTest(boolean isTest) {
        testPhase = isTest;
    }

    public static void setUseFilter(boolean useFilterForData) {
        useFilter = useFilterForData;
    }


    public static void loadDataFromDir(String directory) {

        // Only the current phase's collections are cleared, so loading test data keeps the
        // training map and vice versa.
        if(testPhase)
        {
            test_data.clear();
            test_movements_sequence.clear();
            test_mov_window_sequence.clear();
        }
        else training_data.clear();



        File dir = new File(directory);
        // Files are taken in the order File.list returns, which is not guaranteed sorted; that
        // order fixes the order of test windows.
        String[] llista_files = dir.list();


        for (String file_name : llista_files) {
            // The movement id is the single digit at index 4 of the file name; a non-digit there
            // throws NumberFormatException and stops the whole load.
            int moviment = Integer.parseInt(file_name.substring(4, 5));
            loadFile(directory + "/" + file_name, file_name);
            // obtainStatistics reads the static arrays loadFile just filled, so these two calls
            // must stay in this order.
            obtainStatistics(moviment);
        }


    }


    /* method that read all the points from a file and stores them in four new lists */

    public static void loadFile(String fullName, String fileName) {

        BufferedReader file = null;

        KalmanFilter kf_x = new KalmanFilter(5, 5);
        KalmanFilter kf_y = new KalmanFilter(5, 5);
        KalmanFilter kf_z = new KalmanFilter(5, 5);


        try {
            file = new BufferedReader(new FileReader(fullName));


            // 1. read from the file and store in 3 temporal lists

            List<Float> listX = new ArrayList<>();
            List<Float> listY = new ArrayList<>();
            List<Float> listZ = new ArrayList<>();


            int size = 0;

            String line;
            while ((line = file.readLine()) != null) {
                size++;
                // Fields 1, 2 and 3 of each space-split line are x, y and z; field 0 is ignored.
                String[] figures = line.split(" ");
                listX.add(Float.valueOf(figures[1]));
                listY.add(Float.valueOf(figures[2]));
                listZ.add(Float.valueOf(figures[3]));

            }


            // 2. read from the lists and store in 4 arrays(size of the activity)

            float x_[] = new float[size];
            float y_[] = new float[size];
            float z_[] = new float[size];
            float m_[] = new float[size];

            for (int i = 0; i < size; i++) {


                x_[i] = listX.get(i);
                y_[i] = listY.get(i);
                // 9.8 is subtracted from z before the magnitude is formed, so m_ is the length of
                // the offset-corrected vector.
                z_[i] = listZ.get(i) - 9.8f;

                m_[i] = (float) Math.sqrt(x_[i] * x_[i] + y_[i] * y_[i] + z_[i] * z_[i]);


            }


            // 3. discard non-activity points and store de activity points in other arrays

            int inici = 0;
            int fi = size;

            boolean set_inici = false;

            float[] m_rang = new float[rang];

            // Scans whole 32-sample chunks of the magnitude; the last chunk that ends at or after
            // size is not checked. Activity starts at the first chunk above the threshold and ends
            // at the first later chunk below it; if none rises, inici stays 0 and fi stays size.
            for (int i = 0; i < (size - rang); i = i + rang) {

                for (int j = 0; j < rang; j++) {
                    m_rang[j] = m_[i + j];
                }
                float energy = energy(m_rang);

                if ((energy > Cons.min_energy_rang) && !set_inici) {
                    inici = i;
                    set_inici = true;
                }
                if ((energy < Cons.min_energy_rang) && set_inici) {
                    fi = i;
                    break;
                }
            }


            int activity_size = fi - inici;


            // Length is cut to whole windows: inici 64 and fi 480 give 416 samples, trimmed to 384
            // with fi 448. A shorter activity still gets 128-slot arrays, but only fi - inici
            // slots are filled and the rest stay 0.
            if (activity_size < window) size = window;
            else {
                size = (activity_size / window) * window;
                fi = inici + size;
            }

            x = new float[size];
            y = new float[size];
            z = new float[size];
            m = new float[size];


            // 4. Apply the filter.......


            if (useFilter) {

                // Each axis filter starts from the first kept raw sample and persists through the
                // loop below, so each output depends on all earlier kept samples.
                kf_x.setInitState(x_[inici], 0.1);
                kf_y.setInitState(y_[inici], 0.1);
                kf_z.setInitState(z_[inici], 0.1);


            }

            for (int i = inici; i < fi; i++) {


                if (useFilter) {
                    kf_x.correct(x_[i]);
                    kf_y.correct(y_[i]);
                    kf_z.correct(z_[i]);

                    x[i - inici] = (float) kf_x.getState();
                    y[i - inici] = (float) kf_y.getState();
                    z[i - inici] = (float) kf_z.getState();

                    // With filtering, the magnitude is recomputed from the filtered axes instead
                    // of being taken from m_.
                    m[i - inici] = (float) Math.sqrt(x[i - inici] * x[i - inici] + y[i - inici] * y[i - inici] + z[i - inici] * z[i - inici]);

                } else {


                    x[i - inici] = x_[i];
                    y[i - inici] = y_[i];
                    z[i - inici] = z_[i];
                    m[i - inici] = m_[i];
                }


            }


        } catch (Exception ex) {
            ex.printStackTrace();
            // A recording that cannot be read yields no window, rather than the previous one's.
            x = y = z = m = new float[0];
        }
        // Closing is a separate step so the reader is released even after a parse failure above; a
        // close failure is only printed.
        try {
            if (file != null) file.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    private static void obtainStatistics(int movement) {

        // add a empty list
        if (!testPhase && !training_data.containsKey(movement)) {
            // In training, each movement gets a list before windows are added; the list is removed
            // at the end if no window passed, so the map keeps only movements with at least one
            // Point.
            training_data.put(movement, new ArrayList<>());
        }


        float x_w[] = new float[window];
        float y_w[] = new float[window];
        float z_w[] = new float[window];
        float m_w[] = new float[window];


        // Windows start every 32 samples, so 384 samples give 384/32 - 3 = 9 windows, the last
        // covering 256 to 383. An empty array from a failed load gives a negative count and no
        // windows.
        int num_windows = x.length / fourth_window - 3;

        for (int w = 0; w < num_windows; w++) {

            // The four buffers are reused for every window, and sample rescales them in place, so
            // they must be refilled each time.
            for (int i = 0; i < window; i++) {
                x_w[i] = x[fourth_window * w + i];
                y_w[i] = y[fourth_window * w + i];
                z_w[i] = z[fourth_window * w + i];
                m_w[i] = m[fourth_window * w + i];
            }




            Point sample = null;

            // A window is skipped when isNull finds three or four quiet quarters, or when sample
            // finds too little total energy.
            if (!isNull(m_w)) sample = sample(x_w, y_w, z_w, m_w, w);



            if (sample != null) {

                if (!testPhase) {
                    sample.setClusterId(movement);
                    training_data.get(movement).add(sample);
                }
                if (testPhase) {
                    test_data.add(sample);
                    test_movements_sequence.add(movement);
                    test_mov_window_sequence.add(w);
                }

            }
        }
        if (!testPhase && training_data.get(movement).isEmpty()) {
            training_data.remove(movement);
        }


    }


    private static float min(float[] input) {
        // Seeded with 0, so the result is the smaller of 0 and the input minimum; an empty array
        // gives 0.
        float min = 0;
        for (int i = 0; i < input.length; i++) {
            min = Math.min(min, input[i]);
        }
        return min;
    }

    private static float max(float[] input) {
        float max = 0;
        for (int i = 0; i < input.length; i++) {
            max = Math.max(max, input[i]);
        }
        return max;
    }

    /* mean of input signal */
    private static float mean(float[] input) {
        float sumatori = 0;
        for (int i = 0; i < input.length; i++) {
            sumatori += input[i];
        }
        return sumatori / input.length;
    }


    /**
     * Population form: square root of the mean of squares minus the squared mean.
     */
    private static float std_dev(float[] input) {
        float mean = mean(input);
        float sumatori_pow2 = 0;
        for (int i = 0; i < input.length; i++) {
            sumatori_pow2 += input[i] * input[i];

        }

        sumatori_pow2 /= input.length;

        return (float) Math.sqrt(sumatori_pow2 - mean * mean);
    }


    /* energy of a part of the signal */
    private static float energy(float[] m) {

        Complex[] m_c = new Complex[m.length];

        for (int i = 0; i < m.length; i++) {
            m_c[i] = new Complex(m[i], 0);
        }

        double[] tmp = FFT.magnitude(FFT.fft(m_c));

        float sumatori = 0;

        // Sums squared magnitudes from bin 1 to bin length/2, skipping bin 0; a 32-value spectrum
        // uses bins 1 to 16 and divides by 17.
        for (int i = 1; i < (tmp.length / 2) + 1; i++) {

            sumatori += tmp[i] * tmp[i];
        }

        return sumatori / ((tmp.length / 2) + 1);
    }




    private static float RMS(float[] input) {
        float sum = 0;
        for (int i = 0; i < input.length; i++) {
            sum += input[i] * input[i];
        }
        return (float) Math.sqrt(sum / input.length);
    }


    /* correlation between two signals */
    private static float correlation(float[] a, float[] b) {

        float mean_a = mean(a);
        float mean_b = mean(b);
        float sum = 0;
        float sum_a = 0;
        float sum_b = 0;

        for (int i = 0; i < a.length; i++) {
            sum += (a[i] - mean_a) * (b[i] - mean_b);
            sum_a += (a[i] - mean_a) * (a[i] - mean_a);
            sum_b += (b[i] - mean_b) * (b[i] - mean_b);

        }

        // Pearson correlation: covariance divided by the product of the two spreads.
        return (float) (sum / Math.sqrt(sum_a * sum_b));

    }


    private static float ZCR(float[] input) {
        float sum = 0;
        for (int i = 0; i < input.length - 1; i++) {
            // A sign change counts only when the product is negative, so a zero sample never
            // counts; dividing by the full length makes [1, -1, 2] give 2/3.
            if (input[i] * input[i + 1] < 0) {
                sum++;
            }
        }
        return sum / input.length;

    }

    private static float IQR(float[] input) {


        float iqr = 0;

        // conseguim fer un ordre

        List<Float> ordered_input_list = new ArrayList<>();

        for (int i = 0; i < input.length; i++) {
            ordered_input_list.add(input[i]);
        }

        Collections.sort(ordered_input_list);


        float[] ordered_input = new float[input.length];


        for (int i = 0; i < input.length; i++) {
            ordered_input[i] = ordered_input_list.get(i);
        }


        // Integer positions in the sorted copy; for 128 values they are 32 and 96.
        int lower_quartile_index = (input.length + 1) / 4;
        int upper_quartile_index = 3 * (input.length + 1) / 4;


        iqr = ordered_input[upper_quartile_index] - ordered_input[lower_quartile_index];

        return iqr;
    }


    /* entropy is not computed; always returns 0 */
    private static float FFTentropy(float[] m) {

        half_fftModule(m);

        return 0;
    }


    private static double[] half_fftModule(float[] m) {

        Complex[] m_c = new Complex[m.length];

        for (int i = 0; i < m.length; i++) {
            m_c[i] = new Complex(m[i], 0);
        }
        double[] tmp = FFT.magnitude(FFT.fft(m_c));


        // Keeps bins 1 to length/2 and drops bin 0; a 128-value spectrum gives 64 values.
        double[] result = new double[tmp.length / 2];

        for (int i = 0; i < result.length; i++) {
            result[i] = tmp[i + 1]; // discard the first spectral component
        }

        return result;

    }


    private static double[] join_frequencies(double[] vector) {

        if (vector.length % 2 != 0) return null;


        // we make a number of bands that depends on the window size

        int m = 4;

        // Band width m is 2, 4 or 8 for lengths 16, 32 and 64, otherwise 4; each output is the
        // mean of m neighbouring bins, so 64 bins become 8 bands, and bins past the last whole
        // band are dropped.
        switch (vector.length) {

            case 16:
                m = 2;
                break;
            case 32:
                m = 4;
                break;
            case 64:
                m = 8;
        }


        int n = vector.length / m;
        double[] vector_band = new double[vector.length / m];

        for (int i = 0; i < n; i++) {

            float sumatori = 0;
            for (int j = 0; j < m; j++) {
                sumatori += vector[i * m + j];
            }
            vector_band[i] = sumatori / m;
        }
        return vector_band;
    }


    private static boolean isNull(float[] m_w) {

        int counter = 0;
        float m_fourth[] = new float[m_w.length / 4];


        // Splits the window into four equal quarters and counts those with energy under
        // Cons.min_energy_rang; more than two quiet quarters mark the window as empty.
        for (int j = 0; j < 4; j++) {

            for (int i = 0; i < m_w.length / 4; i++) {
                m_fourth[i] = m_w[j * m_w.length / 4 + i];
            }


            if (energy(m_fourth) < Cons.min_energy_rang) counter++;

        }

        if (counter > 2) return true;
        else return false;

    }


    private static Point sample(float x_w[], float y_w[], float z_w[], float m_w[], int w) {

        float energy = energy(m_w);

        // A kept window has all three axes divided by the square root of its magnitude energy, and
        // the magnitude is rebuilt from the scaled axes.
        if (energy < Cons.min_energy_window) return null;


        for (int i = 0; i < window; i++) {

            x_w[i] /= (float) Math.sqrt(energy);
            y_w[i] /= (float) Math.sqrt(energy);
            z_w[i] /= (float) Math.sqrt(energy);
            m_w[i] = (float) Math.sqrt(x_w[i] * x_w[i] + y_w[i] * y_w[i] + z_w[i] * z_w[i]);
        }

        // Both predictors compare features by index, so this order is fixed: four energies (x, y,
        // z, m), then the banded spectra of m, x, y and z. If the FFT returns one value per
        // sample, a 128-sample window gives 8 bands per signal, 36 features in all.
        List<Float> features = new ArrayList<>();


        features.add(energy(x_w));

        features.add(energy(y_w));


        features.add(energy(z_w));

        features.add(energy(m_w));


        double[] xFFT = half_fftModule(x_w);
        double[] yFFT = half_fftModule(y_w);
        double[] zFFT = half_fftModule(z_w);
        double[] mFFT = half_fftModule(m_w);


        double[] xFFT_join = join_frequencies(xFFT);
        double[] yFFT_join = join_frequencies(yFFT);
        double[] zFFT_join = join_frequencies(zFFT);
        double[] mFFT_join = join_frequencies(mFFT);


        for (int i = 0; i < mFFT_join.length; i++) {

            features.add((float) mFFT_join[i]);

        }


        for (int i = 0; i < xFFT_join.length; i++) {

            features.add((float) xFFT_join[i]);

        }


        for (int i = 0; i < yFFT_join.length; i++) {

            features.add((float) yFFT_join[i]);

        }


        for (int i = 0; i < zFFT_join.length; i++) {

            features.add((float) zFFT_join[i]);

        }


        return new Point(features);

    }


}
