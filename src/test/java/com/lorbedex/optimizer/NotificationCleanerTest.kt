/*
 * Robolectric tests for the notification cleaner. NotificationListerService receives notifications
 * as the system would post them; it cancels and stores in the repository those that are not
 * ongoing, not from an ignored app and not from this app. The ClearNotifFragment tab at index 7
 * lists the stored notifications and clears the checked ones. Other tests cover the access flow
 * through the system listener settings and the screen for apps whose notifications are left alone.
 * setUp resets the static listenerConnected flag and the allowed-listeners setting, so each test
 * starts without access until enable grants it.
 */
package com.lorbedex.optimizer

import android.app.Activity
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.lorbedex.optimizer.TestApps.context
import com.lorbedex.optimizer.TestApps.repository
import com.lorbedex.optimizer.TestApps.install
import com.lorbedex.optimizer.TestApps.mainOnTab
import com.lorbedex.optimizer.TestApps.nextStarted
import com.lorbedex.optimizer.TestApps.start
import com.lorbedex.optimizer.TestApps.text
import com.lorbedex.optimizer.TestApps.waitUntil
import com.lorbedex.optimizer.model.Notif
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifDialog
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifFragment
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifIgnoreActivity
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifWarningDialog
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.screen.main.MainActivity
import com.lorbedex.optimizer.service.notification_listener.NotificationListerService

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationCleanerTest {

    private val alpha = "com.example.alpha"
    private val beta = "com.example.beta"

    @Before
    fun setUp() {
        install(alpha, "Alpha")
        install(beta, "Beta")
        // A static flag that outlives a single test, so it is reset here.
        NotificationListerService.listenerConnected = false
        // Clears the allowed listeners, so this app starts with no notification access.
        setAccess("")
    }

    /** The system setting that lists the notification listeners the user has allowed. */
    private fun setAccess(listeners: String) {
        Settings.Secure.putString(context.contentResolver, "enabled_notification_listeners", listeners)
    }

    private fun enable(ignored: Set<String>) {
        // flattenToString gives the package/class form that the setting lists.
        setAccess(ComponentName(context, NotificationListerService::class.java).flattenToString())
        repository.isClearNotifAppsEnabled = true
        // A mutable copy, so the repository holds its own set.
        repository.appsNotClearNotification = ignored.toMutableSet()
    }

    /**
     * The message is the title plus " text"; setOngoing marks notifications the cleaner must keep.
     */
    private fun notification(title: CharSequence, ongoing: Boolean = false): Notification =
        Notification.Builder(context, "channel").setContentTitle(title).setContentText("$title text")
            .setSmallIcon(R.drawable.ic_notif).setOngoing(ongoing).build()

    private fun connect(): ServiceController<NotificationListerService> {
        // Robolectric does not bind listener services, so the test creates the service and reports
        // the connection itself.
        val controller = Robolectric.buildService(NotificationListerService::class.java).create()
        controller.get().onListenerConnected()
        return controller
    }

    private fun post(service: NotificationListerService, packageName: String, id: Int, notification: Notification): StatusBarNotification {
        // Spaces successive posts apart in both wall-clock and main-looper time, so each post
        // carries a later time than the one before.
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        // The shadow adds the notification to the active list and returns its key, which finds the
        // StatusBarNotification the service would receive.
        val key = shadowOf(service).addActiveNotification(packageName, id, notification)
        val sbn = service.activeNotifications.first { it.key == key }
        // Called directly, as the system would call it on a new post.
        service.onNotificationPosted(sbn)
        return sbn
    }

    private fun stored(count: Int): List<Notif> {
        var list: List<Notif> = emptyList()
        // Polls the stored list until it holds count items, then drops the subscription so the
        // list stops updating.
        val subscription = repository.getNotificationItemList().subscribe { list = it }
        waitUntil { list.size == count }
        subscription.dispose()
        return list
    }

    @Test
    fun collectedNotificationsAreListedAndTheCheckedOnesCleared() {
        enable(emptySet())
        val service = connect().get()
        post(service, alpha, 1, notification("First"))
        post(service, beta, 2, notification(SpannableString("Second").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 6, 0) }))
        // Both posts came from other apps, so the service cancelled them.
        assertTrue(service.activeNotifications.isEmpty())
        // Both are stored; a title with a style span is stored as its plain text.
        stored(2)
        // The service hears of the second row through its own query, which may finish after the one above.
        lateinit var icons: View
        // Inflates the service's foreground notification into a view and retries until the second
        // app-icon slot holds a bitmap.
        waitUntil {
            icons = shadowOf(service).lastForegroundNotification.contentView.apply(context, FrameLayout(context))
            icons.findViewById<ImageView>(R.id.ivIcon2).drawable is BitmapDrawable
        }
        // Only two apps posted, so the third icon slot stays empty.
        assertNull(icons.findViewById<ImageView>(R.id.ivIcon3).drawable)

        val (main, fragment) = mainOnTab(7, ClearNotifFragment::class.java)
        val view = fragment.requireView()
        waitUntil { view.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount == 2 }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.cardContent).visibility)
        // Every row starts checked.
        assertEquals("Selected: 2", view.findViewById<TextView>(R.id.tvCount).text.toString())
        val list = view.findViewById<RecyclerView>(R.id.recycler)
        list.measure(0, 0); list.layout(0, 0, 320, 400)
        // Row 0 is Second, the later post, so the newest is listed first.
        val newest = list.getChildAt(0)
        assertEquals("Second", newest.findViewById<TextView>(R.id.tLabel).text.toString())
        assertEquals("Second text", newest.findViewById<TextView>(R.id.tvMessage).text.toString())

        // Unchecking a row lowers the count by one.
        newest.findViewById<View>(R.id.checkSelect).performClick()
        assertEquals("Selected: 1", view.findViewById<TextView>(R.id.tvCount).text.toString())
        // Tapping the row itself opens the app that posted it.
        newest.performClick()
        assertEquals(beta, shadowOf(main).nextStartedActivity.`package`)

        view.findViewById<View>(R.id.bClear).performClick()
        // Only the checked First is cleared.
        assertEquals("Notifications cleared: 1", nextStarted(main, CompleteActivity::class.java).getStringExtra("status"))
        // The unchecked Second stays stored.
        assertEquals(listOf("Second"), stored(1).map { it.name })
    }

    @Test
    fun ignoredOwnAndOngoingNotificationsStayAndAnEmptyListCannotBeCleared() {
        // Beta is ignored, and the next two posts come from this app and as ongoing.
        enable(setOf(beta))
        val service = connect().get()
        post(service, beta, 1, notification("Ignored"))
        post(service, context.packageName, 2, notification("Own"))
        post(service, alpha, 3, notification("Ongoing", ongoing = true))
        // None of the three is cancelled.
        assertEquals(3, service.activeNotifications.size)
        // Lets any pending main-looper work run, so a late store would show in the count below.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, stored(0).size)

        val (_, fragment) = mainOnTab(7, ClearNotifFragment::class.java)
        val view = fragment.requireView()
        waitUntil { view.findViewById<View>(R.id.tEmpty).visibility == View.VISIBLE }
        // With nothing listed, clearing is disabled.
        assertFalse(view.findViewById<View>(R.id.bClear).isEnabled)
    }

    @Test
    fun enablingAsksForAccessAndWarnsAfterARefusal() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Without access, the tab shows its enable view and the first dialog.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 7
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<ClearNotifFragment>().first()
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.llEnable).visibility)
        val first = main.supportFragmentManager.findFragmentByTag(ClearNotifDialog.TAG) as DialogFragment
        // bBlock turns the cleaner on and opens the system listener settings for a result.
        first.requireView().findViewById<View>(R.id.bBlock).performClick()
        assertTrue(repository.isClearNotifAppsEnabled)
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.action)

        // Returning from settings without granting access, then resuming, brings up the warning
        // dialog.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        controller.pause().resume()
        val warning = main.supportFragmentManager.findFragmentByTag(ClearNotifWarningDialog.TAG) as DialogFragment
        // The warning's bEnable opens the listener settings again.
        warning.requireView().findViewById<View>(R.id.bEnable).performClick()
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(main).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun theIgnoreListStoresTheUncheckedAppsAndTheSwitchStopsTheCleaner() {
        enable(emptySet())
        val service = connect().get()
        val screen = start(ClearNotifIgnoreActivity::class.java, Intent(context, ClearNotifIgnoreActivity::class.java))
        waitUntil { screen.findViewById<View>(R.id.cardContent).visibility == View.VISIBLE }
        // The switch shows the cleaner as enabled, and the overlay stays hidden.
        assertTrue(screen.findViewById<SwitchCompat>(R.id.cbCheck).isChecked)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.viewShadow).visibility)
        val list = screen.findViewById<RecyclerView>(R.id.recycler)
        list.measure(0, 0); list.layout(0, 0, 320, 400)
        // Apps are listed by name, with Alpha first.
        val first = list.getChildAt(0)
        assertEquals("Alpha", first.findViewById<TextView>(R.id.tName).text.toString())
        // Unchecking an app adds it to the apps whose notifications are left alone.
        first.findViewById<View>(R.id.checkSelect).performClick()
        assertEquals(setOf(alpha), repository.appsNotClearNotification)

        // Turning the switch off stores the cleaner as disabled and shows the overlay over the
        // list.
        screen.findViewById<SwitchCompat>(R.id.cbCheck).isChecked = false
        assertFalse(repository.isClearNotifAppsEnabled)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.viewShadow).visibility)
        // The running listener service is told on the main looper and leaves the foreground.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
