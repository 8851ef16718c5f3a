/*
 * Shows a temperature reading on a circular gauge scaled 0° to 100°. The value comes from the
 * ambient temperature sensor when the device has one, and otherwise from a single read of a
 * thermal zone file. onResume starts the reading and onPause unregisters the listener, so sensor
 * updates only arrive while the fragment is resumed. Both paths store the value in
 * currentTemperature and then call updateTemperature to redraw. The boost button sets up the ad
 * helper and opens the result screen for the cooler case.
 */
package com.lorbedex.optimizer.screen.cooler

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.screen.common.AppItemActivity
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.screen.view.CircularProgressBar
import com.lorbedex.optimizer.utils.SystemUtils
import com.lorbedex.optimizer.utils.YandexHelper

class CoolerFragment : Fragment(), SensorEventListener {

    private lateinit var sensorManager: SensorManager
    /**
     * Latest reading in degrees Celsius; written by loadAmbientTemperature or onSensorChanged and
     * read only by updateTemperature.
     */
    private var currentTemperature: Float = 0.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Obtained here so it is ready before onResume first registers the listener.
        sensorManager = requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_speed_up, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is shared with the speed-up screen, so its labels are overwritten here for
        // temperature; the 0° and 100° ends match the raw integer later passed to setProgress.
        view.findViewById<AppCompatTextView>(R.id.tDescription).text = "C"
        view.findViewById<AppCompatTextView>(R.id.tMin).text = "0°"
        view.findViewById<AppCompatTextView>(R.id.tMax).text = "100°"

        view.findViewById<AppCompatTextView>(R.id.tvUsingDesc).text =
            getString(R.string.cooler_scan)
        view.findViewById<AppCompatButton>(R.id.btnBoost).text = getString(R.string.cooler_cool)
        val rotate = AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_center)
        view.findViewById<AppCompatImageView>(R.id.iLines).startAnimation(rotate)

        view.findViewById<CircularProgressBar>(R.id.cpbPercent).apply {
            setProgressColor(ContextCompat.getColor(requireContext(), R.color.orange))
            setProgressWidth(resources.getDimension(R.dimen.progress_width).toInt())
        }
        // The ad helper is initialised with the three cooler interstitial ids before the next
        // screen is started.
        view.findViewById<AppCompatButton>(R.id.btnBoost).setOnClickListener {
            (requireContext().applicationContext as Delegate).initAdHelper(
                requireActivity(),
                R.string.ad_inter_cpu1,
                R.string.ad_inter_cpu2,
                R.string.ad_inter_cpu3
            )
            startActivity(AppItemActivity.makeIntent(requireContext() as AppCompatActivity, CompleteActivity.COOLER))
        }
    }

    override fun onResume() {
        super.onResume()
        loadAmbientTemperature()
        YandexHelper.reportScreen("Cpu Screen")
    }

    override fun onPause() {
        super.onPause()
        unregisterAll()
    }

    private fun loadAmbientTemperature() {
        // Check if the ambient temperature sensor is available on device
        val ambientTemperature = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)

        // With a sensor, the value arrives later through onSensorChanged; the fallback below reads
        // once per resume and does not refresh on its own.
        if (ambientTemperature != null) {
            sensorManager.registerListener(
                this,
                ambientTemperature,
                SensorManager.SENSOR_DELAY_FASTEST
            )
        } else {
            // Fall back to the thermal zone reading, given in millidegrees
            currentTemperature =
                ((SystemUtils.readSystemFileAsInt("sys/class/thermal/thermal_zone0/temp")).toFloat()) / 1_000
            // A reading of exactly 0 is shown as having no sensor, but a small nonzero value such
            // as 999 millidegrees gives 0.999, which passes this check and displays as 0°.
            if (currentTemperature == 0f) {
                requireView().findViewById<AppCompatTextView>(R.id.tvUsingDesc).text =
                    getString(R.string.cooler_no_sensor)
            } else {
                updateTemperature()
            }
        }
    }

    // Called when there is a new sensor event
    override fun onSensorChanged(event: SensorEvent) {

        // The temperature, in degrees centigrade.
        if (event.values.isNotEmpty()) {
            // Ambient temperature events carry degrees Celsius in the first value, and at the
            // fastest delay every event redraws both views.
            currentTemperature = event.values[0]
            updateTemperature()
        }
    }

    private fun updateTemperature() {
        // toInt truncates, so 45000 millidegrees becomes 45.0 and shows "45°" with progress 45,
        // while a sensor value of 23.7 shows "23°".
        requireView().findViewById<AppCompatTextView>(R.id.tValue).text =
            String.format("%d°", currentTemperature.toInt())
        requireView().findViewById<CircularProgressBar>(R.id.cpbPercent)
            .setProgress(currentTemperature.toInt())
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    private fun unregisterAll() {
        // Removes this listener from every sensor it was registered for, so the registration made
        // on each resume does not pile up across pause and resume cycles.
        sensorManager.unregisterListener(this)
    }
}
