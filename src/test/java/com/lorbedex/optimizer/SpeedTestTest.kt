/*
 * Robolectric tests of the speed-test tab against a local SpeedTestServer, which is started on a
 * free port before each test and closed after it. pointAt writes a server address into the
 * repository setting that these tests expect the tab to use. The tests cover a full run that ends
 * on the result screen, an address where nothing listens, and leaving the tab mid-run. Because the
 * measurement does real network work off the main thread, the tests poll with waitUntil and real
 * sleeps rather than only idling the looper.
 */
package com.lorbedex.optimizer

import android.os.Looper
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.lorbedex.optimizer.TestApps.context
import com.lorbedex.optimizer.TestApps.repository
import com.lorbedex.optimizer.TestApps.mainOnTab
import com.lorbedex.optimizer.TestApps.nextStarted
import com.lorbedex.optimizer.TestApps.start
import com.lorbedex.optimizer.TestApps.text
import com.lorbedex.optimizer.TestApps.waitUntil
import com.lorbedex.optimizer.model.NetworkSpeed
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.screen.speed.SpeedTestFragment

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.net.ServerSocket

import speedtest.SpeedTestServer

@RunWith(RobolectricTestRunner::class)
class SpeedTestTest {

    private lateinit var server: SpeedTestServer

    @Before
    fun setUp() {
        // Port 0 lets the system pick any free port, so parallel runs do not clash.
        server = SpeedTestServer.start(0)
    }

    @After
    fun tearDown() {
        server.close()
    }

    private fun pointAt(address: String) {
        repository.speedTestServer = address
    }

    @Test
    fun aRunMeasuresPingDownloadAndUploadAgainstTheServer() {
        pointAt(server.address)
        val (main, fragment) = mainOnTab(4, SpeedTestFragment::class.java)
        fragment.requireView().findViewById<View>(R.id.bStart).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The start button is hidden while a run is in progress.
        assertEquals(View.INVISIBLE, fragment.requireView().findViewById<View>(R.id.bStart).visibility)

        // A full ping, download and upload run takes real time, hence the 40-second limit.
        val complete = nextStarted(main, CompleteActivity::class.java, timeoutMs = 40_000)
        val speed = complete.getSerializableExtra("network_speed") as NetworkSpeed
        assertEquals(CompleteActivity.SPEED, complete.getIntExtra("type", 0))
        assertTrue(speed.downloadSpeed > 0 && speed.uploadSpeed > 0)
        val result = start(CompleteActivity::class.java, complete)
        // The status line must read the download value followed by its unit, as shown in those two
        // views.
        assertEquals("${result.text(R.id.tvDownload)} ${result.text(R.id.tMeasureDownload)}", result.text(R.id.tStatus))
        waitUntil { fragment.requireView().findViewById<View>(R.id.bStart).visibility == View.VISIBLE }
    }

    @Test
    fun aServerThatDoesNotListenShowsTheErrorAndReturnsToIdle() {
        // Binds a free port and closes it at once, so connections to it are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        pointAt("127.0.0.1:$closedPort")
        val (_, fragment) = mainOnTab(4, SpeedTestFragment::class.java)
        fragment.requireView().findViewById<View>(R.id.bStart).performClick()

        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Something went wrong, try again", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.bStart).visibility)
    }

    @Test
    fun leavingTheTabStopsTheRun() {
        pointAt(server.address)
        val (main, fragment) = mainOnTab(4, SpeedTestFragment::class.java)
        fragment.requireView().findViewById<View>(R.id.bStart).performClick()
        // The speed panel showing means the measurement has begun; the sleep lets it get well
        // under way.
        waitUntil { fragment.requireView().findViewById<View>(R.id.llSpeed).let { it.visibility == View.VISIBLE } }
        Thread.sleep(1000)

        // Tab 5 moves the pager off the speed-test tab; the start button must reappear at once.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 5
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.bStart).visibility)
        // Sixteen real seconds of idling give a run that was not stopped time to finish and start
        // the result screen or show a toast.
        val end = System.currentTimeMillis() + 16_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(200)
        }
        // Drains every start the main screen recorded; none may be the result screen.
        while (true) {
            val started = shadowOf(main).nextStartedActivity ?: break
            assertTrue(started.component?.className != CompleteActivity::class.java.name)
        }
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
