/*
 * Robolectric tests for app locking: the App lock tab (pager index 6) and its toggles, the block
 * flow through pattern creation, usage access and the locker service, drawing and resetting a
 * pattern, the locker service reacting to fake foreground events, the lock screen itself, and the
 * lock settings. Helpers fake what the system would supply: touch gestures on PatternLockView, the
 * usage-access app-op and its settings screen, foreground events in UsageStatsManager, and a poll
 * of started activities for LockActivity. Two packages, alpha and beta, are installed before each
 * test.
 */
package com.lorbedex.optimizer

import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView

import com.andrognito.patternlockview.PatternLockView
import com.lorbedex.optimizer.TestApps.context
import com.lorbedex.optimizer.TestApps.repository
import com.lorbedex.optimizer.TestApps.install
import com.lorbedex.optimizer.TestApps.mainOnTab
import com.lorbedex.optimizer.TestApps.start
import com.lorbedex.optimizer.TestApps.text
import com.lorbedex.optimizer.TestApps.waitUntil
import com.lorbedex.optimizer.screen.lock.LockActivity
import com.lorbedex.optimizer.screen.lock.LockAppActivity
import com.lorbedex.optimizer.screen.lock.LockCreateActivity
import com.lorbedex.optimizer.screen.lock.LockDialog
import com.lorbedex.optimizer.screen.lock.LockFragment
import com.lorbedex.optimizer.screen.lock.LockPreferenceActivity
import com.lorbedex.optimizer.screen.lock.LockWarningDialog
import com.lorbedex.optimizer.service.app_locker.AppLockerService

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLockTest {

    private val alpha = "com.example.alpha"
    private val beta = "com.example.beta"

    @Before
    fun setUp() {
        // Installed before every test so the tab's list and the locker have these two apps to work
        // with.
        install(alpha, "Alpha")
        install(beta, "Beta")
    }

    /**
     * Advances the paused main looper by ms, running each posted task that falls due in that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Draws the dots (numbered 0 to 8, row by row) with one finger, as a user would. */
    private fun draw(view: PatternLockView, vararg dots: Int) {
        // The centre of the dot's cell in a 3 by 3 grid; for dot 5, column 5 % 3 = 2 and row 5 / 3
        // = 1, so x = 2.5 × width / 3 and y = 1.5 × height / 3.
        fun point(dot: Int) = floatArrayOf((dot % 3 + 0.5f) * view.width / 3, (dot / 3 + 0.5f) * view.height / 3)
        // All events share one down time, and each later event is 50 ms after the one before, so
        // the view sees one continuous gesture.
        val time = SystemClock.uptimeMillis()
        dots.forEachIndexed { i, dot ->
            val (x, y) = point(dot).let { it[0] to it[1] }
            // The first dot presses the finger down, and each further dot is reached by a move.
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, action, x, y, 0))
        }
        // The UP lands on the last dot 50 ms after the final move, which ends the gesture.
        val (x, y) = point(dots.last()).let { it[0] to it[1] }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + dots.size * 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Sets the usage-stats app-op for this app, and registers a settings activity for
     * ACTION_USAGE_ACCESS_SETTINGS so that an intent for that action resolves.
     */
    private fun setUsageAccess(allowed: Boolean) {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName,
            if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED)
        val settings = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "UsageAccess" } }
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings)
    }

    private fun foreground(packageName: String) {
        val usage = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // A MOVE_TO_FOREGROUND event stamped now, as if the package had just come to the front.
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND)
    }

    /** The package of the next LockActivity the app opens within the time, or null. */
    private fun nextLock(timeoutMs: Long): String? {
        var locked: String? = null
        // waitUntil throws AssertionError on timeout; catching it turns a timeout into a null
        // result instead of a failed test.
        try {
            waitUntil(timeoutMs) {
                // Drains every start recorded so far and keeps the package extra of the first
                // LockActivity among them; the other starts are thrown away.
                generateSequence { shadowOf(context).nextStartedActivity }
                    .firstOrNull { it.component?.className == LockActivity::class.java.name }
                    ?.let { locked = it.getStringExtra("package") }
                locked != null
            }
        } catch (e: AssertionError) {
        }
        return locked
    }

    private fun drainStarted() {
        // Pops recorded starts until none remain, so a later nextLock sees only new ones.
        while (shadowOf(context).nextStartedActivity != null) continue
    }

    @Test
    fun lockTabLocksEveryAppAtFirstAndStoresEachToggle() {
        // Opening tab 6 for the first time also shows LockDialog.
        val (main, fragment) = mainOnTab(6, LockFragment::class.java)
        assertNotNull(main.supportFragmentManager.findFragmentByTag(LockDialog.TAG))
        val view = fragment.requireView()
        // The card appears once the list has loaded; by then every installed app has been put in
        // the locked set.
        waitUntil { view.findViewById<View>(R.id.cardContent).visibility == View.VISIBLE }
        assertEquals(setOf(alpha, beta), repository.appsLocked)

        val list = view.findViewById<RecyclerView>(R.id.recycler)
        // The RecyclerView is measured and laid out by hand at 320 by 400 so it binds its first
        // rows; without that pass getChildAt(0) has no row to return.
        list.measure(0, 0); list.layout(0, 0, 320, 400)
        val first = list.getChildAt(0)
        assertEquals("Alpha", first.findViewById<TextView>(R.id.tName).text.toString())
        // Unchecking Alpha removes it from the stored set and broadcasts PREF_CHANGE.
        first.findViewById<View>(R.id.checkSelect).performClick()
        assertEquals(setOf(beta), repository.appsLocked)
        assertEquals("PREF_CHANGE", shadowOf(context).broadcastIntents.last().action)

        // With every app locked, the first checkAll click unlocks all of them; the broadcasts are
        // cleared so the last check proves that the second click broadcast too.
        view.findViewById<View>(R.id.checkAll).performClick()
        assertEquals(emptySet<String>(), repository.appsLocked)
        shadowOf(context).clearBroadcastIntents()
        view.findViewById<View>(R.id.checkAll).performClick()
        assertEquals(setOf(alpha, beta), repository.appsLocked)
        assertEquals("PREF_CHANGE", shadowOf(context).broadcastIntents.last().action)
    }

    @Test
    fun blockCreatesAPatternThenAsksForUsageAccessThenStartsTheLocker() {
        val (main, fragment) = mainOnTab(6, LockFragment::class.java)
        val block = fragment.requireView().findViewById<View>(R.id.bBlock)
        // With no pattern stored, Block turns the lock flag on and first opens LockCreateActivity
        // in CREATE mode for a result.
        block.performClick()
        assertTrue(repository.isAppsLockEnabled)
        val create = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(LockCreateActivity::class.java.name, create.component!!.className)
        assertEquals(LockCreateActivity.CREATE, create.getIntExtra("type", 0))

        // Once a pattern exists but usage access is denied, Block shows LockWarningDialog instead,
        // and its Enable button opens the usage-access settings.
        repository.patternLock = "0124"
        setUsageAccess(false)
        block.performClick()
        // Idling lets the pending dialog transaction run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val warning = main.supportFragmentManager.findFragmentByTag(LockWarningDialog.TAG) as DialogFragment
        warning.requireView().findViewById<View>(R.id.bEnable).performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).nextStartedActivityForResult.intent.action)

        // With both a pattern and usage access, Block starts AppLockerService.
        setUsageAccess(true)
        block.performClick()
        assertNotNull(TestApps.startedService(main, AppLockerService::class.java))
    }

    @Test
    fun aPatternIsDrawnTwiceAndStored() {
        val intent = Intent(context, LockCreateActivity::class.java).putExtra("type", LockCreateActivity.CREATE)
        val controller = Robolectric.buildActivity(LockCreateActivity::class.java, intent).setup()
        val create = controller.get()
        val pattern = create.findViewById<PatternLockView>(R.id.patternV)

        // A three-dot pattern leaves the label on Create; four dots move it to Confirm, and a
        // matching second draw stores "0124", finishes and returns RESULT_OK.
        draw(pattern, 0, 1, 2)
        // Each idle(400) gives the screen time to act on the drawn pattern before its text is
        // read.
        idle(400)
        assertEquals("Create a pattern", create.text(R.id.tLabel))
        draw(pattern, 0, 1, 2, 4)
        idle(400)
        assertEquals("Confirm the pattern", create.text(R.id.tLabel))
        draw(pattern, 0, 1, 2, 4)
        idle(400)

        assertEquals("0124", repository.patternLock)
        assertTrue(create.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
    }

    @Test
    fun aSecondMismatchStartsOverAndAResetClosesWithoutAResult() {
        // RESET mode runs the same draw-and-confirm steps but ends with RESULT_CANCELED, even
        // though the new pattern is stored.
        val intent = Intent(context, LockCreateActivity::class.java).putExtra("type", LockCreateActivity.RESET)
        val create = Robolectric.buildActivity(LockCreateActivity::class.java, intent).setup().get()
        val pattern = create.findViewById<PatternLockView>(R.id.patternV)
        // 0124 and then 0125 do not match; drawing 0125 again after the mismatch message starts
        // over at Create instead of confirming.
        draw(pattern, 0, 1, 2, 4); idle(400)
        draw(pattern, 0, 1, 2, 5); idle(400)
        assertEquals("The patterns do not match", create.text(R.id.tDescription))
        draw(pattern, 0, 1, 2, 5); idle(400)
        assertEquals("Create a pattern", create.text(R.id.tLabel))

        draw(pattern, 3, 4, 5, 8); idle(400)
        draw(pattern, 3, 4, 5, 8); idle(400)
        assertEquals("3458", repository.patternLock)
        assertTrue(create.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(create).resultCode)
    }

    private fun startLocker(): AppLockerService {
        // Only alpha is locked; the service is created and started directly and must have posted a
        // foreground notification.
        repository.patternLock = "0124"
        repository.appsLocked = mutableSetOf(alpha)
        val service = Robolectric.buildService(AppLockerService::class.java).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        return service
    }

    @Test
    fun theLockerLocksTheAppInFrontUntilItIsUnlocked() {
        startLocker()
        foreground(alpha)
        // nextLock waits up to 5000 ms for the locker to react to the foreground event.
        assertEquals(alpha, nextLock(5000))

        // UNLOCK_ACTION naming alpha marks it unlocked; the starts recorded so far are dropped so
        // that only a new lock would show.
        context.sendBroadcast(Intent(AppLockerService.UNLOCK_ACTION).putExtra(AppLockerService.LOCK_SERVICE_LASTAPP, alpha))
        idle(10); drainStarted()
        assertEquals(null, nextLock(2500))
        // Staying in Alpha past the ten seconds the locker looks back, then opening another of its
        // screens, keeps it unlocked.
        Thread.sleep(9000)
        foreground(alpha)
        assertEquals(null, nextLock(2500))

        // Locking beta as well is announced with CHANGE_PREF; after that, bringing beta and then
        // alpha to the front locks each in turn, so switching away from alpha ended its unlock.
        repository.appsLocked = mutableSetOf(alpha, beta)
        context.sendBroadcast(Intent(AppLockerService.CHANGE_PREF))
        foreground(beta)
        assertEquals(beta, nextLock(5000))
        foreground(alpha)
        assertEquals(alpha, nextLock(5000))
    }

    @Test
    fun anUnlockedAppStaysOpenWhenLockAfterCloseIsOffAndNothingLocksOnceTheScreenIsOff() {
        // With lock-after-close off, alpha stays unlocked after a switch to beta and back.
        repository.lockAfterCloseApp = false
        startLocker()
        foreground(alpha)
        assertEquals(alpha, nextLock(5000))
        context.sendBroadcast(Intent(AppLockerService.UNLOCK_ACTION).putExtra(AppLockerService.LOCK_SERVICE_LASTAPP, alpha))
        foreground(beta)
        idle(1500)
        foreground(alpha)
        idle(10); drainStarted()
        assertEquals(null, nextLock(2500))

        // After ACTION_SCREEN_OFF, beta coming to the front starts no lock, even with
        // lock-after-close back on and beta added to the set without a CHANGE_PREF broadcast.
        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle(4000)
        repository.lockAfterCloseApp = true
        foreground(beta)
        repository.appsLocked = mutableSetOf(alpha, beta)
        drainStarted()
        assertEquals(null, nextLock(2500))
    }

    @Test
    fun theLockScreenOpensOnTheRightPatternOnly() {
        repository.patternLock = "0124"
        // makeIntent carries alpha, and the screen labels itself with that app's name.
        val lock = start(LockActivity::class.java, LockActivity.makeIntent(context, alpha))
        assertEquals("Alpha", lock.text(R.id.tLabel))
        val pattern = lock.findViewById<PatternLockView>(R.id.patternV)

        // A wrong pattern sets WRONG mode and disables input at once; input comes back after 400
        // ms of idling.
        draw(pattern, 0, 1, 2, 5)
        assertEquals(PatternLockView.PatternViewMode.WRONG, pattern.viewMode)
        assertTrue(!pattern.isInputEnabled)
        idle(400)
        assertTrue(pattern.isInputEnabled)

        // The right pattern broadcasts UNLOCK_ACTION with the package straight away; finishing is
        // only checked after a further idle(500).
        draw(pattern, 0, 1, 2, 4)
        val unlock = shadowOf(context).broadcastIntents.last()
        assertEquals(AppLockerService.UNLOCK_ACTION, unlock.action)
        assertEquals(alpha, unlock.getStringExtra(AppLockerService.LOCK_SERVICE_LASTAPP))
        idle(500)
        assertTrue(lock.isFinishing)

        val again = start(LockActivity::class.java, LockActivity.makeIntent(context, alpha))
        // Back on the lock screen starts the home screen instead of returning to the locked app,
        // then finishes.
        again.onBackPressed()
        assertTrue(shadowOf(again).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(again.isFinishing)
    }

    @Test
    fun lockSettingsChangeLockAfterCloseAndResetThePattern() {
        val settings = start(LockPreferenceActivity::class.java, Intent(context, LockPreferenceActivity::class.java))
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat
        val afterClose = fragment.findPreference<ListPreference>("lock_after_close")!!
        // Mirrors a user choice, where the value is set only if the change listener accepts it;
        // choosing "2" turns lockAfterCloseApp off and broadcasts CHANGE_PREF.
        if (afterClose.callChangeListener("2")) afterClose.value = "2"
        assertEquals(false, repository.lockAfterCloseApp)
        assertEquals(AppLockerService.CHANGE_PREF, shadowOf(context).broadcastIntents.last().action)

        // The reset entry opens LockCreateActivity in RESET mode.
        fragment.findPreference<androidx.preference.Preference>("pref_reset_pass")!!.performClick()
        assertEquals(LockCreateActivity.RESET, shadowOf(settings).nextStartedActivity.getIntExtra("type", 0))
    }

    @Test
    fun lockAppScreenRunsTheBlockFlowAndClosesOnceTheLockIsSet() {
        // LockAppActivity hosts LockFragment, so Block with no pattern stored opens
        // LockCreateActivity just as it does on the tab.
        val controller = Robolectric.buildActivity(LockAppActivity::class.java).setup()
        val screen = controller.get()
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.container) as LockFragment
        fragment.requireView().findViewById<View>(R.id.bBlock).performClick()
        val create = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(LockCreateActivity::class.java.name, create.component!!.className)

        repository.patternLock = "0124"
        // A stored pattern plus RESULT_OK, followed by a pause and resume, lets the fragment
        // finish the block flow: the lock is on, the service is started and the screen closes.
        shadowOf(screen).receiveResult(create, Activity.RESULT_OK, null)
        controller.pause().resume()
        assertTrue(repository.isAppsLockEnabled)
        assertNotNull(TestApps.startedService(screen, AppLockerService::class.java))
        assertTrue(screen.isFinishing)
    }
}
