/*
 * Robolectric tests for the antivirus flow: the status card on the Antivirus tab (pager index 5),
 * the scan screen and where it leads, the clean screen that empties the clipboard and asks for an
 * app lock, and the scan offer on the second launch. Each test sets state through the shared
 * repository, the system clipboard and fake installed apps from TestApps before a screen opens.
 * nextStarted then checks which activity the screen under test launched.
 */
package com.lorbedex.optimizer

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.lorbedex.optimizer.TestApps.context
import com.lorbedex.optimizer.TestApps.repository
import com.lorbedex.optimizer.TestApps.install
import com.lorbedex.optimizer.TestApps.mainOnTab
import com.lorbedex.optimizer.TestApps.nextStarted
import com.lorbedex.optimizer.TestApps.start
import com.lorbedex.optimizer.TestApps.text
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.screen.lock.LockAppActivity
import com.lorbedex.optimizer.screen.main.MainActivity
import com.lorbedex.optimizer.screen.safety.AntivirusDialog
import com.lorbedex.optimizer.screen.safety.SafetyActivity
import com.lorbedex.optimizer.screen.safety.SafetyCleanActivity
import com.lorbedex.optimizer.screen.safety.SafetyFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AntivirusTest {

    /**
     * A getter rather than a stored value, so each use fetches the clipboard service again from
     * the current context.
     */
    private val clipboard get() = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    /**
     * One day in milliseconds, 86 400 000, used to backdate the last scan.
     */
    private val day = TimeUnit.DAYS.toMillis(1)

    /**
     * Opens the main screen on tab 5 and reads the big status text, its colour and the second
     * status line, so one call captures the whole status card.
     */
    private fun status(): Triple<String, Int, String> {
        val (_, fragment) = mainOnTab(5, SafetyFragment::class.java)
        val big = fragment.requireView().findViewById<TextView>(R.id.tStatusBig)
        return Triple(big.text.toString(), big.currentTextColor, fragment.requireView().findViewById<TextView>(R.id.tvStatus2).text.toString())
    }

    private fun color(id: Int) = ContextCompat.getColor(context, id)

    @Test
    fun statusIsRiskWithoutAScanOrWithClipboardTextSafeForADayThenWarning() {
        // With no scan stored and an empty clipboard, the card shows RISK in red.
        assertEquals(Triple("RISK", color(R.color.red), "Not scanned yet"), status())

        // A scan stamped 60 000 ms ago gives SAFE with a relative time; backdated two days, the
        // same card turns WARNING, so the switch lies somewhere between one minute and two days.
        repository.timeLastSafetyScan = System.currentTimeMillis() - 60_000
        assertEquals(Triple("SAFE", color(R.color.green), "1 minute ago"), status())

        repository.timeLastSafetyScan = System.currentTimeMillis() - 2 * day
        assertEquals(Triple("WARNING", color(R.color.yellow), "2 days ago"), status())

        // Text in the clipboard turns the WARNING card into RISK, whatever the scan time.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "card 1234"))
        assertEquals("RISK", status().first)
    }

    @Test
    fun scanFromTheTabOpensTheResultWhenSafeElseTheScan() {
        // A scan stamped now makes the tab show as scanned, so Scan opens CompleteActivity with
        // the ANTIVIRUS type instead of starting a new scan.
        repository.timeLastSafetyScan = System.currentTimeMillis()
        val (main, safe) = mainOnTab(5, SafetyFragment::class.java)
        safe.requireView().findViewById<View>(R.id.bScan).performClick()
        assertEquals(CompleteActivity.ANTIVIRUS, nextStarted(main, CompleteActivity::class.java).getIntExtra("type", 0))

        // A stamp of 0 gives the not-scanned state again, and Scan then starts SafetyActivity.
        repository.timeLastSafetyScan = 0
        val (again, risk) = mainOnTab(5, SafetyFragment::class.java)
        risk.requireView().findViewById<View>(R.id.bScan).performClick()
        nextStarted(again, SafetyActivity::class.java)
    }

    @Test
    fun scanCountsClipboardTextAndMissingAppLockAsProblems() {
        (1..30).forEach { install("com.example.app$it", "App $it") }
        // Thirty fake apps are installed first; the clean screen later receives that number as
        // count_app.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "card 1234"))
        val scan = start(SafetyActivity::class.java, Intent(context, SafetyActivity::class.java))

        // The scan takes a while to finish, so the wait for the clean screen is raised to 40 000
        // ms.
        val clean = nextStarted(scan, SafetyCleanActivity::class.java, timeoutMs = 40_000)
        assertEquals("100", scan.text(R.id.tValue))
        // The two problems are the clipboard text and the app lock that was never set up.
        assertEquals("2 problems", scan.text(R.id.tStatus))
        assertEquals(30, clean.getIntExtra("count_app", 0))
        // Finishing the scan stamps timeLastSafetyScan with the current time.
        assertTrue(System.currentTimeMillis() - repository.timeLastSafetyScan < 60_000)
    }

    @Test
    fun scanWithoutProblemsEndsOnTheResult() {
        // A stored pattern, app lock turned on and an empty clipboard leave nothing to report, so
        // the scan goes straight to CompleteActivity instead of the clean screen.
        repository.patternLock = "0124"
        repository.isAppsLockEnabled = true
        (1..30).forEach { install("com.example.app$it", "App $it") }
        val scan = start(SafetyActivity::class.java, Intent(context, SafetyActivity::class.java))

        val complete = nextStarted(scan, CompleteActivity::class.java, timeoutMs = 40_000)
        assertEquals("0 problems", scan.text(R.id.tStatus))
        assertEquals("No threats found", complete.getStringExtra("status"))
    }

    @Test
    fun cleanScreenClearsTheClipboardAndSetsUpTheLock() {
        clipboard.setPrimaryClip(ClipData.newPlainText("", "card 1234"))
        // count_app 3 is shown as "3 apps scanned", and the clipboard text is echoed on the card.
        val clean = start(SafetyCleanActivity::class.java, Intent(context, SafetyCleanActivity::class.java).putExtra("count_app", 3))
        assertEquals("card 1234", clean.text(R.id.tClipboard))
        assertEquals("3 apps scanned", clean.text(R.id.tvDescVirus))

        // Cleaning sets the clip to empty text rather than removing it, which is why item 0 can
        // still be read, and hides the clipboard card.
        clean.findViewById<View>(R.id.tCleanClipboard).performClick()
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(View.GONE, clean.findViewById<View>(R.id.consClipboard).visibility)

        // The looper is advanced 200 ms so any start posted by the click has run before
        // LockAppActivity is looked for.
        clean.findViewById<View>(R.id.bLaunch).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
        val lock = shadowOf(clean).nextStartedActivityForResult
        assertEquals(LockAppActivity::class.java.name, lock.intent.component!!.className)
        // Feeding RESULT_OK back, as if the lock had been set, moves the clean screen on to
        // CompleteActivity.
        shadowOf(clean).receiveResult(lock.intent, Activity.RESULT_OK, null)
        assertEquals(CompleteActivity.ANTIVIRUS, nextStarted(clean, CompleteActivity::class.java).getIntExtra("type", 0))
    }

    @Test
    fun theSecondLaunchOffersAScanThatOpensOnTheAntivirusTab() {
        // launchApp runs a whole cold start each time; state kept between the two launches in one
        // test makes only the second show AntivirusDialog.
        val first = AppLauncher.launchApp().get() as MainActivity
        assertNull(first.supportFragmentManager.findFragmentByTag(AntivirusDialog.TAG))

        val second = AppLauncher.launchApp().get() as MainActivity
        val dialog = second.supportFragmentManager.findFragmentByTag(AntivirusDialog.TAG) as DialogFragment
        // The dialog's Scan switches the pager to tab 5 and starts SafetyActivity.
        dialog.requireView().findViewById<View>(R.id.bScan).performClick()
        assertEquals(5, second.findViewById<ViewPager>(R.id.viewPager).currentItem)
        nextStarted(second, SafetyActivity::class.java)
    }
}
