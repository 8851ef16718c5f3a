/*
 * Shows a rewarded-video screen on which each tap loads a MoPub rewarded video and plays it as
 * soon as it loads. Each completed video increments amountShown, which survives recreation through
 * the saved instance state. When the count reaches five, the activity returns RESULT_OK, stores
 * the current time in dataRepository.timeVideoPremium and finishes. Every lifecycle callback is
 * forwarded to MoPub, and a progress bar replaces the watch button while a load is pending.
 */
package com.lorbedex.optimizer.screen.wv

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.utils.YandexHelper
import kotlinx.android.synthetic.main.activity_watch_video.*

import javax.inject.Inject

class WVActivity : AppCompatActivity() {
    /**
     * Number of completed videos, restored from EXTRA_AD_SHOWN and shown by switchUI.
     */
    private var amountShown: Int = 0

    /**
     * Overwritten with ad_reword_1 on every tap, so loading and showing use the same unit id.
     */
    private var id_2 = "YOUR_REWARDED_AD_UNIT_ID"


    @Inject
    lateinit var dataRepository: DataRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_video)
        savedInstanceState?.let {
            // getInt yields 0 when the key is absent.
            amountShown = it.getInt(EXTRA_AD_SHOWN)
        }
        iClose.setOnClickListener { finish() }
        MoPub.onCreate(this@WVActivity)
        // rewardedVideoAdListener is a property initialiser, so it already holds its object when
        // onCreate runs, even though it is declared below.
        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoAdListener)
        bWatch.setOnClickListener {
            id_2 = getString(R.string.ad_reword_1)
            showLoading()
            MoPubRewardedVideos.loadRewardedVideo(id_2)
        }
        switchUI()
    }

    override fun onPause() {
        super.onPause()
        MoPub.onPause(this@WVActivity)
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("WatchVideo Screen")
        MoPub.onResume(this@WVActivity)
    }

    override fun onStart() {
        super.onStart()
        MoPub.onStart(this@WVActivity)
    }

    override fun onRestart() {
        super.onRestart()
        MoPub.onRestart(this@WVActivity)
    }

    override fun onStop() {
        super.onStop()
        MoPub.onStop(this@WVActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        MoPub.onDestroy(this@WVActivity)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        MoPub.onBackPressed(this@WVActivity)
    }

    private val rewardedVideoAdListener = object : MoPubRewardedVideoListener {
        override fun onRewardedVideoLoadSuccess(adUnitId: String) {
            hideLoading()
            // Plays the video immediately instead of keeping it for later.
            MoPubRewardedVideos.showRewardedVideo(id_2)
            YandexHelper.reportAd(getString( R.string.ad_reword_1))
        }

        override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {

        }

        override fun onRewardedVideoClicked(adUnitId: String) {

        }

        override fun onRewardedVideoClosed(adUnitId: String) {
        }

        override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
            // On the third completion, for instance, the status is formatted with 3, the number
            // shows "3" and the button reads wv_next.
            amountShown++
            switchUI()
        }

        override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
            // The button comes back, so the user can tap again to retry.
            showError()
            hideLoading()
        }

        override fun onRewardedVideoStarted(adUnitId: String) {

        }

    }


    private fun switchUI() {
        // Both checks run in sequence, so a positive count updates the status and button here and
        // the number below.
        if (amountShown > 0) {
            tStatus.text = String.format(getString(R.string.wv_progress), amountShown)
            tDescription.visibility = View.INVISIBLE
            bWatch.setText(R.string.wv_next)
        }
        if (amountShown == 0) {
            tNumber.text = ""
            tStatus.setText(R.string.wv)
            tDescription.visibility = View.VISIBLE
        } else {
            tNumber.text = amountShown.toString()
            // The reward is granted after five watched videos
            if (amountShown == 5) {
                // The check is for equality, so it fires once, when the count reaches exactly
                // five.
                reward()
            }
        }
    }


    private fun reward() {
        hideLoading()
        setResult(Activity.RESULT_OK)
        // Wall-clock milliseconds at the moment the reward is granted.
        dataRepository.timeVideoPremium = System.currentTimeMillis()
        Toast.makeText(this, R.string.wv_reward, Toast.LENGTH_LONG).show()
        // Finishing is posted 100 ms later on a Handler bound to the current looper rather than
        // done inline.
        Handler().postDelayed({ finish() }, 100)
    }

    private fun showError() {
        Toast.makeText(this, R.string.wv_error, Toast.LENGTH_LONG).show()
    }

    private fun showLoading() {
        pb.visibility = View.VISIBLE
        bWatch.visibility = View.INVISIBLE
    }

    private fun hideLoading() {
        pb.visibility = View.INVISIBLE
        bWatch.visibility = View.VISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(EXTRA_AD_SHOWN, amountShown)
    }

    companion object {
        val TAG = WVActivity::class.java.simpleName
        const val EXTRA_AD_SHOWN = "ad_shown"
    }

}
