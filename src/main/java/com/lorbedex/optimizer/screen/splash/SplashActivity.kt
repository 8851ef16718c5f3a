/*
 * Runs the launch splash: it counts app launches, starts the MoPub SDK, and then sends premium
 * users on to MainActivity after two seconds, while other users first see an interstitial and then
 * a native ad. The interstitial and native requests run in parallel, and their callbacks can
 * arrive in either order. isInterClosed, the cached nativeAd and isNativeFailed reconcile that
 * order. A launch that cannot happen yet is recorded in isNeedLaunchNext and retried in onResume.
 * launchActivity is the single exit, and canLaunchNext keeps it from starting MainActivity more
 * than once per instance.
 */
package com.lorbedex.optimizer.screen.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.nativeads.NativeAd
import com.lorbedex.optimizer.ApplicationObserver
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.main.MainActivity
import com.lorbedex.optimizer.utils.YandexHelper
import com.lorbedex.optimizer.utils.ad.AdHelper
import kotlinx.android.synthetic.main.activity_splash.*

import javax.inject.Inject

class SplashActivity : AppCompatActivity(), AdHelper.AdCallback, AdHelper.NativeCallBack {

    companion object {
        const val TIMER_TIME = 6000L
        const val TIMER_INTERVAL = 1000L
    }


    private var millisUntilFinish = TIMER_TIME
    /**
     * Set to false on the first successful launch, so later calls from the timer, the close button
     * or ad callbacks do nothing.
     */
    private var canLaunchNext: Boolean = true

    /**
     * Records a launch that was deferred because the screen was paused, the app was in the
     * background, or the interstitial was still open; onResume consumes it.
     */
    private var isNeedLaunchNext: Boolean = false

    @Inject
    lateinit var dataRepository: DataRepository

    private var nativeAd: NativeAd? = null

    private var isResume: Boolean = false

    private var adHelper = AdHelper(true)


    private var isInterClosed: Boolean = false

    private var isNativeFailed: Boolean = false

    private var isNativeShowed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Counted only on a fresh start, so recreation after a configuration change does not count
        // the launch twice.
        if (savedInstanceState == null) dataRepository.appCountLaunch++
        ivClose.setOnClickListener { launchActivity() }
        initMopub()
        ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
    }

    private fun initMopub() {
        // The SDK is initialised with the interstitial ad unit string as its configuration id.
        val configBuilder =
            SdkConfiguration.Builder(
                getString(R.string.ad_inter_aftersplash)
            )
        configBuilder.withLogLevel(MoPubLog.LogLevel.INFO)
        configBuilder.withLegitimateInterestAllowed(false)

        MoPub.initializeSdk(
            this@SplashActivity,
            configBuilder.build(), initSdkListener()
        )
    }

    private fun initSdkListener(): SdkInitializationListener {
        return object : SdkInitializationListener {
            override fun onInitializationFinished() {
                // Premium users skip the ads and go on after a short delay
                if (dataRepository.isPremium) {
                    Handler().postDelayed({
                        launchActivity()
                    }, 2000)
                } else {
                    initAds()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("Splash Screen")
        adHelper.setResume(true)
        isResume = true
        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launchActivity()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        adHelper.setResume(false)
    }


    internal fun initAds() {
        // Both requests start together; onAdClosed and onNativeLoaded/onNativeFailed then meet
        // through the shared flags.
        adHelper.initInterAds(this, this, R.string.ad_inter_aftersplash, R.string.ad_inter_aftersplash2, R.string.ad_inter_aftersplash3)
        adHelper.initNative(this@SplashActivity, this, 3,
            R.string.ad_native_splash1,
            R.string.ad_native_splash2,
            R.string.ad_native_splash3
        )

    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        // The native ad is shown only once the interstitial has been closed
        if (isInterClosed) {
            val rAd = findViewById<RelativeLayout>(R.id.rAd)
            AdHelper.populateUnifiedNativeAdView(rAd, nativeAd)
            YandexHelper.reportAd(YandexHelper.NATIVE)
            val slAd = findViewById<ScrollView>(R.id.slAd)
            slAd.visibility = View.VISIBLE
            isNativeShowed = true
        } else {
            // Held until onAdClosed replays it through this method.
            this.nativeAd = nativeAd
        }

    }


    override fun onNativeFailed() {
        isNativeFailed = true

        // If the native ad fails while the interstitial is still open, for example, the launch is
        // only flagged, and onAdClosed later sees isNativeFailed and launches.
        if (isResume && isInterClosed) {
            launchActivity()
        } else {
            isNeedLaunchNext = true
        }
    }

    override fun onBackPressed() {
        // Back is swallowed while the native ad is visible.
        if (!isNativeShowed)
            super.onBackPressed()
    }

    override fun onAdClosed() {
        isInterClosed = true
        if (isNativeFailed) {
            launchActivity()
        } else {
            nativeAd?.let {
                onNativeLoaded(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adHelper.destroy()
        // Releases the native ad cached in the field, if one was stored.
        nativeAd?.destroy()
    }

    internal fun launchActivity() {
        ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
        // When either check fails, the launch is flagged and retried on the next onResume.
        if (canLaunchNext && ApplicationObserver.APP_IS_IN_FOREGROUND) {
            canLaunchNext = false
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
        } else {
            isNeedLaunchNext = true
        }
    }


}
