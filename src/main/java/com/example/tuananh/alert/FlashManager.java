/*
 * Flashes the camera torch a set number of times as an alert. getInstance overwrites the shared
 * instance's timings, count and ringer-mode flag, and run reads those fields while flashing.
 * isRunning is tested and set under the instance lock, so a run that starts while another is
 * flashing returns at once.
 */
package com.example.tuananh.alert;

import android.hardware.Camera;

public class FlashManager implements Runnable {
    private static FlashManager instance;
    private int onTime, offTime, times;
    private boolean isOnThisRingerMode;
    private volatile boolean isRunning = false;

    public static synchronized FlashManager getInstance(int onTime, int offTime, int times, boolean isOnThisRingerMode) {
        if (instance == null) {
            instance = new FlashManager();
        }
        instance.onTime = onTime;
        instance.offTime = offTime;
        instance.times = times;
        instance.isOnThisRingerMode = isOnThisRingerMode;
        return instance;
    }

    @Override
    public void run() {
        Camera camera;
        synchronized (this) {
            // One sequence at a time: a notification during a sequence starts no other.
            if (isRunning || !isOnThisRingerMode) {
                return;
            }
            // The camera is opened before isRunning is set, so a throwing Camera.open leaves the
            // flag false for later runs.
            camera = Camera.open();
            isRunning = true;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Each pass lights the torch for onTime ms and turns it off for offTime ms. With times
            // of 0 or less, the camera is only opened and released.
            for (int i = 0; i < times; i++) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                Thread.sleep(onTime);
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                Thread.sleep(offTime);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            camera.release();
            isRunning = false;
        }
    }
}
