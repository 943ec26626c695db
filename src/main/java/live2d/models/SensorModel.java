/*
 * Turns accelerometer events into a smoothed acceleration in units of g. Each event sets a target
 * value and updates a running measure of how much the device moves, which the renderer reads as a
 * shake. Each update() call moves the current value toward the target by at most 0.04 per axis. It
 * then blends that value into accel[] with a weight that grows with the time since the previous
 * call. init must run first; it fetches the sensor manager and registers the listener, and release
 * unregisters it.
 */
package live2d.models;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elrotix.android.utils.KLog;

import jp.live2d.util.UtSystem;

public class SensorModel {
    private float acceleration_x = 0.0f;
    private float acceleration_y = 0.0f;
    private float acceleration_z = 0.0f;

    private float dst_acceleration_x = 0.0f;
    private float dst_acceleration_y = 0.0f;
    private float dst_acceleration_z = 0.0f;

    private float last_dst_acceleration_x = 0.0f;
    private float last_dst_acceleration_y = 0.0f;
    private float last_dst_acceleration_z = 0.0f;

    /**
     * Starting at -1 makes the first elapsed time very large, so the first fpsFactor is clamped to
     * 0.5.
     */
    private long lastTimeMSec = -1;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * lastListener keeps start from registering the same listener twice.
     */
    private SensorEventListener sensorEventListener, lastListener;
    private float lastMove;

    private float[] accelerometerValues = new float[3];
    private boolean sensorReady;

    private float[] accel = new float[3];

    public final void init(Context context) {
        // Does work only while sensorManager is null, so repeated calls are ignored until release
        // clears it. The first accelerometer in the list is used; with none, start does nothing.
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
                accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
            } else {
                accelerometer = null;
            }
            start();
        }
    }

    final private SensorEventListener getSensorEventListener() {
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent e) {
                switch (e.sensor.getType()) {
                    // Only accelerometer events set sensorReady, so events from other sensor types
                    // never change the target.
                    case Sensor.TYPE_ACCELEROMETER:
                        accelerometerValues = e.values.clone();
                        sensorReady = true;
                        break;
                }
                if (accelerometerValues != null && sensorReady) {
                    sensorReady = false;
                    // Normalized to units of g
                    float x = -accelerometerValues[0] / SensorManager.STANDARD_GRAVITY;
                    float y = -accelerometerValues[1] / SensorManager.STANDARD_GRAVITY;
                    float z = -accelerometerValues[2] / SensorManager.STANDARD_GRAVITY;
                    setCurAccel(x, y, z);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                KLog.w(SensorModel.class, "onAccuracyChanged", "accuracy = " + accuracy);
            }
        };
    }

    public final boolean isPerpare() {
        // True between init and release.
        return sensorManager != null;
    }

    public void onWakeUp() {
        start();
    }

    public float getShake() {
        return lastMove;
    }

    public void resetShake() {
        lastMove = 0;
    }

    public void start() {
        try {
            if (accelerometer != null) {
                if (sensorEventListener == null) {
                    sensorEventListener = getSensorEventListener();
                }
                // After release clears sensorEventListener, the next call builds a new one. It
                // differs from lastListener, so it is registered again.
                if (lastListener == null || !lastListener.equals(sensorEventListener)) {
                    lastListener = sensorEventListener;
                    sensorManager.registerListener(
                            sensorEventListener,
                            accelerometer, SensorManager.SENSOR_DELAY_UI);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            // The accelerometer reference is kept, so a later init finds it again.
            if (sensorManager != null && sensorEventListener != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
            sensorEventListener = null;
            sensorManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurAccel(float x, float y, float z) {
        dst_acceleration_x = x;
        dst_acceleration_y = y;
        dst_acceleration_z = z;

        // Smoothed amount of movement, used for shake detection
        float d = fabs(dst_acceleration_x - last_dst_acceleration_x) + fabs(dst_acceleration_y - last_dst_acceleration_y) + fabs(dst_acceleration_z - last_dst_acceleration_z);
        // An exponential average that keeps 70% of the old value. From 0, one jump whose axis
        // changes sum to 5 gives 1.5, which does not pass the renderer's > 1.5 test. A second such
        // jump gives 0.7 * 1.5 + 1.5 = 2.55, which does.
        lastMove = 0.7f * lastMove + 0.3f * d;

        last_dst_acceleration_x = dst_acceleration_x;
        last_dst_acceleration_y = dst_acceleration_y;
        last_dst_acceleration_z = dst_acceleration_z;
    }

    public void update() {

        // Maximum change per update on each axis
        float maxDelta = 0.04f;

        float deltaX = dst_acceleration_x - acceleration_x;
        float deltaY = dst_acceleration_y - acceleration_y;
        float deltaZ = dst_acceleration_z - acceleration_z;

        if (deltaX > maxDelta) {
            deltaX = maxDelta;
        }
        if (deltaX < -maxDelta) {
            deltaX = -maxDelta;
        }

        if (deltaY > maxDelta) {
            deltaY = maxDelta;
        }
        if (deltaY < -maxDelta) {
            deltaY = -maxDelta;
        }

        if (deltaZ > maxDelta) {
            deltaZ = maxDelta;
        }
        if (deltaZ < -maxDelta) {
            deltaZ = -maxDelta;
        }

        acceleration_x += deltaX;
        acceleration_y += deltaY;
        acceleration_z += deltaZ;

        long time = UtSystem.getUserTimeMSec();
        long elapsedMSec = time - lastTimeMSec;
        lastTimeMSec = time;

        // 16 ms between calls gives 0.2 * 16 * 60 / 1000 = 0.192, and 50 ms gives 0.6, which is
        // clamped to 0.5.
        float fpsFactor = 0.2f * elapsedMSec * 60.0f / 1000.0f;

        if (fpsFactor > 0.5) {
            fpsFactor = 0.5f;
        }

        // Each axis keeps (1 - fpsFactor) of its old value, so accel follows acceleration_x/y/z
        // faster when updates are further apart.
        accel[0] = (acceleration_x * fpsFactor) + (accel[0] * (1.0f - fpsFactor));
        accel[1] = (acceleration_y * fpsFactor) + (accel[1] * (1.0f - fpsFactor));
        accel[2] = (acceleration_z * fpsFactor) + (accel[2] * (1.0f - fpsFactor));
    }

    private float fabs(float a) {
        if (a > 0) {
            return a;
        } else {
            return -a;
        }
    }

    public float getAccelX() {
        return accel[0];
    }

    public float getAccelY() {
        return accel[1];
    }

    public float getAccelZ() {
        return accel[2];
    }
}
