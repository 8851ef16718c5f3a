/*
 * Robolectric tests that drive the settings, privacy, reminder-preference, main, blank and exit
 * screens and the alarm and boot receivers. They check which activity each tap starts, which alarm
 * is scheduled, which notification is posted and what the shared repository ends up storing. The
 * helpers shift the default time zone so that the local hour matches a reminder slot, register
 * fake handlers for view intents, and find the reminder alarm by the receiver its intent targets.
 * tearDown puts the original zone back so that a shifted clock does not leak into later tests.
 */
package com.lorbedex.optimizer

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import com.lorbedex.optimizer.TestApps.context
import com.lorbedex.optimizer.TestApps.repository
import com.lorbedex.optimizer.TestApps.nextStarted
import com.lorbedex.optimizer.TestApps.start
import com.lorbedex.optimizer.alarm_helper.AlarmReceiver
import com.lorbedex.optimizer.alarm_helper.BootReceiver
import com.lorbedex.optimizer.screen.blank.BlankActivity
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifIgnoreActivity
import com.lorbedex.optimizer.screen.exit.ExitActivity
import com.lorbedex.optimizer.screen.exit.ExitAppDialog
import com.lorbedex.optimizer.screen.lock.LockPreferenceActivity
import com.lorbedex.optimizer.screen.main.MainActivity
import com.lorbedex.optimizer.screen.privacy.PrivacyActivity
import com.lorbedex.optimizer.screen.rate.RateDialog
import com.lorbedex.optimizer.screen.settings.PopupPreferenceActivity
import com.lorbedex.optimizer.screen.settings.SettingsActivity
import com.lorbedex.optimizer.screen.speed_up.SpeedUpActivity
import com.lorbedex.optimizer.screen.subscribe.SubscribeActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration
import java.time.ZonedDateTime
import java.time.ZoneOffset
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SettingsRemindersExitTest {

    /**
     * Getters rather than stored values, so each use asks the current test's application for the
     * service instead of keeping one from an earlier instance.
     */
    private val alarmManager get() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val notificationManager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Read when JUnit creates the test instance, before any setHour call, so tearDown restores the
     * zone the test began with.
     */
    private val defaultZone = TimeZone.getDefault()

    @After
    fun tearDown() {
        TimeZone.setDefault(defaultZone)
    }

    /** Moves the phone to a time zone where it is now the given hour. */
    private fun setHour(hour: Int) {
        // The signed hour offset from UTC that makes local time read the given hour, kept in
        // -12..+11. For example, at 22:xx UTC and a target of 8: floorMod(8 - 22 + 12, 24) = 22,
        // and 22 - 12 = 10, so GMT+10 makes it 08:xx the next day. floorMod keeps the negative
        // difference in range where % would not.
        val offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).hour + 12, 24) - 12
        // %+d always writes the sign, giving IDs such as "GMT+10", "GMT-3" or "GMT+0", which
        // TimeZone parses as custom offsets.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)))
    }

    /**
     * Fires the view's click handling as a tap would; performClick returns whether a click
     * listener ran.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Installs an app that handles the intent. */
    private fun handle(intent: Intent, app: String) {
        // Registers an activity named Main in the given package as resolving this intent. This
        // matters once checkActivities(true) is on, because starting an intent that nothing
        // resolves then fails.
        shadowOf(context.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = app; name = "Main" } })
    }

    /**
     * Only an explicit ENABLED state counts, so a receiver left in its default state fails this
     * check.
     */
    private fun bootReceiverEnabled() = context.packageManager.getComponentEnabledSetting(ComponentName(context, BootReceiver::class.java)) ==
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED

    /** The hourly reminder alarm, if one is set. */
    private fun reminderAlarm() = shadowOf(alarmManager).scheduledAlarms.firstOrNull {
        shadowOf(it.operation).savedIntent.component?.className == AlarmReceiver::class.java.name
    }

    @Test
    fun settingsRowsOpenTheirScreensAndPremiumHidesItsRowAndTheAd() {
        val settings = start(SettingsActivity::class.java, Intent(context, SettingsActivity::class.java))
        val rows = mapOf(
            R.id.lPremium to SubscribeActivity::class.java, R.id.lLockApp to LockPreferenceActivity::class.java,
            R.id.lClearNotif to ClearNotifIgnoreActivity::class.java, R.id.lPrivacy to PrivacyActivity::class.java,
            R.id.lNotification to PopupPreferenceActivity::class.java)
        // mapOf keeps insertion order. nextStartedActivity removes the intent it returns, so each
        // assertion sees only the start caused by its own click.
        rows.forEach { (row, screen) ->
            settings.click(row)
            assertEquals(screen.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }

        // From here, a start whose intent resolves to no activity throws. The rate taps therefore
        // show that the app chose an intent some installed handler accepts.
        shadowOf(context).checkActivities(true)
        val web = "https://play.google.com/store/apps/details?id=com.lorbedex.optimizer"
        handle(Intent(Intent.ACTION_VIEW, Uri.parse(web)), "browser")
        // With only the web link handled, Rate must open the web page. Once the market intent is
        // handled too, the next tap must prefer it.
        settings.click(R.id.lRate)
        assertEquals(web, shadowOf(settings).nextStartedActivity.dataString)
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorbedex.optimizer"))
        handle(market, "store")
        settings.click(R.id.lRate)
        assertEquals(market.dataString, shadowOf(settings).nextStartedActivity.dataString)

        // The first settings screen was started before this, so a new instance is needed to see
        // the premium state hide the premium row and the ad.
        repository.timeVideoPremium = System.currentTimeMillis()
        val premium = start(SettingsActivity::class.java, Intent(context, SettingsActivity::class.java))
        assertEquals(View.GONE, premium.findViewById<View>(R.id.lPremium).visibility)
        assertEquals(View.GONE, premium.findViewById<View>(R.id.rAd).visibility)
    }

    @Test
    fun privacyShowsThePolicyBundledWithTheApp() {
        val privacy = start(PrivacyActivity::class.java, Intent(context, PrivacyActivity::class.java))
        assertEquals("file:///android_asset/privacy.htm", shadowOf(privacy.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        assertTrue(context.assets.open("privacy.htm").bufferedReader().readText().contains("Privacy policy"))
    }

    @Test
    fun theReminderSwitchSchedulesOrCancelsTheAlarmAndTheUninstallSwitchIsStored() {
        val screen = start(PopupPreferenceActivity::class.java, Intent(context, PopupPreferenceActivity::class.java))
        val preferences = screen.supportFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat
        val reminders = preferences.findPreference<SwitchPreferenceCompat>("is_popup_enabled")!!
        // The switch starts on, so the first click turns it off and the second turns it back on.
        assertTrue(reminders.isChecked)

        reminders.performClick()
        assertFalse(repository.isPopEnabled)
        assertNull(reminderAlarm())
        reminders.performClick()
        assertTrue(repository.isPopEnabled)
        // Turning reminders on must set an alarm repeating every hour and enable the boot
        // receiver, so the schedule can come back after a restart.
        assertEquals(AlarmManager.INTERVAL_HOUR, reminderAlarm()!!.interval)
        assertTrue(bootReceiverEnabled())

        // One click is expected to switch this preference off, so it starts on.
        preferences.findPreference<SwitchPreferenceCompat>("is_uninstall_dialog_enabled")!!.performClick()
        assertFalse(repository.isUninstallDgEnabled)
    }

    @Test
    fun theEightOClockReminderOpensBoostThroughTheBlankScreen() {
        // Just creating and resuming the main screen is expected to schedule the hourly reminder.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(AlarmManager.INTERVAL_HOUR, reminderAlarm()!!.interval)
        assertTrue(bootReceiverEnabled())

        setHour(8)
        // Delivers the alarm's own saved intent as a broadcast; idling the main looper lets the
        // receiver run before the checks.
        context.sendBroadcast(shadowOf(reminderAlarm()!!.operation).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()
        // Reminders are posted under id 4. The RemoteViews content is inflated into a real layout
        // so its title text can be read.
        val notification = shadowOf(notificationManager).getNotification(4)
        val content = notification.contentView.apply(context, FrameLayout(context))
        assertEquals("Phone is slow", content.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(1, repository.getAmountNotification(context, "Boost"))

        val tap = shadowOf(notification.contentIntent).savedIntent
        // Tapping the notification goes through BlankActivity, which must finish at once and start
        // MainActivity. MainActivity then has to go on to the speed-up screen.
        val blank = Robolectric.buildActivity(BlankActivity::class.java, tap).setup().get()
        assertTrue(blank.isFinishing)
        val main = start(MainActivity::class.java, nextStarted(blank, MainActivity::class.java))
        nextStarted(main, SpeedUpActivity::class.java)
    }

    @Test
    fun eachReminderHourPostsItsToolAndCountsIt() {
        // Five reminder hours, with 8 and 20 both offering Boost. Each post reuses id 4, so
        // getNotification(4) shows the latest one.
        val titles = mapOf(8 to "Phone is slow", 11 to "Junk found", 14 to "CPU is hot", 17 to "Battery is draining", 20 to "Phone is slow")
        for ((hour, title) in titles) {
            setHour(hour)
            AlarmReceiver().onReceive(context, Intent(context, AlarmReceiver::class.java))
            val content = shadowOf(notificationManager).getNotification(4).contentView.apply(context, FrameLayout(context))
            assertEquals(title, content.findViewById<TextView>(R.id.tvTitle).text.toString())
        }
        // Per-tool counts after the loop: Boost was posted at 8 and at 20, giving 2, and each
        // other tool was posted once.
        assertEquals(listOf(2, 1, 1, 1), listOf("Boost", "Clean", "Cooler", "Battery").map { repository.getAmountNotification(context, it) })

        // Clearing first means a null below proves that nothing was posted at 9, which is not a
        // reminder hour.
        notificationManager.cancelAll()
        setHour(9)
        AlarmReceiver().onReceive(context, Intent(context, AlarmReceiver::class.java))
        assertNull(shadowOf(notificationManager).getNotification(4))
    }

    @Test
    fun aBootReschedulesTheRemindersOnlyWhenTheyAreOn() {
        // The same boot broadcast must leave no alarm while reminders are off, and reschedule the
        // hourly one once they are on.
        repository.isPopEnabled = false
        BootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(reminderAlarm())
        repository.isPopEnabled = true
        BootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(AlarmManager.INTERVAL_HOUR, reminderAlarm()!!.interval)
    }

    @Test
    fun theRateDialogOpensTheStore() {
        // With one scan recorded, starting the main screen is expected to show the rate dialog.
        // The cast below fails if the dialog is absent.
        repository.amountScan = 1
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = main.supportFragmentManager.findFragmentByTag(RateDialog.TAG) as DialogFragment
        dialog.requireView().findViewById<View>(R.id.bRate).performClick()
        assertEquals("market://details?id=com.lorbedex.optimizer", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun backAsksToExitAndExitShowsTheGoodbyeScreenThatClosesItself() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The dialog fragment is committed asynchronously, so the looper must run before it can be
        // found by its tag.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = main.supportFragmentManager.findFragmentByTag(ExitAppDialog.TAG) as DialogFragment
        dialog.requireView().findViewById<View>(R.id.bExit).performClick()

        // Tapping Exit must start ExitActivity and finish the main screen.
        val exit = start(ExitActivity::class.java, nextStarted(main, ExitActivity::class.java))
        assertTrue(main.isFinishing)
        // Advances the main looper's clock by two seconds, running anything ExitActivity posted
        // within that time. The assertion then requires it to have finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(exit.isFinishing)
    }
}
