package com.lorbedex.optimizer

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView

import java.time.Duration

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.lorbedex.optimizer.screen.main.MainActivity

import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the tests: installing apps, waiting for the app's background work, following screens. */
object TestApps {

    /**
     * A getter, since each test gets a new application.
     */
    val context get() = RuntimeEnvironment.getApplication()

    /**
     * The test application is a Delegate, which holds the repository.
     */
    val repository get() = (context as Delegate).dataRepository

    /** Installs an app with a launcher activity, as the package manager would list it. */
    fun install(packageName: String, label: String, system: Boolean = false, home: Boolean = false) {
        val app = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
            // Without FLAG_SYSTEM, the app counts as user-installed.
            flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = app })
        // The launcher activity is always named "<package>.Main".
        val component = ComponentName(packageName, "$packageName.Main")
        pm.addActivityIfNotPresent(component)
        // The launcher filter makes the app show up among launchable apps; home also lists it as a
        // home screen.
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            if (home) addCategory(Intent.CATEGORY_HOME)
        })
    }

    /**
     * Runs the main looper, its clock keeping pace with the real one, while the app's background
     * threads work, until the condition holds.
     */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // The deadline uses nanoTime, which the time zone changes made by the tests do not touch.
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (!condition()) {
            // Fails the test once the deadline has passed.
            assertTrue("timed out", System.nanoTime() < end)
            // Moves the looper clock 20 ms and sleeps 20 ms of real time, so delayed posts and
            // background threads keep pace with each other.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Waits until the app starts an activity of the given type and returns its intent; others started meanwhile are passed over. */
    fun nextStarted(activity: Activity, type: Class<out Activity>, timeoutMs: Long = 10_000): Intent {
        var next: Intent? = null
        waitUntil(timeoutMs) {
            next = shadowOf(activity).nextStartedActivity
            // Intents of other types are taken off the queue and dropped, so a later call cannot
            // see them.
            while (next != null && next!!.component?.className != type.name) next = shadowOf(activity).nextStartedActivity
            next != null
        }
        // Not null, because waitUntil returns only once the condition holds.
        return next!!
    }

    /** The intent of a service of the given type that the activity started, if any; others are passed over. */
    fun startedService(activity: Activity, type: Class<*>): Intent? =
        generateSequence { shadowOf(activity).nextStartedService }.firstOrNull { it.component?.className == type.name }

    /** Runs MainActivity as the launcher leaves it, on the given tab, and returns it with that tab's fragment. */
    fun <F : Fragment> mainOnTab(tab: Int, fragment: Class<F>): Pair<MainActivity, F> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tab is set after setup, and the idle then lets the pager create its fragment.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = tab
        shadowOf(Looper.getMainLooper()).idle()
        // first() throws if the pager never created a fragment of that type.
        return main to main.supportFragmentManager.fragments.filterIsInstance(fragment).first()
    }

    /** The text shown in the activity's view with that id. */
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Starts the activity an intent names, as the system would. */
    fun <T : Activity> start(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()
}
