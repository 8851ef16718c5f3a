/*
 * Shows a boost run: it records used RAM (total minus free), asks ActivityManager to kill the
 * background processes of every package in the app list from AppViewModel, then counts up through
 * those apps on a timer. A single-thread scheduler fires every 100 ms and only posts
 * updateProgress to the main-thread handler, which moves the counter, percentage and progress view
 * forward. At the end it measures used RAM again, builds a freed-memory status when usage dropped,
 * and opens CompleteActivity. If the activity is paused at that moment, the launch waits until
 * onResume.
 */
package com.lorbedex.optimizer.screen.speed_up

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.screen.base.BaseActivity
import com.lorbedex.optimizer.screen.common.AppViewModel
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.utils.MemoryUtils
import com.lorbedex.optimizer.utils.YandexHelper
import kotlinx.android.synthetic.main.activity_speed_up.*
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SpeedUpActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: AppViewModel
    /**
     * Shut down in onDestroy; after that runUpdate schedules nothing.
     */
    private val executorService = Executors.newSingleThreadScheduledExecutor()
    private var schedule: ScheduledFuture<*>? = null
    /**
     * Used RAM before any processes are killed; the final step compares against it.
     */
    private var usedRamMemoryValue: Long = 0
    private var currentApp: Int = 0
    private var appCount: Int = 0
    /**
     * Set when the count finishes while the activity is paused, and cleared by onResume when it
     * performs the deferred launch.
     */
    private var isNeedLaunchNext = false
    private var isResume = false

    private val updateProgressTask = Runnable {updateProgress()}

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_up)

        cpbPercent.animationDuration = 100
        cpbPercent.progressColor = ContextCompat.getColor(this, R.color.orange)
        cpbPercent.progressWidth = resources.getDimension(R.dimen.progress_width_think).toInt()
        cpbPercent.setAngle(0,360)

        viewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(AppViewModel::class.java)

        usedRamMemoryValue =
            MemoryUtils.getTotalRamMemorySize(
                this
            ) - MemoryUtils.getFreeRamMemorySize(
                this
            )

        iBack.setOnClickListener {
            stopUpdate()
            finish()
        }

        // A null list finishes the screen. A non-null list kills the processes, then runUpdate
        // cancels any earlier schedule before starting a new one.
        viewModel.getAppItemsLiveData(false).observe(this, Observer { apps ->

            if (apps == null) {
                finish()
            } else {
                // With an empty list, the first tick clamps currentApp to 0. That equals appCount,
                // so the run completes at once.
                appCount = apps.size
                val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                for (app in apps) {
                    am.killBackgroundProcesses(app.packageName)
                }
                runUpdate()
            }
        })
    }

    private fun runUpdate() {
        stopUpdate()
        if (!executorService.isShutdown) {
            schedule =
                executorService.scheduleAtFixedRate({ handler.post(updateProgressTask) }, 100, 100, TimeUnit.MILLISECONDS)
        }
    }

    private fun stopUpdate() {
        schedule?.cancel(false)
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("SearchAppBoost Screen")
        isResume = true
        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launchNext()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    override fun onDestroy() {
        super.onDestroy()
        stopUpdate()
        executorService.shutdown()
    }

    private var status = ""

    private fun launchNext() {
        // Starting CompleteActivity is done only while resumed. Otherwise the flag defers it to
        // onResume.
        if (isResume) {
            startActivity(CompleteActivity.makeIntent(this, status, CompleteActivity.BOOST))
            finish()
        } else {
            isNeedLaunchNext = true
        }
    }

    private fun updateProgress()
    {
        // Example with appCount 5: ticks give 2, 4, then 5 after clamping, showing 40, 80, 100, so
        // completion comes after about 300 ms.
        currentApp += 2
        if (currentApp > appCount) {
            currentApp = appCount
        }

        // For appCount 0 this is 0/0, which is NaN, and toInt turns it into 0.
        val progress = (currentApp.toDouble() / appCount.toDouble() * 100).toInt()

        tValue.text = progress.toString()
        tProgressApp.text = "$currentApp/$appCount"

        cpbPercent.progress = progress
        if (currentApp == appCount) {
            stopUpdate()
            val usedRamMemoryNow =
                MemoryUtils.getTotalRamMemorySize(
                    this
                ) - MemoryUtils.getFreeRamMemorySize(
                    this
                )

            // A positive difference means less RAM is in use now. Zero or negative leaves the
            // status empty.
            val freeValue = usedRamMemoryValue - usedRamMemoryNow

            status = if (freeValue > 0) {
                MemoryUtils.humanReadableByteCount(freeValue, true) + " " + getString(R.string.complete_memory_freed)
            } else {
                ""
            }
            launchNext()
        }
    }

    /**
     * Handler() binds to the looper of the thread building the activity, the main thread, so
     * posted ticks run there.
     */
    private  val handler = Handler()
}
