package R;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

/**
 * Gyro aiming (GameActivity.gyroLook, built by MenuAction 18): sensor is the device's game
 * rotation vector (type 15, as the settings screen checks), null when it has none. While started,
 * each turn of the device since the last reading turns the view by as much, times gyroSensitivity:
 * in gyro mode 1 only while aiming on the touch controls, in mode 2 always.
 */
public final class GyroLook implements SensorEventListener {
    public final GameActivity activity;
    public final SensorManager manager;
    public final Sensor sensor;
    private final float[] rotation = new float[9];
    private final float[] angles = new float[3];
    private float lastYaw;
    private float lastPitch;
    private boolean hasLast;
    private boolean started;

    public GyroLook(GameActivity activity) {
        this.activity = activity;
        manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
    }

    /** Listens while a gyro mode is chosen (gyroMode 1 or 2) and the sensor exists; stops otherwise. */
    public final void start() {
        stop();
        if (sensor == null || activity.prefs.getGyroMode() == 0) return;
        started = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public final void stop() {
        if (started) manager.unregisterListener(this);
        started = false;
        hasLast = false;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, angles);
        float yaw = (float) Math.toDegrees(angles[0]);
        float pitch = (float) Math.toDegrees(angles[1]);
        // Mode 1 turns the view only while aiming; mode 2 always.
        boolean turning = activity.prefs.getGyroMode() == 2
                || activity.overlay != null && activity.overlay.aiming();
        if (hasLast && turning && NativeBridge.INSTANCE.isLoaded()) {
            float dYaw = yaw - lastYaw;
            // Across the ±180° seam the shorter way round is the turn.
            if (dYaw > 180f) dYaw -= 360f;
            if (dYaw < -180f) dYaw += 360f;
            // Look deltas are cm of finger travel, which the game turns by touchLookDegreesPerCm.
            float scale = activity.prefs.getPrefs().getFloat("gyroSensitivity", 1.0f)
                    / activity.prefs.getPrefs().getFloat("touchLookDegreesPerCm", 13.0f);
            NativeBridge.INSTANCE.nativeLookDelta(-dYaw * scale, (pitch - lastPitch) * scale);
        }
        lastYaw = yaw;
        lastPitch = pitch;
        hasLast = true;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
