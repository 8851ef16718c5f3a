/*
 * Shows the result screen after an optimization task. onCreate reads the status text and task type
 * from the intent, fills the labels, icon and speed-test figures, picks native ad unit ids for
 * that type and, unless the user is premium, requests a native ad. A stage field (LOADING, FINISH,
 * AD) drives the UI: 1.5 s after creation switchUI swaps the progress view for the finish panel,
 * retrying while an interstitial is still loading, and a tap on complete or back swaps in the ad
 * panel. The handler owns the delayed callbacks, and onDestroy clears them and frees the held
 * native ad.
 */
package com.lorbedex.optimizer.screen.complete

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.appcompat.app.AppCompatActivity
import com.mopub.nativeads.NativeAd
import com.lorbedex.optimizer.ApplicationObserver
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.model.NetworkSpeed
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.utils.MemoryUtils
import com.lorbedex.optimizer.utils.YandexHelper
import com.lorbedex.optimizer.utils.ad.AdHelper
import kotlinx.android.synthetic.main.activity_complete.*
import kotlinx.android.synthetic.main.layout_speedtest_finish.*
import javax.inject.Inject

class CompleteActivity : AppCompatActivity(), View.OnClickListener, AdHelper.NativeCallBack {

    @Inject
    lateinit var dataRepository: DataRepository

