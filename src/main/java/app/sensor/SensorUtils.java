/*
 * Static hook taking a ProximityCallback and a sensor reading.
 */
package app.sensor;

public abstract class SensorUtils {
    public static void notifyProximity(
            ProximitySensorListener.ProximityCallback callback,
            float sensorValue
    ) {
    }
}
