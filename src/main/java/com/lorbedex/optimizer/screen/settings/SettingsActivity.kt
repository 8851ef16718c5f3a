/*
 * Settings hub: each row opens another screen, and the rate row opens the store page. Non-premium
 * users get a native ad shown in rAd. dataRepository is injected through the application component
 * before super.onCreate, and its premium flag is read in onCreate to decide on the ad. It is read
 * again on each resume to hide the premium row and the ad. At most one NativeAd is held; it is
 * destroyed when replaced and in onDestroy.
 */
package com.lorbedex.optimizer.screen.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.mopub.nativeads.NativeAd
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.base.BaseActivity
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifIgnoreActivity
import com.lorbedex.optimizer.screen.lock.LockPreferenceActivity
import com.lorbedex.optimizer.screen.privacy.PrivacyActivity
import com.lorbedex.optimizer.screen.subscribe.SubscribeActivity
import com.lorbedex.optimizer.utils.YandexHelper
import com.lorbedex.optimizer.utils.ad.AdHelper
import kotlinx.android.synthetic.main.activity_settings.*
import javax.inject.Inject

class SettingsActivity : BaseActivity(), View.OnClickListener, AdHelper.NativeCallBack {

    /**
     * Set by component.inject in onCreate. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var dataRepository: DataRepository
    /**
     * The ad now shown, or null if none has loaded.
     */
    private var nativeAd: NativeAd? = null

    /**
     * Only delegates to the interface default, so rAd keeps whatever the layout gives it.
     */
    override fun onNativeFailed() {
        super<AdHelper.NativeCallBack>.onNativeFailed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (this.applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        tLabel.setText(R.string.settings)
        // All clickable rows share this activity as listener, and onClick dispatches by view id.
        iBack.setOnClickListener(this@SettingsActivity)
        lPremium.setOnClickListener(this@SettingsActivity)
        lLockApp.setOnClickListener(this@SettingsActivity)
        lClearNotif.setOnClickListener(this@SettingsActivity)
        lRate.setOnClickListener(this@SettingsActivity)
        lPrivacy.setOnClickListener(this@SettingsActivity)
        lNotification.setOnClickListener(this@SettingsActivity)
        // Premium is checked once here, so an ad is requested only for a user who is not premium
        // at creation.
        if (!dataRepository.isPremium) {
            AdHelper(false).initNative(this, this, 2,
                    R.string.ad_native_settings,
                    R.string.ad_native_settings2,
                    R.string.ad_native_settings3)
        }

    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("Settings Screen")
        // Checked on every resume, so returning premium from SubscribeActivity hides the row and
        // the ad. Nothing makes them visible again.
        if (dataRepository.isPremium) {
            lPremium.visibility = View.GONE
            rAd.visibility = View.GONE
        }
    }


    override fun onNativeLoaded(nativeAd: NativeAd) {
        super<AdHelper.NativeCallBack>.onNativeLoaded(nativeAd)
        // The previous ad is destroyed before being replaced; at most one ad is held at a time.
        this@SettingsActivity.nativeAd?.destroy()
        this@SettingsActivity.nativeAd = nativeAd
        // Binds the newly loaded ad's content into the rAd container.
        AdHelper.populateUnifiedNativeAdView(rAd, nativeAd)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Null if no ad ever loaded, so nothing is destroyed then.
        nativeAd?.destroy()

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iBack -> onBackPressed()
            R.id.lPremium -> {
                startActivity(SubscribeActivity.makeIntent(this, false))
            }
            R.id.lLockApp -> {
                val startLock = Intent(this@SettingsActivity,
                    LockPreferenceActivity::class.java)
                startActivity(startLock)
            }
            R.id.lPrivacy -> {
                val startPrivacy = Intent(this@SettingsActivity,
                        PrivacyActivity::class.java)
                startActivity(startPrivacy)
            }
            R.id.lClearNotif -> {
                val startClearNotif = Intent(this@SettingsActivity,
                        ClearNotifIgnoreActivity::class.java)
                startActivity(startClearNotif)
            }
            R.id.lNotification -> {
                val startPopup = Intent(this@SettingsActivity,
                        PopupPreferenceActivity::class.java)
                startActivity(startPopup)
            }
            // Tries the market: scheme first. If no app handles it, startActivity throws
            // ActivityNotFoundException and the web URL is opened instead. Both use packageName,
            // e.g. details?id=<packageName>.
            R.id.lRate -> {
                val appPackageName = packageName
                try {
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")))
                } catch (ignored: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))

                }

            }
            else -> {
            }
        }
    }
}
