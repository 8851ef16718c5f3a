/*
 * Robolectric tests for premium status, the store check and subscription offer, the reopen ad, and
 * the ongoing notification that GeneralService shows with shortcuts to the tools.
 * BillingClient.setPurchasedForTest sets what the store reports for the product, and tearDown sets
 * it back to not purchased. Premium comes from a stored flag or from a recent video reward time in
 * the repository. A toolbar shortcut opens BlankActivity, which starts MainActivity, which then
 * opens the tool, so the helpers follow each started Intent in turn.
 */
package com.lorbedex.optimizer

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout

import com.android.billingclient.api.BillingClient
import com.lorbedex.optimizer.TestApps.context
import com.lorbedex.optimizer.TestApps.repository
import com.lorbedex.optimizer.TestApps.nextStarted
import com.lorbedex.optimizer.TestApps.start
import com.lorbedex.optimizer.TestApps.startedService
import com.lorbedex.optimizer.screen.blank.BlankActivity
import com.lorbedex.optimizer.screen.cleaning.CleaningActivity
import com.lorbedex.optimizer.screen.common.AppItemActivity
import com.lorbedex.optimizer.screen.main.MainActivity
import com.lorbedex.optimizer.screen.reopen.ReopenActivity
import com.lorbedex.optimizer.screen.speed_up.SpeedUpActivity
import com.lorbedex.optimizer.screen.subscribe.SubscribeActivity
import com.lorbedex.optimizer.screen.wv.WVActivity
import com.lorbedex.optimizer.service.general.GeneralService

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast

