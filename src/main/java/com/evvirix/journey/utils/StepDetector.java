/*
 * Counts steps from accelerometer samples as a process-wide singleton SensorEventListener. Each
 * sample's three axes are folded into one scaled value, and the detector tracks whether it is
 * rising or falling. Every turn between the two marks an extremum, and the gap to the last
 * extremum of the opposite kind is the swing. A swing above stepThreshold that is comparable in
 * size to the previous swing and follows the expected direction adds one to the static stepCount,
 * at most once per 500 ms.
 */
package com.evvirix.journey.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.text.DecimalFormat;

public class StepDetector implements SensorEventListener {
    private static StepDetector instance = null;
    private static long lastSampleTime = 0L;
    private static long lastStepTime = 0L;
    private float[] prevAverage = new float[6];
    private float[] prevSign = new float[6];
    private float[][] peaks = {new float[6], new float[6]};
    private float[] lastAmplitude = new float[6];
    private int lastDirection = -1;
    private int sampleRate = 480;
    private float halfSampleRate = sampleRate * 0.5f;
    /**
     * thresh[1] is about -4.0 (240 × 0.016666668), so each axis contributes 240 - 4·value.
     */
    private float[] thresh = new float[]{-(sampleRate * 0.5f * 0.05098581f), -(sampleRate * 0.5f * 0.016666668f)};

    public static int stepCount = 0;
    /**
     * Swings are measured in the scaled value, which moves 4 times as far as the mean axis
     * reading, so 10 corresponds to a change of 2.5 in that mean.
     */
    public static float stepThreshold = 10.0f;

    private DecimalFormat decimalFormat = new DecimalFormat("#0.0000");
    private StepListener stepListener;
    private long lastTime = 0;

    private StepDetector() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized StepDetector getInstance() {
        if (instance == null) {
            instance = new StepDetector();
        }
        return instance;
    }

    public void setStepListener(StepListener stepListener) {
        this.stepListener = stepListener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float sum = 0;
                for (int i = 0; i < 3; i++){
                    // For example, values (0, 0, 9.8) give 720 - 39.2 = 680.8, an average of about
                    // 226.93; the value is inverted, so a rise in acceleration lowers it.
                    sum += halfSampleRate + event.values[i] * thresh[1];
                }

                float average = sum / 3.0f;
                float difference = average - prevAverage[0];
                // A flat sample (sign 0) never marks an extremum, and because it also resets
                // prevSign, the sample after it cannot register as a turn.
                float sign = (difference > 0) ? +1 : ((difference < 0) ? -1 : 0);
                /**
                 * 峰值检测
                 */
                if (sign != 0 && sign == -prevSign[0]) {
                    // A rise after a fall means prevAverage was a minimum (type 0), and a fall
                    // after a rise means a maximum (type 1). The other slot holds the latest
                    // extremum of the opposite kind, or 0 before one has been seen.
                    int type = (sign > 0) ? 0 : 1;

                    peaks[type][0] = prevAverage[0];

                    float peak = peaks[type][0];
                    float valley = peaks[(type == 0) ? 1 : 0][0];
                    float peakToValley = Math.abs(peak - valley);

                    /**
                     * 波峰谷差大于阈值
                     */
                    if (peakToValley > stepThreshold) {
                        // The swing must exceed two thirds of the previous swing, and the previous
                        // swing must exceed a third of this one. lastAmplitude starts at 0, so the
                        // first swing over the threshold is never counted and only sets the
                        // reference.
                        boolean hasLastPosHigh = peakToValley > (lastAmplitude[0] * 2.0f / 3.0f);
                        boolean hasLastPosHit = (lastAmplitude[0] > (peakToValley / 3.0f));
                        // directionChange is false only when lastDirection equals the type
                        // opposite to this one; after a reset to -1 it is always true.
                        boolean directionChange = (lastDirection != ((type == 0) ? 1 : 0));

                        /**
                         * 确定为一步
                         */
                        if (hasLastPosHigh && hasLastPosHit && directionChange) {
                            lastSampleTime = System.currentTimeMillis();
                            long deltaSampleTime = lastSampleTime - lastStepTime;
                            // A qualifying swing within 500 ms of the last counted step is ignored
                            // without touching lastDirection or lastStepTime. Steps at 1000 and
                            // 1400 ms count once, and a third at 1600 ms counts because the gap is
                            // measured from 1000.
                            if (deltaSampleTime > 500L) {
                                stepCount += 1;
                                lastDirection = type;
                                lastStepTime = lastSampleTime;
                            }
                        } else {
                            lastDirection = -1;
                        }
                    }
                    // This is updated at every extremum, including swings below the threshold, so
                    // each comparison uses the most recent swing.
                    lastAmplitude[0] = peakToValley;
                }
                prevSign[0] = sign;
                prevAverage[0] = average;

                // The listener is called inside the lock after every accelerometer sample, whether
                // or not a step was counted.
                if (stepListener != null) {
                    stepListener.onStep();
                }
            }
        }
    }
}
