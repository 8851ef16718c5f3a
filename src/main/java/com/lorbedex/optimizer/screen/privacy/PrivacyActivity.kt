/*
 * Shows the privacy page bundled in the app's assets in a WebView, under a title bar whose back
 * icon behaves like the system back button.
 */
package com.lorbedex.optimizer.screen.privacy

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.utils.YandexHelper

class PrivacyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        findViewById<TextView>(R.id.tLabel).setText(R.string.settings_privacy)
        findViewById<AppCompatImageView>(R.id.iBack).setOnClickListener { onBackPressed() }

        // loadWithOverviewMode together with useWideViewPort zooms the page out so its full width
        // fits the screen.
        findViewById<WebView>(R.id.web).settings.run {
            loadWithOverviewMode = true
            useWideViewPort = true
        }
        findViewById<WebView>(R.id.web).loadUrl("file:///android_asset/privacy.htm")
    }

    override fun onResume() {
        super.onResume()
        // Reporting here rather than in onCreate counts every return to the screen.
        YandexHelper.reportScreen("Privacy Screen")
    }
}
