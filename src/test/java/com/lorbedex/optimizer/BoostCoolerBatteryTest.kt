/*
 * Robolectric tests that drive the speed-up, cooler and battery-saver tabs of MainActivity through
 * their app lists to CompleteActivity, then check the result screen's timing and which apps the
 * repository lists. Each test installs two ordinary apps, a system app and a home app, and fixes
 * memory at 4 GB total with 1 GB free. RecordingActivityManager replaces the system activity
 * manager and records every kill in a shared list, which setUp empties. Each screen is followed by
 * taking the Intent it started with nextStarted and launching that Intent with start. tearDown
 * removes the thermal zone file that some tests write.
 */
package com.lorbedex.optimizer

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorbedex.optimizer.TestApps.context
import com.lorbedex.optimizer.TestApps.repository
import com.lorbedex.optimizer.TestApps.install
import com.lorbedex.optimizer.TestApps.mainOnTab
import com.lorbedex.optimizer.TestApps.nextStarted
import com.lorbedex.optimizer.TestApps.start
import com.lorbedex.optimizer.TestApps.text
import com.lorbedex.optimizer.TestApps.waitUntil
import com.lorbedex.optimizer.model.App
import com.lorbedex.optimizer.screen.battery_saver.BatterySaverFragment
import com.lorbedex.optimizer.screen.common.AppItemActivity
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.screen.cooler.CoolerFragment
import com.lorbedex.optimizer.screen.main.MainActivity
import com.lorbedex.optimizer.screen.rate.RateDialog
import com.lorbedex.optimizer.screen.speed_up.SpeedUpActivity
import com.lorbedex.optimizer.screen.speed_up.SpeedUpFragment
import com.lorbedex.optimizer.screen.view.CircularProgressBar

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowActivityManager
import org.robolectric.shadows.ShadowSensor

import java.io.File
import java.util.concurrent.TimeUnit

/** Records every package whose background processes the app kills. */
@Implements(ActivityManager::class)
class RecordingActivityManager : ShadowActivityManager() {
    /**
     * Replaces the real call: nothing is killed, and the package is only appended, so tests can
     * compare the exact order of kills.
     */
    @Implementation
    public override fun killBackgroundProcesses(packageName: String) {
        killed += packageName
    }

    /**
     * Kept in the companion so tests can read it without reaching the shadow instance; it outlives
     * a single test, which is why setUp clears it.
     */
    companion object {
        val killed = mutableListOf<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingActivityManager::class])
class BoostCoolerBatteryTest {

    /**
     * A getter, so each use asks the context of the running test rather than one captured when the
     * test object was built.
     */
    private val activityManager get() = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    /**
     * A relative path, resolved against the working directory of the test run; the sensorless
     * cooler test writes it and expects the app to read the same file.
     */
    private val thermalFile = File("sys/class/thermal/thermal_zone0/temp")

    @Before
    fun setUp() {
        install("com.example.alpha", "Alpha")
        install("com.example.beta", "Beta")
        // The system flag keeps Phone out of the app lists unless system apps are asked for; the
        // home flag keeps Home out of every list in these tests.
        install("com.android.phone", "Phone", system = true)
        install("com.example.home", "Home", home = true)
        // 1 GB free of 4 GB means 3 GB used, or 75 percent, which the speed-up tab shows as "75"
        // and "3.0 GB/4.0 GB"; the expected figures count in steps of 1000, not 1024.
        setMemory(total = 4_000_000_000, free = 1_000_000_000)
        RecordingActivityManager.killed.clear()
    }

    @After
    fun tearDown() {
        // Deletes the whole sys tree so that a thermal file from one test cannot give the next
        // test a temperature.
        File("sys").deleteRecursively()
    }

