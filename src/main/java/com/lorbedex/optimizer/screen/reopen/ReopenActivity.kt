/*
 * Shows a reopen interstitial ad to non-premium users and closes itself when the ad closes or its
 * status is FAIL. For premium users it clears ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL and
 * finishes in onCreate. adHelper is told about each resume and pause and is destroyed together
 * with the activity.
 */
package com.lorbedex.optimizer.screen.reopen

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lorbedex.optimizer.ApplicationObserver
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.utils.ad.AdHelper

import javax.inject.Inject

class ReopenActivity : AppCompatActivity(), AdHelper.AdCallback {
    @Inject
    lateinit var dataRepository: DataRepository

    private val adHelper = AdHelper(true)

    /**
     * Injection runs first because dataRepository is read a few lines down, and reading the
     * lateinit field before it is set would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reopen)

        if (!dataRepository.isPremium) {
            adHelper.initInterAds(
                this,
                this,
                R.string.ad_inter_reopen1,
                R.string.ad_inter_reopen2,
                R.string.ad_inter_reopen3
            )
        } else {
            ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        adHelper.setResume(true)

        // The flag is cleared on every resume, for premium and non-premium users alike.
        ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false

        if (!dataRepository.isPremium) {
            // FAIL from getInterStatusAndShowAd ends the screen at once; for other values it
            // stays until onAdClosed.
            if (adHelper.getInterStatusAndShowAd() == AdHelper.FAIL)
                finish()
        }
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false)
    }

    override fun onBackPressed() {
        // Back press is ignored on this screen
    }

    /**
     * Closing the ad is the normal way out of this screen.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        adHelper.destroy()
    }
}