    /**
     * Latest ad from onNativeLoaded. It is destroyed when replaced or in onDestroy, and
     * showAdLayout fills rAd only when it is non-null.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Task type from EXTRA_TYPE, one of the companion constants; it falls back to BOOST when the
     * extra is absent.
     */
    private var type: Int = BOOST
    /**
     * Moves from LOADING to FINISH through showRocketLayout, and from FINISH to AD through a click
     * on bComplete or iBack.
     */
    private var stage: Int = LOADING
    private var status: String = ""
    /**
     * One slide-up animation shared by both panels: Y goes from 1 (one own height below) to 0 over
     * 1000 ms.
     */
    private val animation: TranslateAnimation = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 1f,
        Animation.RELATIVE_TO_SELF, 0f
    ).apply {
        duration = 1000
    }
    /**
     * Native ad unit string ids passed to initNative. They start as the boost ids, and initUIAndAd
     * overwrites them per type before the request at its end.
     */
    var nativeAd3 = R.string.ad_native_boost3
    var nativeAd2 = R.string.ad_native_boost2
    var nativeAd1 = R.string.ad_native_boost1
    /**
     * Runs the delayed stage switches; onDestroy drops those still waiting.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete)

        // Counts every run of onCreate, including recreation of the activity.
        dataRepository.amountScan = dataRepository.amountScan + 1

        // makeIntent always puts this extra.
        status = intent.getStringExtra(EXTRA_STATUS)
        type = intent.getIntExtra(EXTRA_TYPE, BOOST)

        initUIAndAd()

        // First stage switch after 1.5 s; the handler callback is dropped if the activity is
        // destroyed first.
        handler.postDelayed({
            switchUI()
        }, 1500)
    }

    private fun initUIAndAd() {
        tStatus.text = status
        tvStatus2.text = status

        when {
            (type == BOOST) -> {
                tLabel.text = getString(R.string.complete_optimize)
                tTitle2.text = getString(R.string.complete_optimize)
                iIcon.setImageResource(R.drawable.ic_rocket)
            }
            (type == CLEAN) || (type == CLEAN_TRASH) -> {
                tLabel.text = getString(R.string.complete_gabrage_cleaned)
                tTitle2.text = getString(R.string.complete_gabrage_cleaned)
                iIcon.setImageResource(R.drawable.ic_backet)

                nativeAd3 = R.string.ad_native_clean3
                nativeAd2 = R.string.ad_native_clean2
                nativeAd1 = R.string.ad_native_clean1

                // Only CLEAN_TRASH sets up the app-level interstitial helper with the clean ids.
                // onDestroy tears it down for the same type.
                if (type == CLEAN_TRASH) {
                    (applicationContext as Delegate).initAdHelper(
                        this,
                        R.string.ad_inter_clean1,
                        R.string.ad_inter_clean2,
                        R.string.ad_inter_clean3
                    )
                }
            }
            (type == COOLER) -> {
                tLabel.text = getString(R.string.complete_cpu_accelerated)
                tTitle2.text = getString(R.string.complete_cpu_accelerated)
                iIcon.setImageResource(R.drawable.ic_thermometer)

                nativeAd3 = R.string.ad_native_cpu3
                nativeAd2 = R.string.ad_native_cpu2
                nativeAd1 = R.string.ad_native_cpu1
            }
            (type == BATTERY) -> {
                tLabel.text = getString(R.string.complete_battery_increased)
                tTitle2.text = getString(R.string.complete_battery_increased)
                iIcon.setImageResource(R.drawable.ic_battery)

                nativeAd3 = R.string.ad_native_battery3
                nativeAd2 = R.string.ad_native_battery2
                nativeAd1 = R.string.ad_native_battery1
            }
            (type == ANTIVIRUS) -> {
                tLabel.text = getString(R.string.complete_safety)
                tTitle2.text = getString(R.string.complete_safety)
                iIcon.setImageResource(R.drawable.ic_shield)

                nativeAd3 = R.string.ad_native_antivirus3
                nativeAd2 = R.string.ad_native_antivirus2
                nativeAd1 = R.string.ad_native_antivirus1
            }
            (type == CLEAR_NOTIFICATION) -> {
                tLabel.text = getString(R.string.complete_lock)
                tTitle2.text = getString(R.string.complete_lock)
                iIcon.setImageResource(R.drawable.ic_notif)

                nativeAd3 = R.string.ad_native_notification3
                nativeAd2 = R.string.ad_native_notification2
                nativeAd1 = R.string.ad_native_notification1
            }
            (type == SPEED) -> {
                tLabel.text = getString(R.string.complete_speed)
                tTitle2.text = getString(R.string.complete_speed)
                iIcon.setImageResource(R.drawable.ic_speedtest)

                nativeAd3 = R.string.ad_native_speed3
                nativeAd2 = R.string.ad_native_speed2
                nativeAd1 = R.string.ad_native_speed1

                if (intent.hasExtra(EXTRA_NETWORK_SPEED)) {
                    val networkSpeed = intent.getSerializableExtra(EXTRA_NETWORK_SPEED) as NetworkSpeed
                    // Inflates the speed-test panel into rlHead. The tvDownload, tvPing and
                    // tvUpload views exist only after this call.
                    layoutInflater.inflate(R.layout.layout_speedtest_finish, rlHead, true)

                    // Speeds are measured in bits, shown in bytes
                    val (speedValue, speedMeasure) = MemoryUtils.getArrayReadableByteCountPerSecond(
                        networkSpeed.downloadSpeed / 8,
                        true
                    )
                    tvDownload.text = speedValue
                    tMeasureDownload.text = speedMeasure

                    tvPing.text = networkSpeed.ping.toString()

                    val (speedUpValue, speedUpMeasure) =
                        MemoryUtils.getArrayReadableByteCountPerSecond(networkSpeed.uploadSpeed / 8, true)
                    tvUpload.text = speedUpValue
                    tMeasureUpload.text = speedUpMeasure
                }
            }
        }

        iBack.setOnClickListener(this)
        iClose.setOnClickListener(this)
        bComplete.setOnClickListener(this)

        // Premium users make no request, so nativeAd stays null and the ad panel shows without
        // rAd.
        if (!dataRepository.isPremium) {
            AdHelper(false).initNative(this, this, 1, nativeAd1, nativeAd2, nativeAd3)
        }
    }

    override fun onResume() {
        super.onResume()

        ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
        // Coming back while in the AD stage redraws the ad panel with animation.
        if (stage == AD)
            showAdLayout(true)
        initYandex()
    }

    private fun initYandex() {
        // Types with no branch here, SPEED and CLEAN_TRASH, report as "Boost". CLEAN, for example,
        // gives "CompleteClean Screen".
        val scr = when (type) {
            CLEAN -> "Clean"
            COOLER -> "Cpu"
            BATTERY -> "Battery"
            ANTIVIRUS -> "Antivirus"
            CLEAR_NOTIFICATION -> "ClearNotification"
            else -> "Boost"
        }
        YandexHelper.reportScreen("Complete" + scr + " Screen")
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dropping pending callbacks keeps switchUI from touching views after destruction.
        handler.removeCallbacksAndMessages(null)
        nativeAd?.destroy()
        if (type == CLEAN_TRASH)
            (applicationContext as Delegate).destroyAd()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iClose -> {
                onBackPressed()
            }
            // Both buttons skip any remaining stages and show the ad panel without animation.
            R.id.bComplete, R.id.iBack -> {
                stage = AD
                showAdLayout(false)
            }
        }
    }

    /**
     * In FINISH, back (and iClose, which calls this) acts like iBack and moves to the ad panel
     * instead of leaving. In LOADING or AD it closes the activity.
     */
    override fun onBackPressed() {
        when (stage) {
            FINISH -> iBack.performClick()
            else -> super.onBackPressed()
        }
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        // The previous ad is freed before it is replaced, so only one loaded ad is held.
        this.nativeAd?.destroy()
        this.nativeAd = nativeAd
    }

    private fun switchUI() {
        when (stage) {
            LOADING -> {
                val adHelper = (applicationContext as Delegate).adHelper
                if (adHelper == null) {
                    showRocketLayout()
                } else {
                    // LOADED or any status other than LOADING shows the finish panel at once.
                    // LOADING schedules another check 1.5 s later.
                    val interStatus = adHelper.getInterStatusAndShowAd()
                    if (interStatus == AdHelper.LOADED) {
                        showRocketLayout()
                    } else if (interStatus == AdHelper.LOADING) {
                        // Interstitial not ready yet, check again later
                        handler.postDelayed({
                            // The retry re-enters switchUI; if the user moved stage on meanwhile,
                            // the AD or FINISH branch handles it instead.
                            switchUI()
                        }, 1500)
                    } else
                        showRocketLayout()
                }
            }
            FINISH -> {
                showRocketLayout()
            }
            AD -> {
                showAdLayout(true)
            }
        }
    }

    private fun showRocketLayout() {
        // Setting FINISH here makes later switchUI calls and back presses take their FINISH
        // branches.
        stage = FINISH
        relativeProg.visibility = View.GONE
        sFinish.visibility = View.VISIBLE
        launchAnimation(sFinish)
    }

    private fun showAdLayout(isAnimate: Boolean) {
        // The ad panel appears even with no ad; rAd is made visible only when nativeAd exists.
        sFinish.visibility = View.GONE
        slAd.visibility = View.VISIBLE

        nativeAd?.let {
            AdHelper.populateUnifiedNativeAdView(rAd, it)
            YandexHelper.reportAd(YandexHelper.NATIVE)

            rAd.visibility = View.VISIBLE
        }

        // Clicks pass false. Only onResume and switchUI pass true and animate.
        if (isAnimate) launchAnimation(slAd)
    }

    private fun launchAnimation(layout: View) {
        layout.startAnimation(animation)
    }

    companion object {
        private const val EXTRA_STATUS = "status"
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_NETWORK_SPEED = "network_speed"

        const val BOOST = 1
        const val CLEAN = 2
        const val COOLER = 3
        const val BATTERY = 4
        const val ANTIVIRUS = 5
        const val CLEAR_NOTIFICATION = 6
        const val SPEED = 7
        /**
         * Shares CLEAN's labels and ad ids, and adds the interstitial setup.
         */
        const val CLEAN_TRASH = 21

        /**
         * Stage values compared against the stage field.
         */
        const val LOADING = 1
        const val FINISH = 2
        const val AD = 4

        /**
         * networkSpeed is added only when given, and initUIAndAd reads it only for the SPEED type.
         */
        fun makeIntent(activity: AppCompatActivity, status: String, type: Int, networkSpeed: NetworkSpeed? = null): Intent {
            val intent = Intent(activity, CompleteActivity::class.java)
            intent.putExtra(EXTRA_STATUS, status)
            intent.putExtra(EXTRA_TYPE, type)
            networkSpeed?.let {
                intent.putExtra(EXTRA_NETWORK_SPEED, it)
            }
            return intent
        }
    }
}