import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PremiumAdsToolbarTest {

    /**
     * One hour in milliseconds, used to place the video reward time on either side of a day.
     */
    private val hour = TimeUnit.HOURS.toMillis(1)

    @After
    fun tearDown() {
        // The purchase state is shared across tests, so it is reset after each one.
        BillingClient.setPurchasedForTest(SubscribeActivity.PRODUCT_ID, false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theDailyStoreCheckStoresTheAnswerAndTheOfferLeadsToVideos() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first MainActivity starts SubscribeActivity to check the store.
        val check = start(SubscribeActivity::class.java, nextStarted(main, SubscribeActivity::class.java))
        idle()
        // With no purchase, the check screen closes itself, storing not premium and no update
        // needed.
        assertTrue(check.isFinishing)
        assertFalse(repository.isPremium)
        assertFalse(repository.isNeedUpdatePremium)
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drains every activity the second MainActivity started; none may be SubscribeActivity,
        // since the check was just done.
        assertNull(generateSequence { shadowOf(again).nextStartedActivity }.firstOrNull { it.component?.className == SubscribeActivity::class.java.name })

        again.findViewById<View>(R.id.iNoAd).performClick()
        val offer = start(SubscribeActivity::class.java, nextStarted(again, SubscribeActivity::class.java))
        // Subscribing with nothing purchased leaves the offer open and the app not premium.
        offer.findViewById<View>(R.id.bSubscribe).performClick()
        idle()
        assertFalse(offer.isFinishing)
        assertFalse(repository.isPremium)

        offer.findViewById<View>(R.id.bWatch).performClick()
        val videos = start(WVActivity::class.java, nextStarted(offer, WVActivity::class.java))
        videos.findViewById<View>(R.id.bWatch).performClick()
        // The progress bar shows while a video is requested.
        assertEquals(View.VISIBLE, videos.findViewById<View>(R.id.pb).visibility)
        idle()
        // With no video to show, a toast says so and the watch button returns.
        assertEquals("No video available, try later", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, videos.findViewById<View>(R.id.bWatch).visibility)
    }

    @Test
    fun aPurchaseTheStoreConfirmsMakesTheAppPremiumWithoutAdsOrTheNoAdsIcon() {
        // The store reports the product as bought, so the check stores premium.
        BillingClient.setPurchasedForTest(SubscribeActivity.PRODUCT_ID, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        start(SubscribeActivity::class.java, nextStarted(main, SubscribeActivity::class.java))
        idle()
        assertTrue(repository.isPremium)

        val premium = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A premium MainActivity hides the no-ads icon.
        assertEquals(View.GONE, premium.findViewById<View>(R.id.iNoAd).visibility)
        (context as Delegate).initAdHelper(premium, R.string.ad_inter_boost1, R.string.ad_inter_boost2, R.string.ad_inter_boost3)
        // Setting up the ad helper for a premium user leaves it null.
        assertNull((context as Delegate).adHelper)
    }

    @Test
    fun premiumHoldsWhileTheStoredFlagIsSetOrForADayAfterTheVideos() {
        assertFalse(repository.isPremium)
        // A reward 23 hours ago is inside the window and one 25 hours ago is outside, so the limit
        // lies between the two, a day by the test's name.
        repository.timeVideoPremium = System.currentTimeMillis() - 23 * hour
        assertTrue(repository.isPremium)
        repository.timeVideoPremium = System.currentTimeMillis() - 25 * hour
        assertFalse(repository.isPremium)
        // The stored flag makes the app premium whatever the reward time.
        repository.isPremium = true
        assertTrue(repository.isPremium)
    }

    @Test
    fun comingBackFromTheBackgroundOpensTheReopenAdAtMostEveryTenSeconds() {
        // Launched as the app itself would be, which opens MainActivity.
        val main = AppLauncher.launchApp()
        assertTrue(main.get() is MainActivity)
        main.pause().stop()
        // A second of main-looper time after stopping lets the app's observer mark that an
        // interstitial is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL)
        // Cleared so that the ten-second limit does not stop the first reopen screen.
        com.lorbedex.optimizer.screen.base.BaseActivity.lastReopenLaunchTime = 0
        main.start().resume()
        val reopen = start(ReopenActivity::class.java, nextStarted(main.get(), ReopenActivity::class.java))
        idle()
        // The reopen screen finishes once the looper runs.
        assertTrue(reopen.isFinishing)

        main.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The second return comes about a second later, inside the ten-second limit, so no reopen
        // screen starts.
        main.start().resume()
        assertNull(generateSequence { shadowOf(main.get()).nextStartedActivity }.firstOrNull { it.component?.className == ReopenActivity::class.java.name })
    }

    /** GeneralService as MainActivity starts it, and the views of its ongoing notification. */
    private fun toolbar(): Pair<GeneralService, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Only create is run; the ongoing notification is already the foreground one.
        val service = Robolectric.buildService(GeneralService::class.java, startedService(main, GeneralService::class.java)).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertTrue(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        // Inflates the notification's RemoteViews so its shortcuts can be clicked.
        return service to notification.contentView.apply(context, FrameLayout(context))
    }

    /** Taps a shortcut of the toolbar notification and follows BlankActivity to the screen MainActivity opens. */
    private fun openFromToolbar(toolbar: View, id: Int): Intent {
        // The click fires the shortcut's intent, which starts BlankActivity from the application
        // context.
        toolbar.findViewById<View>(id).performClick()
        val blank = start(BlankActivity::class.java, shadowOf(context).nextStartedActivity)
        val main = start(MainActivity::class.java, nextStarted(blank, MainActivity::class.java))
        // Skips the SubscribeActivity that the store check may start and returns the tool's
        // Intent.
        return generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className != SubscribeActivity::class.java.name }
    }

    @Test
    fun toolbarShortcutsOpenTheirToolsThroughTheBlankScreen() {
        val (_, view) = toolbar()
        assertEquals(SpeedUpActivity::class.java.name, openFromToolbar(view, R.id.llBoost).component!!.className)
        // The CPU and battery shortcuts open the same kind of screen, told apart by TYPE 3 and
        // TYPE 4.
        assertEquals(3, openFromToolbar(view, R.id.llCpu).getIntExtra("TYPE", 0))
        assertEquals(4, openFromToolbar(view, R.id.llBattery).getIntExtra("TYPE", 0))
        shadowOf(context).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // With storage access, the clean shortcut opens the cleaning screen.
        assertEquals(CleaningActivity::class.java.name, openFromToolbar(view, R.id.llProfile).component!!.className)
    }

    @Test
    fun cleanFromTheToolbarWithoutStorageAccessOnlyOpensTheApp() {
        shadowOf(context).denyPermissions(WRITE_EXTERNAL_STORAGE)
        val (_, view) = toolbar()
        view.findViewById<View>(R.id.llProfile).performClick()
        val blank = start(BlankActivity::class.java, shadowOf(context).nextStartedActivity)
        val main = nextStarted(blank, MainActivity::class.java)
        // Without access, MainActivity only opens tab 1, the cleaning tab, and is told not to
        // launch the scan.
        assertEquals(1, main.getIntExtra("type", 0))
        assertFalse(main.getBooleanExtra("need_launch", true))
    }

    @Test
    fun theFlashlightShortcutTogglesTheTorchOrSaysThereIsNone() {
        // A static flag, reset so this test starts from a known state.
        GeneralService.isRunning = false
        val (_, view) = toolbar()
        view.findViewById<View>(R.id.llFlash).performClick()
        idle()
        // No camera has a flash, so a toast says so and the flag stays off.
        assertEquals("Flashlight is not available", ShadowToast.getTextOfLatestToast())
        assertFalse(GeneralService.isRunning)

        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        // Camera 0 now reports a flash unit.
        shadowOf(cameraManager).addCamera("0", camera)
        view.findViewById<View>(R.id.llFlash).performClick()
        idle()
        // Each tap switches the torch of camera 0, first on and then off.
        assertTrue(shadowOf(cameraManager).getTorchMode("0"))
        view.findViewById<View>(R.id.llFlash).performClick()
        idle()
        assertFalse(shadowOf(cameraManager).getTorchMode("0"))
    }
}
