/*
 * Callback that StepDetector invokes after each accelerometer sample it processes.
 */
package com.evvirix.journey.utils;

public interface StepListener {
    void onStep();
}
