/*
 * Runs the app's tabbed home screen. On creation it injects its dependencies, starts the ad SDKs
 * and background services, and, if launched with a feature type and the launch flag, opens that
 * feature's screen once. A ViewPager with custom-sized tabs hosts the feature pages, and selecting
 * some pages triggers one-time dialogs. A dialog requested while the activity is paused is stored
 * in DIALOG and shown in onResume, which sets canShowDial. Pressing back shows an exit dialog and,
 * for non-premium users, prepares an interstitial; the app then closes directly or after that ad,
 * with onAdClosed opening the exit screen.
 */
package com.lorbedex.optimizer.screen.main

import android.Manifest.permission
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.applovin.sdk.AppLovinSdk
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.lorbedex.optimizer.ApplicationObserver
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.alarm_helper.NotificationHelper
import com.lorbedex.optimizer.model.ANTIVIRUS
import com.lorbedex.optimizer.model.MenuItem
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.base.BaseActivity
import com.lorbedex.optimizer.screen.cleaning.CleaningActivity
import com.lorbedex.optimizer.screen.cleaning.CleaningFragment
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifDialog
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifFragment
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifWarningDialog
import com.lorbedex.optimizer.screen.common.AppItemActivity
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.screen.exit.ExitActivity
import com.lorbedex.optimizer.screen.exit.ExitAppDialog
import com.lorbedex.optimizer.screen.lock.LockCreateActivity
import com.lorbedex.optimizer.screen.lock.LockDialog
import com.lorbedex.optimizer.screen.lock.LockFragment
import com.lorbedex.optimizer.screen.lock.LockWarningDialog
import com.lorbedex.optimizer.screen.rate.RateDialog
import com.lorbedex.optimizer.screen.safety.AntivirusDialog
import com.lorbedex.optimizer.screen.safety.SafetyActivity
import com.lorbedex.optimizer.screen.settings.SettingsActivity
import com.lorbedex.optimizer.screen.speed_up.SpeedUpActivity
import com.lorbedex.optimizer.screen.subscribe.SubscribeActivity
import com.lorbedex.optimizer.service.app_locker.AppLockerService
import com.lorbedex.optimizer.service.general.GeneralService
import com.lorbedex.optimizer.service.notification_listener.NotificationListerService
import com.lorbedex.optimizer.utils.SystemUtils
import com.lorbedex.optimizer.utils.ad.AdHelper

