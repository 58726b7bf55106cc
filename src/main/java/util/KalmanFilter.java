package util;

public class KalmanFilter {
    // Y[k] = H*X[k] + V[k]; --> V es el error del sensor (ruido)
    // X[k] = F*X[k-1] + W[k]; --> W es el error del model (ruido)
    //
    // Q - process noise covariance
    // R - measurement noise covariance
    // Y - measurement
    // K = P*H' * inv(H*P*H'+R); --> P son varianzas de las medias
    // X[k]|[k] = X[k]|[k-1] + K * (Y[k]-H*X[k]|[k-1])
    // P[k]|[k] = (I-K*H) * P[k]|[k-1]
    // P[k+1]|[k] = F * P[k]|[k] * F + Q

    private double X0; // predicted state
    private double P0; // predicted estimate covariance
    private double F;  // factor de conexion entre X[k] y X[k-1]. En nuestro caso 1
    private double Q;  // Covariance of the process noise
    private double H;  // Modelo de observacion. En nuestro caso 1
    private double R;  // Covariance of the observation noise
    private double state; // state of the system (X)
    private double covariance; // covariance of the estimate (P)

    public KalmanFilter (double Q, double R, double H, double F) {
        this.Q = Q;
        this.R = R;
        this.H = H;
        this.F = F;
    }

    /**
     * H and F are fixed at 1, so the state is measured directly and predicted to stay unchanged.
     */
    public KalmanFilter (double Q, double R) {
        this.Q = Q;
        this.R = R;
        this.H = 1;
        this.F = 1;
    }

    public double getState(){
        return this.state;
    }

    /**
     * Call before correct; otherwise state and covariance start at 0.
     */
    public void setInitState (double state, double covariance) {
        this.state = state;
        this.covariance = covariance;
    }

    /**
     * Example with Q=0, R=1, state 0, covariance 1 and data 2: K=0.5, state becomes 1 and
     * covariance 0.5.
     */
    public void correct(double data) {
        //time update - prediction
        X0 = F * state;
        P0 = F * covariance * F + Q;

        //measurement update - correction
        double K = H * P0 / (H * P0 * H + R);
        state = X0 + K * (data - H * X0);
        covariance = (1 - K * H) * P0;
    }
}
