/*
 * Keeps the latest game-rotation-vector reading in a shared field that callers can poll, and ties
 * the sensor subscription to an Android lifecycle. attach drops any earlier subscription. It then
 * registers the listener at once and adds a lifecycle observer that registers again on resume and
 * unregisters on pause. detach undoes both. The stored reading is null until the first event
 * arrives, and it keeps its last value after the listener is unregistered.
 */
package de.brilaro.cewe.applib.core.utils.refinement

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.utils.findLifecycle

object DeviceRotationSensorManager {
    /**
     * Volatile because the sensor callback writes it while per-frame drawing code reads it without
     * locking. It holds the event's raw values array, or null before any event.
     */
    @Volatile
    var currentSensorRotation: FloatArray? = null
    private var sensorManager: SensorManager? = null
    private var lifecycle: Lifecycle? = null

    private val rotationSensorListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }

        override fun onSensorChanged(event: SensorEvent?) {
            currentSensorRotation = event?.values
        }
    }

    private val lifecycleListener = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            @Suppress("REDUNDANT_ELSE_IN_WHEN")
            when (event) {
                Lifecycle.Event.ON_RESUME -> sensorManager?.registerRotationSensorListener(
                    rotationSensorListener)

                Lifecycle.Event.ON_PAUSE -> sensorManager?.unregisterListener(rotationSensorListener)

                else -> {
                }
            }
        }

    }

    private fun SensorManager.registerRotationSensorListener(listener: SensorEventListener) {
        registerListener(listener,
            sensorManager?.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR),
            SensorManager.SENSOR_DELAY_UI)
    }

    fun attach(context: Context) {
        // Clearing first stops a repeated attach from leaving the listener registered on the old
        // manager or the observer on the old lifecycle.
        detach()
        sensorManager =
            context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // This can be null. Then only the direct registration below happens, and the listener
        // stays registered until detach.
        lifecycle = context.findLifecycle()
        main.runNow {
            sensorManager?.registerRotationSensorListener(rotationSensorListener)
            lifecycle?.addObserver(lifecycleListener)
        }
    }

    fun detach() {
        main.runNow {
            sensorManager?.unregisterListener(rotationSensorListener)
            lifecycle?.removeObserver(lifecycleListener)
        }
    }
}