import java.util.LinkedHashSet

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), CleaningFragment.OnFragmentListener, LockFragment.OnFragmentListener,
    ClearNotifFragment.OnFragmentListener, ClearNotifWarningDialog.OnDialogListener,
    LockWarningDialog.OnDialogListener, LockDialog.OnDialogListener, ClearNotifDialog.OnDialogListener,
    AntivirusDialog.OnDialogListener, RateDialog.OnDialogListener, AdHelper.AdCallback,
    ExitAppDialog.OnDialogListener {

    // Set by the inject call at the top of onCreate; as a lateinit property, reading it before
    // that throws UninitializedPropertyAccessException.
    @Inject
    lateinit var dataRepository: DataRepository
    private lateinit var viewModel: MainViewModel
    // Tab index taken from EXTRA_TYPE, defaulting to 0 (BOOST); in onCreate it picks both the
    // feature screen to open and the first page shown.
    private var current: Int = 0
    // A quarter of the screen width in pixels, e.g. 1080 / 4 = 270. It is the width of each custom
    // tab view and the scroll distance after which the left arrow appears.
    private var tabWd: Int = 0
    // Only created on a back press by a non-premium user; while null, closeAppClick exits without
    // an ad.
    private var adHelper: AdHelper? = null
    private var isExitClick: Boolean = false
    // True only between onResume and onPause; lock dialogs requested while it is false are
    // deferred through DIALOG.
    private var canShowDial: Boolean = false
    // Pending dialog code: 0 for none, or DIALOG_LOCK, DIALOG_LOCK_WARNING or
    // DIALOG_CLEAR_NOTIFICATION_WARNING. Each show method resets it to 0, so a queued dialog
    // appears once.
    private var DIALOG: Int = 0

    companion object {

        const val DIALOG_LOCK_WARNING = 2
        const val DIALOG_CLEAR_NOTIFICATION_WARNING = 3
        private const val EXTRA_TYPE = "type"
        /**
         * BOOST through BATTERY serve both as launch types in onCreate and as pager positions.
         * APP_LOCK and CLEAR_NOTIFICATION are compared with selected page positions, and scanClick
         * sets the page to ANTIVIRUS the same way.
         */
        const val BOOST = 0
        const val CLEAN = 1
        const val COOLER = 2
        const val BATTERY = 3
        const val APP_LOCK = 6
        const val CLEAR_NOTIFICATION = 7
        const val FLASHLIGHT = 8
        private const val EXTRA_NEED_LAUNCH = "need_launch"
        const val DIALOG_LOCK = 1
        const val RC_WRITE_STORAGE = 1
        /**
         * The activity-result codes 1 to 4 are all distinct, so each branch in onActivityResult
         * matches one settings or lock screen; RC_WRITE_STORAGE is a separate permission request
         * code.
         */
        private var RESULT_ACTION_USAGE_ACCESS_SETTINGS = 1
        private var RC_CREATE_LOCK = 2
        private var RC_CLEAR_NOTIFICATION_IGNORE = 3
        private var RESULT_NOTIFICATION_SETTINGS = 4

        /**
         * type selects the first tab, and with isNeedLaunch true it also selects which feature
         * screen onCreate opens straight away.
         */
        fun makeIntent(
            activity: AppCompatActivity,
            type: Int,
            isNeedLaunch: Boolean
        ): Intent {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_NEED_LAUNCH, isNeedLaunch)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        // The mediation provider is set on the SDK instance before initializeSdk runs.
        AppLovinSdk.getInstance(this).setMediationProvider("max")
        AppLovinSdk.initializeSdk(this)

        initMopub()
        // The app locker service starts only if a lock pattern is saved and app locking is
        // enabled, and either usage-stats access is granted or isHasOption returns false.
        if (SystemUtils.isStatAccessPermissionSet(this) || !SystemUtils.isHasOption(this)) {
            if (!TextUtils.isEmpty(dataRepository.patternLock)) {
                if (dataRepository.isAppsLockEnabled) {
                    // From API 26 (O) the service is started with startForegroundService; older
                    // versions use startService.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                        startForegroundService(Intent(this, AppLockerService::class.java))
                    } else {
                        startService(Intent(this, AppLockerService::class.java))
                    }
                }
            }
        }
        // The general service is started on every onCreate, whatever the settings.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            startForegroundService(Intent(this, GeneralService::class.java))
        } else {
            startService(Intent(this, GeneralService::class.java))
        }
        // The subscribe screen opens on top of this one, and the rest of onCreate still runs.
        if (dataRepository.isNeedUpdatePremium) {
            startActivity(SubscribeActivity.makeIntent(this, true))
        }

        current = intent.getIntExtra(EXTRA_TYPE, 0)
        // Forwarding happens only on a fresh creation (no saved state) with the flag true, so a
        // recreated activity does not open the feature screen again.
        if (intent.hasExtra(EXTRA_NEED_LAUNCH)
            && intent.getBooleanExtra(EXTRA_NEED_LAUNCH, false)) {
            if (null == savedInstanceState) {
                // Each handled type first gives Delegate three interstitial ad string ids for that
                // feature, then starts its screen. Other types, such as APP_LOCK or FLASHLIGHT,
                // only select the tab.
                when (current) {
                    BOOST -> {
                        (applicationContext as Delegate)
                            .initAdHelper(
                                this,
                                R.string.ad_inter_boost1,
                                R.string.ad_inter_boost2,
                                R.string.ad_inter_boost3
                            )
                        startActivity(Intent(this, SpeedUpActivity::class.java))
                    }
                    CLEAN -> {
                        (applicationContext as Delegate)
                            .initAdHelper(
                                this,
                                R.string.ad_inter_clean1,
                                R.string.ad_inter_clean2,
                                R.string.ad_inter_clean3
                            )
                        startActivity(Intent(this, CleaningActivity::class.java))
                    }
                    COOLER -> {
                        (applicationContext as Delegate)
                            .initAdHelper(
                                this,
                                R.string.ad_inter_cpu1,
                                R.string.ad_inter_cpu2,
                                R.string.ad_inter_cpu3
                            )
                        startActivity(AppItemActivity.makeIntent(this, CompleteActivity.COOLER))
                    }
                    BATTERY -> {
                        (applicationContext as Delegate)
                            .initAdHelper(
                                this,
                                R.string.ad_inter_battery1,
                                R.string.ad_inter_battery2,
                                R.string.ad_inter_battery3
                            )
                        startActivity(AppItemActivity.makeIntent(this, CompleteActivity.BATTERY))
                    }
                }
                // The flag is cleared on the held Intent, so later reads of it in this instance
                // see false.
                intent.putExtra(EXTRA_NEED_LAUNCH, false)
            }
        }

        val viewPager: ViewPager = findViewById(R.id.viewPager)
        val adapter = MyPagerAdapter(supportFragmentManager)

        viewPager.adapter = adapter
        iSettings.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        // This creates one tab per adapter page. changeTab relies on those tabs already existing,
        // because getTabAt is force-unwrapped.
        tabs.setupWithViewPager(viewPager)

        val li = layoutInflater
        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        tabWd = (displaymetrics.widthPixels) / 4
        // The left arrow shows once scrollX passes one tab width (with tabWd 270, scrollX 300
        // shows it). The right arrow hides when scrollX is within 50 px of the tab strip's width.
        tabs.viewTreeObserver.addOnScrollChangedListener {
            if (tabs.scrollX > tabWd) {
                iLeft.visibility = View.VISIBLE
            } else {
                iLeft.visibility = View.INVISIBLE
            }
            if (tabs.scrollX >= tabs.width - 50) {
                iRight.visibility = View.INVISIBLE
            } else {
                iRight.visibility = View.VISIBLE
            }
        }

        // This must run after setupWithViewPager and after tabWd is computed, because each custom
        // view is sized to tabWd.
        for (item in MenuItem.values(this)) {
            changeTab(li, item)
        }

        // The page is set before the listener is added, so the initial selection does not reach
        // onPageSelected. Opening directly on APP_LOCK therefore shows no dialog and does not
        // update currentFragmentLiveData.
        viewPager.currentItem = current
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Publishes every user-driven page change to the view model.
                viewModel.currentFragmentLiveData.value = position
                when (position) {
                    APP_LOCK -> {
                        // The lock intro shows once. If the activity is resumed it shows now;
                        // otherwise it is queued for onResume, and showLock sets the shown flag.
                        if (!dataRepository.isDialogAppsLockedShown) {
                            if (canShowDial) showLock() else DIALOG = DIALOG_LOCK
                        }
                    }
                    CLEAR_NOTIFICATION -> {
                        // This dialog is shown without checking canShowDial, and its shown flag is
                        // set here rather than inside the show method.
                        if (!dataRepository.isDialogNotifClearShown) {
                            showClearNotification()
                            dataRepository.isDialogNotifClearShown = true
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        iNoAd.setOnClickListener {
            startActivity(
                SubscribeActivity.makeIntent(this, false)
            )
        }

        // Notification scheduling and the antivirus prompt run last, after the pager and tabs are
        // set up.
        startAlarm()
        showAntivirus()
    }

    private fun initMopub() {
        // The guard keeps a recreated activity from initializing MoPub again. The configuration
        // uses the after-splash ad string as its ad unit.
        if (!MoPub.isSdkInitialized()) {
            val sdkConfiguration: SdkConfiguration =
                SdkConfiguration.Builder(getString(R.string.ad_inter_aftersplash))
                    .withLogLevel(MoPubLog.LogLevel.INFO)
                    .withLegitimateInterestAllowed(false)
                    .build()
            MoPub.initializeSdk(this, sdkConfiguration, initSdkListener())
        }
    }

    private fun initSdkListener(): SdkInitializationListener {
        return SdkInitializationListener {
            // Nothing to do once the SDK is initialized.
        }
    }

    private fun startAlarm() {
        // Repeating notifications and the boot receiver are both enabled only when pop-ups are
        // enabled in the repository.
        if (dataRepository.isPopEnabled) {
            NotificationHelper.scheduleRepeatingElapsedNotification(applicationContext)
            NotificationHelper.enableBootReceiver(applicationContext)
        }
    }

    override fun onResume() {
        super.onResume()
        // This only hides the button; nothing in this class makes it visible again.
        if (dataRepository.isPremium) {
            iNoAd.visibility = View.GONE
        }
        if (NotificationListerService.canStartService(this, dataRepository)) {
            // listenerConnected is a shared static flag that is set before the start, so later
            // resumes do not start the listener service again.
            if (!NotificationListerService.listenerConnected) {
                NotificationListerService.listenerConnected = true
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                    startForegroundService(
                        Intent(this, NotificationListerService::class.java)
                    )
                } else {
                    startService(Intent(this, NotificationListerService::class.java))
                }
            }
        }

        // canShowDial becomes true before the queued dialog is checked. At most one queued dialog
        // is shown, chosen in the order lock, lock warning, clear-notification warning.
        canShowDial = true
        if (DIALOG == DIALOG_LOCK) {
            showLock()
        } else if (DIALOG == DIALOG_LOCK_WARNING) {
            showLockWarning()
        } else if (DIALOG == DIALOG_CLEAR_NOTIFICATION_WARNING) {
            showClearNotificationWarning()
        }
        showRate()
    }

    private fun showRate() {
        // amountScan moves from 1 to 2 so the rate dialog appears once; any other value does
        // nothing.
        if (dataRepository.amountScan == 1) {
            dataRepository.amountScan = 2
            val rateDialog = RateDialog()
            rateDialog.show(supportFragmentManager, RateDialog.TAG)
        }
    }

    private fun showLockWarning() {
        DIALOG = 0
        val lockDialog =
            LockWarningDialog()
        lockDialog.show(supportFragmentManager, LockWarningDialog.TAG)
    }

    // Clears any queued code and marks the lock intro as shown, whether it came from
    // onPageSelected or onResume.
    private fun showLock() {
        DIALOG = 0
        val lockDialog =
            LockDialog()
        lockDialog.show(supportFragmentManager, LockDialog.TAG)
        dataRepository.isDialogAppsLockedShown = true
    }

    override fun rateClick() {
        val appPackageName: String = packageName
        openGP(appPackageName)
    }

    // Tries the store app's market URI first and, if no activity can handle it, opens the web page
    // for the same package.
    private fun openGP(appPackageName: String) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    private fun changeTab(
        li: LayoutInflater,
        menuItem: MenuItem
    ) {
        val view = tabs.getTabAt(menuItem.position)!!
        val tab = menuItem.title
        val resID = menuItem.imageResId
        // Inflated with a null root, so its layout params are set explicitly to tabWd wide and
        // wrap-content high.
        val v = li.inflate(R.layout.item_menu, null, false)
        v.layoutParams = ViewGroup.LayoutParams(tabWd, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.customView = v
        view.text = tab
        view.setIcon(resID)
    }

    private fun showClearNotificationWarning() {
        DIALOG = 0
        val lockDialog =
            ClearNotifWarningDialog()
        lockDialog.show(supportFragmentManager, ClearNotifWarningDialog.TAG)
    }

    // Shown at once and never queued, so DIALOG is left untouched.
    fun showClearNotification() {
        val lockDialog =
            ClearNotifDialog()
        lockDialog.show(supportFragmentManager, ClearNotifDialog.TAG)
    }

    private fun showAntivirus() {
        // Prompts only if no safety scan has ever run (time 0) and the launch count is exactly 2.
        if (0L == dataRepository.timeLastSafetyScan) {
            if (dataRepository.appCountLaunch == 2) {
                val antivirusDialog =
                    AntivirusDialog()
                antivirusDialog.show(supportFragmentManager, AntivirusDialog.TAG)
            }
        }
    }

    override fun scanClick() {
        // Switches to the antivirus tab before the scan screen opens so that tab is showing on
        // return.
        viewPager.currentItem = ANTIVIRUS
        startActivity(Intent(this, SafetyActivity::class.java))
    }

    override fun openWarningScreen() {
        showLockWarning()
    }

    // The result comes back to onActivityResult under RC_CREATE_LOCK.
    override fun showCreateLock() {
        startActivityForResult(
            LockCreateActivity.makeIntent(this, LockCreateActivity.CREATE),
            RC_CREATE_LOCK
        )
    }

    override fun onPause() {
        super.onPause()
        // From here until the next onResume, lock dialogs are queued in DIALOG instead of shown.
        canShowDial = false
    }

    override fun onLockAppClick() {
        viewPager.currentItem = APP_LOCK
    }

    // Enables clearing and makes sure the ignore set is not null. Switching to CLEAR_NOTIFICATION
    // can fire onPageSelected and its one-time dialog, and the return from settings is handled
    // under RC_CLEAR_NOTIFICATION_IGNORE.
    override fun onLockNotifClick() {
        dataRepository.isClearNotifAppsEnabled = true
        if (dataRepository.appsNotClearNotification == null) {
            dataRepository.appsNotClearNotification =
                LinkedHashSet()
        }
        viewPager.currentItem = CLEAR_NOTIFICATION
        startActivityForResult(
            Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),
            RC_CLEAR_NOTIFICATION_IGNORE
        )
    }

    override fun onCleanClick() {
        launchCheckPermission()
    }

    // Warnings are only queued here; the onResume that follows the return shows them.
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a lock is created successfully, the lock warning is queued only if usage access is
        // missing and isHasOption returns true.
        if (requestCode == RC_CREATE_LOCK && resultCode == Activity.RESULT_OK) {
            if (!SystemUtils.isStatAccessPermissionSet(this) && SystemUtils.isHasOption(this)) {
                DIALOG = DIALOG_LOCK_WARNING
            }
        } else if (requestCode == RC_CLEAR_NOTIFICATION_IGNORE) {
            if (!SystemUtils.isHasAccessToNotification(this)) {
                DIALOG = DIALOG_CLEAR_NOTIFICATION_WARNING
            }
        } else if (requestCode == RESULT_ACTION_USAGE_ACCESS_SETTINGS ||
            requestCode == RESULT_NOTIFICATION_SETTINGS
        ) {
            // Returning from the usage-access or notification settings screens sets this shared
            // ApplicationObserver flag to false.
            ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
        }
    }

    private fun launchCheckPermission() {
        // Below API 23 permissions are granted at install, so cleaning starts at once. Otherwise a
        // missing storage permission is requested, and cleaning continues in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermission(permission.WRITE_EXTERNAL_STORAGE)) {
                checkPermissions(
                    RC_WRITE_STORAGE,
                    permission.WRITE_EXTERNAL_STORAGE
                )
                return
            }
        }
        launchClean()
    }

    private fun checkPermissions(
        callbackId: Int,
        vararg permissionsId: String
    ) {
        // Any exception from the request is ignored, and no cleaning starts in that case.
        if (!hasPermission(*permissionsId)) {
            try {
                ActivityCompat.requestPermissions(
                    this,
                    permissionsId,
                    callbackId
                )
            } catch (ignored: Exception) {
            }
        } else {
            launchClean()
        }
    }

    override fun closeAppClick() {
        // With no helper (a premium user, or no back press yet) the exit screen opens at once.
        // Otherwise the loaded interstitial is shown, and onAdClosed opens the exit screen.
        if (null == adHelper) {
            launchExitActivity()
            finish()
        } else {
            isExitClick = true
            adHelper!!.showLoadedInterAd()
        }
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // Back is consumed by returning true, so it never finishes the activity directly. Other
        // keys return false without calling super.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val exitDialog =
                ExitAppDialog()
            exitDialog.show(supportFragmentManager, ExitAppDialog.TAG)

            if (!dataRepository.isPremium) {
                // A new helper replaces any earlier one on each back press, which is destroyed
                // first.
                adHelper?.destroy()
                adHelper = AdHelper(false)
                // This activity is passed as the callback, so closing the ad reaches onAdClosed
                // here.
                adHelper!!.initInterAds(
                    this,
                    this,
                    R.string.ad_inter_close1,
                    R.string.ad_inter_close2,
                    R.string.ad_inter_close3
                )
            }
            return true
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the back-press helper, if any, and the application-level ad.
        adHelper?.destroy()
        (applicationContext as Delegate).destroyAd()
    }

    // Prepares the clean interstitials before opening the cleaning screen, the same way as the
    // CLEAN launch path.
    private fun launchClean() {
        (applicationContext as Delegate)
            .initAdHelper(
                this,
                R.string.ad_inter_clean1,
                R.string.ad_inter_clean2,
                R.string.ad_inter_clean3
            )
        startActivity(Intent(this, CleaningActivity::class.java))
    }

    // Finishes the main screen after starting the exit screen.
    fun launchExitActivity() {
        startActivity(Intent(this, ExitActivity::class.java))
        finish()
    }

    override fun onClearNotificationEnableClick() {
        // Without notification access, the dialog is shown, and its enable click opens the
        // settings. With access, clearing is enabled directly.
        if (!SystemUtils.isHasAccessToNotification(this)) {
            showClearNotification()
        } else {
            dataRepository.isClearNotifAppsEnabled = true
        }
    }

    override fun onClearNotificationEnableDialogClick() {
        // The return sets the ApplicationObserver flag in onActivityResult under
        // RESULT_NOTIFICATION_SETTINGS.
        startActivityForResult(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), RESULT_NOTIFICATION_SETTINGS)
    }

    private fun hasPermission(vararg permissionsId: String): Boolean {
        // ANDs every check. An empty argument list returns true, and one denied permission makes
        // the result false.
        var hasPermission = true
        for (s in permissionsId) {
            hasPermission = hasPermission &&
                    ContextCompat.checkSelfPermission(this, s) == PackageManager.PERMISSION_GRANTED
        }
        return hasPermission
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the first result is checked. A denial, or an empty array from a cancelled request,
        // starts nothing.
        if ((requestCode == RC_WRITE_STORAGE)
            && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) launchClean()
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Runs after the interstitial from closeAppClick closes, which opens the exit screen and
        // finishes this one.
        launchExitActivity()
    }

    override fun onEnableClick() {
        // The return is handled in onActivityResult under RESULT_ACTION_USAGE_ACCESS_SETTINGS.
        startActivityForResult(
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
            RESULT_ACTION_USAGE_ACCESS_SETTINGS
        )
    }
}
