/*
 * Full-screen exit screen that shows its layout, closes itself two seconds after creation through
 * a delayed callback on the main thread, and reports the screen view on every resume.
 */
package com.lorbedex.optimizer.screen.exit

import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.utils.YandexHelper

class ExitActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)

        Handler().postDelayed({
            finish()
        },2000)
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("ExitApp FullScreen");
    }
}
