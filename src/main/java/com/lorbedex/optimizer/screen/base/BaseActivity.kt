/*
 * Opens ReopenActivity when a subclass resumes while ApplicationObserver's flag is set, at most
 * once per 10 seconds across all activities; the flag is cleared and the shared time stamped
 * before the launch.
 */
package com.lorbedex.optimizer.screen.base

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.lorbedex.optimizer.ApplicationObserver
import com.lorbedex.optimizer.screen.reopen.ReopenActivity

abstract class BaseActivity:AppCompatActivity() {

    companion object {
        /**
         * Shared by every activity; BlankActivity also stamps it to hold the reopen screen back.
         */
        var lastReopenLaunchTime: Long = 0
    }

    override fun onResume() {
        super.onResume()
        // Within 10,000 ms of the last stamp the flag stays set, so a resume at 4 s does nothing
        // while a resume at 11 s launches the screen.
        if (ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL && System.currentTimeMillis() - lastReopenLaunchTime > 10_000) {
            lastReopenLaunchTime = System.currentTimeMillis()
            ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
            launchReopenActivity()
        }
    }

    private fun launchReopenActivity() {
        startActivity(Intent(this, ReopenActivity::class.java))
    }
}
