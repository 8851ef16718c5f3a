/*
 * Shows the battery level in a circular progress bar with a remaining-time estimate. The display
 * is updated by a battery-change receiver that is registered only while the fragment is resumed.
 * The optimize button sets up ads and opens AppItemActivity for the battery task.
 */
package com.lorbedex.optimizer.screen.battery_saver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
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
import com.lorbedex.optimizer.utils.YandexHelper

class BatterySaverFragment : Fragment() {

    private val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    /**
     * Delivered on the main thread; it touches the view, which exists during the resumed span in
     * which the receiver is registered.
     */
    private val broadcastReceiver : BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reads 0 if the extra is missing.
            val batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            // The estimate allows 12 minutes per percent: level 57 gives 114, so 11 hours and 4 ×
            // 6 = 24 minutes.
            val hours = batteryLevel * 2 / 10
            val min = batteryLevel * 2 % 10 * 6

            val shour = getString(R.string.battery_saver_hour)
            val smin = getString(R.string.battery_saver_minute)

            val tValue: AppCompatTextView = requireView().findViewById(R.id.tValue)
            val tTime: AppCompatTextView = requireView().findViewById(R.id.tTime)

            requireView().findViewById<CircularProgressBar>(R.id.cpbPercent).setProgress(batteryLevel)
            tValue.text = batteryLevel.toString()
            tTime.text = "%d%s %d%s".format(hours, shour, min, smin)

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_battery_saver, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        val rotateAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_center)
        requireView().findViewById<AppCompatImageView>(R.id.iLines).startAnimation(rotateAnim)
        requireView().findViewById<CircularProgressBar>(R.id.cpbPercent).setProgressColor(ContextCompat.getColor(requireContext(), R.color.orange))
        requireView().findViewById<CircularProgressBar>(R.id.cpbPercent).setProgressWidth(resources.getDimension(R.dimen.progress_width).toInt())
        requireView().findViewById<AppCompatButton>(R.id.bOptimize).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (requireContext().applicationContext as Delegate).initAdHelper(
                    requireActivity(),
                    R.string.ad_inter_battery1, R.string.ad_inter_battery2, R.string.ad_inter_battery3
                )
                // The cast requires the fragment to be hosted in an AppCompatActivity.
                startActivity(AppItemActivity.makeIntent(requireContext() as AppCompatActivity, CompleteActivity.BATTERY))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once and
        // the display fills on every resume.
        requireContext().registerReceiver(broadcastReceiver, intentFilter)
        YandexHelper.reportScreen("StartBatterySaver Screen")
    }

    override fun onPause() {
        super.onPause()
        // Must pair with the register in onResume, because unregistering a receiver that is not
        // registered throws.
        requireContext().unregisterReceiver(broadcastReceiver)
    }

}
