package com.lorbedex.optimizer

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ProcessLifecycleOwner

import com.lorbedex.optimizer.screen.splash.SplashActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command: does the host's part and no more. It starts the app as Android does (the
 * manifest's application, then the launcher activity), lets the splash screen run to its end and
 * follows the activity it opens, then prints which activity shows with its texts and saves a
 * screenshot to target/screen.png. Run with `mvn test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class AppLauncher {

    @Test
    fun launch() {
        val activity = launchApp().get()
        println("Activity: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  $it") }
        val file = screenshot(activity, File("target/screen.png"))
        println("Screenshot: ${file.absolutePath}")
    }

    companion object {
        /**
         * Starts the launcher activity and follows each activity it opens, as the system would, until
         * one stays.
         */
        fun launchApp(): ActivityController<out Activity> {
            installContentProviders()
            var controller: ActivityController<out Activity> = Robolectric.buildActivity(SplashActivity::class.java).setup()
            // At most 20 one-second steps, so a screen that keeps restarting ends the launch
            // instead of looping forever.
            for (step in 0 until 20) {
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
                val activity = controller.get()
                // With nothing started, a finishing activity is waited on for a later start, and
                // one that stays ends the search.
                val next = shadowOf(activity).nextStartedActivity ?: if (activity.isFinishing) continue else break
                val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                // Only a finishing activity hands over; a start from one that stays is consumed
                // and the same activity is kept.
                if (!activity.isFinishing) continue
                // Pause the old activity, set up the new one, then stop and destroy the old, the
                // order Android runs a hand-over in.
                controller.pause()
                val nextController = Robolectric.buildActivity(type, next).setup()
                controller.stop().destroy()
                controller = nextController
            }
            return controller
        }

        private var process: Any? = null

        /**
         * Creates the manifest's content providers, as Android does once when the app's process
         * starts. Robolectric keeps static state between tests in one JVM, so the process-wide
         * lifecycle owner is first set back to how a new process finds it.
         */
        @Suppress("UNCHECKED_CAST")
        fun installContentProviders() {
            val context = RuntimeEnvironment.getApplication()
            // Runs once per application object; each test gets a new one, so each test sets the
            // providers up again.
            if (process === context) return
            process = context
            val owner = ProcessLifecycleOwner.get()
            // Zero counters and pause and stop marked as sent is how a new process finds the
            // owner.
            mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true).forEach { (name, value) ->
                ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
            }
            // providers is null when the manifest declares none.
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
            }
        }

        fun texts(view: View): List<String> = when {
            // A hidden view hides all its children too.
            !view.isShown -> emptyList()
            // Blank texts are left out.
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        fun screenshot(activity: Activity, file: File): File {
            val root = activity.window.decorView
            // A view that was never laid out has size 0, which createBitmap rejects; at least 1×1
            // keeps the call valid.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            // PNG is lossless, so the quality value 100 has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }
    }
}
