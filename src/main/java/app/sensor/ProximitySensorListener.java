/*
 * Reads the device's light sensor and passes each accepted reading to a callback, plus a near/far
 * flag once it crosses a threshold. start and stop register and unregister this listener with the
 * SensorManager. Events are accepted at most once per 200 ms and reach only the callback given to
 * setListener. Devices without a light sensor get no events.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ProximitySensorListener implements SensorEventListener {
    /** 两次回调之间的最小间隔（毫秒） */
    private static final long PS_MIN_EVENT_INTERVAL_QUERY = 200;

    private boolean enabled;
    private long lastEventTime;
    private SensorManager sensorManager;
    private Sensor sensor;
    /** 暗光阈值 */
    private float nearThreshold = (float) 45.0;
    /** 亮光阈值 */
    private float farThreshold = (float) 100.0;
    private ProximityCallback listener;

    public ProximitySensorListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        enabled = true;
    }

    public void start() {
        if (sensorManager != null && sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void setListener(ProximityCallback listener) {
        this.listener = listener;
    }

    public void stop() {
        if (sensorManager != null && sensor != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!enabled) {
            return;
        }
        long now = System.currentTimeMillis();
        // Events within 200 ms of the last accepted one are dropped: accepted at 1000, a reading
        // at 1150 is ignored and one at 1200 is accepted.
        if (now - lastEventTime < PS_MIN_EVENT_INTERVAL_QUERY) {
            return;
        }
        lastEventTime = now;
        if (listener != null) {
            float value = event.values[0];
            listener.onSensorValue(value);
            if (value <= nearThreshold) {
                listener.onNearChange(true /* 光照不高于暗光阈值 */, value);
            } else if (value >= farThreshold) {
                listener.onNearChange(false /* 光照不低于亮光阈值 */, value);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public interface ProximityCallback {
        void onSensorValue(float value);
        void onNearChange(boolean isNear, float value);
    }
}