    private fun setMemory(total: Long, free: Long) {
        // Each call installs a fresh MemoryInfo; the used share the tests expect is totalMem minus
        // availMem, divided by totalMem.
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = total; availMem = free })
    }

    /**
     * Reads a TextView inside a fragment's view; calls made on activities resolve to the imported
     * TestApps.text instead.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun boostFreesTheMemoryOfTheListedApps() {
        // Tab 0 is the speed-up tab; mainOnTab returns the activity together with the fragment it
        // shows.
        val (main, fragment) = mainOnTab(0, SpeedUpFragment::class.java)
        val tab = fragment.requireView()
        assertEquals("75", tab.text(R.id.tValue))
        assertEquals("3.0 GB/4.0 GB", tab.text(R.id.tvUsing))
        assertEquals(75, tab.findViewById<CircularProgressBar>(R.id.cpbPercent).progress)

        tab.findViewById<View>(R.id.btnBoost).performClick()
        val boost = start(SpeedUpActivity::class.java, nextStarted(main, SpeedUpActivity::class.java))
        // Free memory rises after the boost screen has started and before its completion is read,
        // so the expected 500.0 MB is 1.5 GB minus the 1.0 GB that was free at the start.
        setMemory(total = 4_000_000_000, free = 1_500_000_000)
        val complete = nextStarted(boost, CompleteActivity::class.java)

        // Two of two: only Alpha and Beta count, since the system app, the home app and this app
        // itself are not boosted.
        assertEquals("2/2", boost.text(R.id.tProgressApp))
        assertEquals("500.0 MB of memory freed", complete.getStringExtra("status"))
        assertEquals(CompleteActivity.BOOST, complete.getIntExtra("type", 0))
        // Both user apps are killed, in this order, and nothing else.
        assertEquals(listOf("com.example.alpha", "com.example.beta"), RecordingActivityManager.killed)
    }

    @Test
    fun coolerShowsTheSensorTemperatureAndCoolsTheUserApps() {
        // Registering an ambient temperature sensor makes the cooler use sensor events rather than
        // the thermal zone file.
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE)
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensorManager).addSensor(sensor)
        val (main, fragment) = mainOnTab(2, CoolerFragment::class.java)

        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(41.7f)).build())
        // The event is handled on the main looper, so that work must run before the views show the
        // value.
        shadowOf(Looper.getMainLooper()).idle()
        val tab = fragment.requireView()
        // 41.7 shows as 41, so the value is cut off, not rounded.
        assertEquals("41°", tab.text(R.id.tValue))
        assertEquals(41, tab.findViewById<CircularProgressBar>(R.id.cpbPercent).progress)

        tab.findViewById<View>(R.id.btnBoost).performClick()
        val intent = nextStarted(main, AppItemActivity::class.java)
        val apps = start(AppItemActivity::class.java, intent)
        // The list loads off the main thread; bLaunch becomes visible once it is ready.
        waitUntil { apps.findViewById<View>(R.id.bLaunch).visibility == View.VISIBLE }
        val list = apps.findViewById<RecyclerView>(R.id.recycler)
        // Robolectric does no layout pass on its own, so without this the list has no child views
        // for getChildAt.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Cool", apps.text(R.id.tLabel))

        // Every row starts checked; clicking the first row's box unchecks Alpha, so only Beta is
        // killed below.
        list.getChildAt(0).findViewById<View>(R.id.checkSelect).performClick()
        apps.findViewById<View>(R.id.bLaunch).performClick()
        val complete = nextStarted(apps, CompleteActivity::class.java)
        assertEquals("CPU cooled", complete.getStringExtra("status"))
        assertEquals(CompleteActivity.COOLER, complete.getIntExtra("type", 0))
        assertEquals(listOf("com.example.beta"), RecordingActivityManager.killed)
    }

    @Test
    fun batterySaverShowsTheLevelAndTimeLeftAndOptimizes() {
        // A sticky broadcast, so the battery tab still finds level 57 when it registers for
        // battery changes later.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57))
        val (main, fragment) = mainOnTab(3, BatterySaverFragment::class.java)
        val tab = fragment.requireView()
        assertEquals("57", tab.text(R.id.tValue))
        // The expected time equals 57 × 12 minutes, which is 684 minutes or 11 h 24 min.
        assertEquals("11h 24min", tab.text(R.id.tTime))

        tab.findViewById<View>(R.id.bOptimize).performClick()
        val apps = start(AppItemActivity::class.java, nextStarted(main, AppItemActivity::class.java))
        waitUntil { apps.findViewById<View>(R.id.bLaunch).visibility == View.VISIBLE }
        assertEquals("Optimize", apps.text(R.id.tLabel))
        assertEquals("Apps draining the battery", apps.text(R.id.tSubLabel))

        apps.findViewById<View>(R.id.bLaunch).performClick()
        val complete = nextStarted(apps, CompleteActivity::class.java)
        assertEquals("Battery time increased", complete.getStringExtra("status"))
        assertEquals(CompleteActivity.BATTERY, complete.getIntExtra("type", 0))
    }

    @Test
    fun completeScreenGoesFromLoadingToFinishToAdAndTheFirstOneAsksForARating() {
        val intent = Intent(context, CompleteActivity::class.java).putExtra("status", "1.0 GB freed").putExtra("type", CompleteActivity.BOOST)
        val complete = start(CompleteActivity::class.java, intent)
        // The result screen opens in its loading state.
        assertEquals(View.VISIBLE, complete.findViewById<View>(R.id.relativeProg).visibility)

        // After 1.5 s of main-looper time, the loading view has switched to the finish view, with
        // a title chosen by the BOOST type and the status passed in the intent.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, complete.findViewById<View>(R.id.sFinish).visibility)
        assertEquals("Phone boosted", complete.text(R.id.tTitle2))
        assertEquals("1.0 GB freed", complete.text(R.id.tStatus))

        // Back on the finish view does not close the screen; it swaps the finish view for the ad
        // view.
        complete.onBackPressed()
        assertEquals(View.GONE, complete.findViewById<View>(R.id.sFinish).visibility)
        assertEquals(View.VISIBLE, complete.findViewById<View>(R.id.slAd).visibility)

        // The first MainActivity after a result screen shows the rating dialog, and the next one
        // does not, so the prompt appears only once here.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNotNull(main.get().supportFragmentManager.findFragmentByTag(RateDialog.TAG))
        val again = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(again.get().supportFragmentManager.findFragmentByTag(RateDialog.TAG))
    }

    @Test
    fun aResultScreenClosedWhileLoadingSwitchesNoMore() {
        val intent = Intent(context, CompleteActivity::class.java).putExtra("status", "").putExtra("type", CompleteActivity.BOOST)
        // setup brings the screen to resumed, with its delayed switch already scheduled.
        val complete = Robolectric.buildActivity(CompleteActivity::class.java, intent).setup()
        // Destroying the screen before the 1.5 s delay elapses must leave sFinish hidden when the
        // delay later runs out.
        complete.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, complete.get().findViewById<View>(R.id.sFinish).visibility)
    }

    @Test
    fun onlyLaunchableUserAppsOtherThanThisOneAreListedOnceEach() {
        // Adds a second launcher activity for Alpha, so the package has two launcher entries yet
        // must still appear once.
        val second = ComponentName("com.example.alpha", "com.example.alpha.Second")
        shadowOf(context.packageManager).addActivityIfNotPresent(second)
        shadowOf(context.packageManager).addIntentFilterForActivity(second, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        var apps: List<App>? = null
        // The list arrives through a subscription that may finish off the main thread, hence the
        // wait.
        repository.getAppItems(false).subscribe { list -> apps = list }
        waitUntil { apps != null }
        // Without system apps, Phone is left out, and neither Home nor this app ever appears.
        assertEquals(listOf("Alpha", "Beta"), apps!!.map { it.name })

        apps = null
        repository.getAppItems(true).subscribe { list -> apps = list }
        waitUntil { apps != null }
        // With system apps, Phone is added; Home still stays out.
        assertEquals(listOf("Alpha", "Beta", "Phone"), apps!!.map { it.name })
    }

    @Test
    fun withoutASensorTheCoolerReadsTheThermalZoneAndSaysSoWhenItReadsNothing() {
        // No sensor is registered here, so the cooler falls back to this file, which holds
        // millidegrees: 45000 shows as 45°.
        thermalFile.parentFile!!.mkdirs()
        thermalFile.writeText("45000\n")
        val (_, fragment) = mainOnTab(2, CoolerFragment::class.java)
        assertEquals("45°", fragment.requireView().text(R.id.tValue))

        // With the file gone, a fresh tab reads nothing and says so in its description.
        File("sys").deleteRecursively()
        val (_, empty) = mainOnTab(2, CoolerFragment::class.java)
        assertEquals("No temperature sensor", empty.requireView().text(R.id.tvUsingDesc))
    }
}
