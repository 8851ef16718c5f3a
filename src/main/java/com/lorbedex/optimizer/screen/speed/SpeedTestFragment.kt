/*
 * Runs a network speed test screen. Pressing Start checks connectivity, sets up the ad helper and
 * asks SpeedTestViewModel to run the test. Observers then write each live reading into text fields
 * and a circular gauge, reset the screen when a run ends or fails, and open CompleteActivity with
 * the final result. The test is stopped whenever the activity-scoped MainViewModel reports that
 * another screen is current. Both view models are obtained in onCreate, before the observers that
 * read them are attached in onActivityCreated.
 */
package com.lorbedex.optimizer.screen.speed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.model.SPEEDTEST
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.screen.main.MainViewModel
import com.lorbedex.optimizer.screen.view.CircularProgressBar
import com.lorbedex.optimizer.utils.MemoryUtils
import com.lorbedex.optimizer.utils.Utils
import com.lorbedex.optimizer.utils.YandexHelper
import javax.inject.Inject
import androidx.lifecycle.ViewModelProvider

class SpeedTestFragment : Fragment() {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: SpeedTestViewModel
    private lateinit var mainViewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        (context!!.applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SpeedTestViewModel::class.java)
        // Scoped to the activity, so this instance is shared with the host activity; here it only
        // tells which screen is current.
        mainViewModel = ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_speedtest, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CircularProgressBar>(R.id.cpbPercent).setProgressColor(ContextCompat.getColor(context!!, R.color.orange))
        requireView().findViewById<CircularProgressBar>(R.id.cpbPercent).setProgressWidth(resources.getDimension(R.dimen.progress_width).toInt())
        requireView().findViewById<AppCompatButton>(R.id.bStart).setOnClickListener {
            // A test only starts when a connection exists; otherwise only a toast is shown and the
            // view model is not touched.
            if (Utils.isConnect(context!!)) {
                (context!!.applicationContext as Delegate).initAdHelper(activity!!, R.string.ad_inter_speed1, R.string.ad_inter_speed2, R.string.ad_inter_speed3)
                viewModel.load()
            } else {
                showErrorMessage()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers use the fragment as lifecycle owner, so they receive values only while it is
        // started and are removed when it is destroyed.
        initObservers()
    }

    private fun initObservers() {
        viewModel.speedLiveData.observe(this, Observer { speed ->
            if (speed.speed != 0L) {
                // Zero readings are skipped. The helper returns the number at index 0 and the unit
                // at index 1. For the gauge, 52428800 bytes per second gives 52428800 / 104857600
                // × 100 = 50.
                val dataSpeed = MemoryUtils.getArrayReadableByteCountPerSecond(speed.speed, false)
                requireView().findViewById<AppCompatTextView>(R.id.tvSpeed).text = dataSpeed[0]
                requireView().findViewById<AppCompatTextView>(R.id.tvMeasure).text = dataSpeed[1]
                // The live reading also goes to the download or the upload row, depending on the
                // phase that produced it.
                if (speed.isDownload) {
                    requireView().findViewById<TextView>(R.id.tSpeedDownload).text = dataSpeed[0]
                    requireView().findViewById<TextView>(R.id.tMeasureDownload).text = dataSpeed[1]
                } else {
                    requireView().findViewById<TextView>(R.id.tSpeedUpload).text = dataSpeed[0]
                    requireView().findViewById<TextView>(R.id.tMeasureUpload).text = dataSpeed[1]
                }
                // full circle corresponds to 100 MB per second
                requireView().findViewById<CircularProgressBar>(R.id.cpbPercent).setProgress(((speed.speed.toDouble() / (100 * 1024 * 1024)) * 100).toInt())
            }
        })

        viewModel.networkSpeedLiveData.observe(this, Observer { speed ->
            if (speed != null) {
                // Unlike the live readings, the final download speed is divided by 8 and formatted
                // with the true flag. The text "value unit" and the whole NetworkSpeed are passed
                // to CompleteActivity.
                val dataSpeed = MemoryUtils.getArrayReadableByteCountPerSecond(speed.downloadSpeed / 8, true)
                startActivity(CompleteActivity.makeIntent(activity as AppCompatActivity, "${dataSpeed[0]} ${dataSpeed[1]}", CompleteActivity.SPEED, speed))
                // Resetting to null stops the latest value from being delivered again when the
                // observer re-attaches, which would open CompleteActivity a second time.
                viewModel.networkSpeedLiveData.postValue(null)
            }
        })

        viewModel.loadingLiveData.observe(this, Observer { state ->
            if (state == LOADED || state == ERROR) {
                // A finished or failed run hides the gauge and the speed panel, shows Start again,
                // and resets every readout to "0" with the default unit.
                requireView().findViewById<CircularProgressBar>(R.id.cpbPercent).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.llSpeed).visibility = View.INVISIBLE
                requireView().findViewById<AppCompatButton>(R.id.bStart).visibility = View.VISIBLE

                val defaultMeasure = getString(R.string.speedtest_mb)
                requireView().findViewById<CircularProgressBar>(R.id.cpbPercent).setProgress(0)
                requireView().findViewById<AppCompatTextView>(R.id.tvSpeed).text = "0"
                requireView().findViewById<AppCompatTextView>(R.id.tvMeasure).text = defaultMeasure
                requireView().findViewById<TextView>(R.id.tSpeedDownload).text = "0"
                requireView().findViewById<TextView>(R.id.tMeasureDownload).text = defaultMeasure
                requireView().findViewById<TextView>(R.id.tSpeedUpload).text = "0"
                requireView().findViewById<TextView>(R.id.tMeasureUpload).text = defaultMeasure
                if (state == ERROR) {
                    Toast.makeText(context, R.string.main_error, Toast.LENGTH_LONG).show()
                }
            } else {
                // Any other state, such as LOADING, hides Start, so a second run cannot begin
                // while one is in progress.
                requireView().findViewById<CircularProgressBar>(R.id.cpbPercent).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llSpeed).visibility = View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.bStart).visibility = View.INVISIBLE
            }
        })

        // Leaving the speed-test screen, or having no current screen, stops the test. stop() posts
        // LOADED, which resets the view through the observer above.
        mainViewModel.currentFragmentLiveData.observe(this, Observer { screenId ->
            if (screenId == null || screenId != SPEEDTEST) {
                viewModel.stop()
            }
        })
    }

    private fun showErrorMessage() {
        Toast.makeText(context!!, R.string.main_connection_lost, Toast.LENGTH_LONG).show()
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("SpeedTest Screen")
        // The label is refreshed on every resume, and Wi-Fi is checked before mobile. With neither
        // network, the previous text stays.
        if (Utils.isConnectedToNetwork(context!!, Utils.WIFI)) {
            requireView().findViewById<TextView>(R.id.tvNetwork).text = Utils.getWifiName(context!!)
        } else if (Utils.isConnectedToNetwork(context!!, Utils.MOBILE)) {
            requireView().findViewById<TextView>(R.id.tvNetwork).text = Utils.getNetworkName(context!!)
        }
    }
}
