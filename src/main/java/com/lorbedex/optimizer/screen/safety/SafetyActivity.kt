/*
 * Runs a simulated safety scan: a fixed-rate timer drives updateProgress on the main thread, which
 * moves a single percent counter through history, clipboard and lock stages and then a virus
 * stage. Each stage draws a random length from getNewTime, and the counter rises one step whenever
 * the accumulated time passes the next per-step threshold. The clipboard and lock stages add to a
 * problem count from the clipboard text and isLockEnabled. At 100 percent, launchNext records the
 * scan time and opens either the completion screen or the cleaning screen, depending on whether
 * any problem was found.
 */
package com.lorbedex.optimizer.screen.safety

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.base.BaseActivity
import com.lorbedex.optimizer.screen.common.AppViewModel
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.utils.SystemUtils
import com.lorbedex.optimizer.utils.YandexHelper
import kotlinx.android.synthetic.main.activity_safety.*
import java.util.Random
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SafetyActivity : BaseActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var dataRepository: DataRepository

    lateinit var clipboard: ClipboardManager
    /**
     * Read once in onCreate; a non-empty value marks the clipboard stage as a problem.
     */
    var clipBoardText = ""
    var random = Random()

    private lateinit var viewModel: AppViewModel
    private var appAmount = 0
    private var isAppCounted = false
    /**
     * Length of the current stage in time units; zero means the stage still has to pick a length.
     */
    private var allTimeToNext: Long = 0
    /**
     * Time accumulated in the current stage, raised on every tick and reset to zero when the stage
     * changes.
     */
    private var launchTimeToNext: Long = 0
    /**
     * Steps taken in the current stage; the next step is due once launchTimeToNext exceeds delta
     * times this value.
     */
    private var currentStageProgress = 0
    private var progressPercent = 0
    private var amountProblem = 0
    private var stage = 0

    private lateinit var ignorePackage: String
    private lateinit var pm: PackageManager

    private val executorService = Executors.newSingleThreadScheduledExecutor()
    private var schedule: ScheduledFuture<*>? = null
    private val updateProgressTask = Runnable { updateProgress() }
    /**
     * Created on the main thread, so the posted updates can touch views even though the executor's
     * thread does the scheduling.
     */
    private val handler = Handler()
    private var delta: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safety)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(AppViewModel::class.java)
        pm = packageManager
        ignorePackage = this.packageName
        clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip()) {
            // Only the first clip item is read, and only when it has text; otherwise clipBoardText
            // stays empty and the clipboard stage counts no problem.
            if (clipboard.primaryClip!!.getItemAt(0) != null && clipboard.primaryClip!!.getItemAt(0).text != null) {
                clipBoardText = clipboard.primaryClip!!.getItemAt(0).text.toString()
            }
        }
        iBack.setOnClickListener { onBackPressed() }
        cpbPercent.setAnimationDuration(100)
        cpbPercent.progressColor = ContextCompat.getColor(this, R.color.orange)
        cpbPercent.progressWidth = resources.getDimension(R.dimen.progress_width_think).toInt()
        cpbPercent.setAngle(0, 360)
        runUpdate()
        viewModel.getAppItemsLiveData(false).observe(this, Observer { list ->
            if (list == null) {
                finish()
            } else {
                appAmount = list.size
                isAppCounted = true
            }
        })
    }

    private fun runUpdate() {
        // Cancels any earlier schedule first, so repeated calls never leave two timers posting
        // updates.
        stopUpdate()
        // After onDestroy shuts the executor down, scheduling would be rejected, so the call does
        // nothing.
        if (!executorService.isShutdown) {
            schedule = executorService.scheduleAtFixedRate(
                    { handler.post(updateProgressTask) }, 100, 100, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * The random factor lies in [low, high - 1]; for example, (2, 4, 500) gives 1000 or 1500. high
     * must exceed low.
     */
    private fun getNewTime(low: Int, high: Int, timeDelta: Long): Long =
            (random.nextInt(high - low) + low) * timeDelta

    private fun stopUpdate() {
        if (schedule != null) {
            // With false, a run already in progress is not interrupted, and updates already posted
            // to the handler still run.
            schedule!!.cancel(false)
        }
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("SearchAntivirus Screen")
    }

    override fun onDestroy() {
        super.onDestroy()
        stopUpdate()
        // Drops queued progress updates and the delayed launchNext navigation.
        handler.removeCallbacksAndMessages(null)
        executorService.shutdown()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        stopUpdate()
    }

    // Advances the timed scan through the history, clipboard and lock stages,
    // then the virus stage once the installed apps have been counted.
    private fun updateProgress() {
        if (stage == HISTORY || stage == CLIPBOARD || stage == LOCK) {
            if (allTimeToNext == 0.toLong()) {
                allTimeToNext = getNewTime(2, 4, 500)
            }
            if (delta == 0.toLong()) {
                delta = allTimeToNext / 3
            }
            launchTimeToNext += 200
            // Example: with allTimeToNext 1000 and delta 333, steps occur at 200, 400, 800, 1000,
            // 1400, 1800, 2000 and 2400, so a stage adds eight percent. The end-of-stage checks
            // below run only on calls that take a step.
            if (launchTimeToNext > delta * currentStageProgress) {
                progressPercent++
                currentStageProgress++
                tValue.text = progressPercent.toString()
                if (stage == HISTORY) {
                    ivCurrent.setImageResource(R.drawable.ic_history)
                    tvCurrent.setText(R.string.safety_history)
                    iStatus.setImageResource(0)
                } else if (stage == CLIPBOARD) {
                    ivCurrent.setImageResource(R.drawable.ic_copy)
                    tvCurrent.setText(R.string.safety_conf_clipboard)
                    iStatus.setImageResource(0)
                } else if (stage == LOCK) {
                    ivCurrent.setImageResource(R.drawable.ic_lock)
                    tvCurrent.setText(R.string.safety_lock)
                    iStatus.setImageResource(0)
                }

                // The stage ends only after a further 1000 beyond its length, so the status icon
                // set below stays visible for a few ticks.
                if (launchTimeToNext > allTimeToNext + 1000) {
                    if (stage == CLIPBOARD && clipBoardText.isNotEmpty()) {
                        amountProblem++;
                    } else if (stage == LOCK && !isLockEnabled()) {
                        amountProblem++;
                    }
                    tStatus.text = "$amountProblem ${getString(R.string.safety_problem)}"
                    currentStageProgress = 0
                    launchTimeToNext = 0
                    stage++
                    if (stage < VIRUS) {
                        allTimeToNext = getNewTime(2, 4, 500)
                        delta = allTimeToNext / 3
                    } else if (stage == VIRUS && !isAppCounted) {
                        // Zero makes the virus branch below pick its own length once the app count
                        // arrives; until then, ticks change nothing.
                        allTimeToNext = 0
                    } else if (stage == VIRUS) {
                        ivCurrent.setImageResource(R.drawable.ic_virus)
                        tvCurrent.setText(R.string.safety_virus)
                        iStatus.setImageResource(0)
                        allTimeToNext = getNewTime(appAmount, appAmount + 5, 300) + 1000
                        // Dividing by the app count gives one step per app across the stage; zero
                        // apps falls back to a divisor of 1.
                        delta = if (appAmount == 0) allTimeToNext / 1 else allTimeToNext / appAmount
                    }
                } else if (launchTimeToNext > allTimeToNext) {
                    if (stage == CLIPBOARD && clipBoardText.isNotEmpty()) {
                        iStatus.setImageResource(R.drawable.ic_warning)
                    } else if (stage == LOCK && !isLockEnabled()) {
                        iStatus.setImageResource(R.drawable.ic_warning)
                    } else {
                        iStatus.setImageResource(R.drawable.ic_okey)
                    }
                }
            }
        } else if (isAppCounted) {
            // Starts the virus stage here when the app count arrived after the lock stage ended.
            if (allTimeToNext == 0.toLong()) {
                ivCurrent.setImageResource(R.drawable.ic_virus)
                tvCurrent.setText(R.string.safety_virus)
                iStatus.setImageResource(0)
                allTimeToNext = getNewTime(appAmount, appAmount + 5, 200) + 1000
                delta = if (appAmount == 0) allTimeToNext / 5 else allTimeToNext / appAmount
            }
            launchTimeToNext += 300
            // Because the time rises by 300 per tick and delta here is at least 240, this grows
            // one percent per tick until 100, whatever the stage length.
            if (launchTimeToNext > delta * currentStageProgress) {
                progressPercent++
                currentStageProgress++
                tValue.text = progressPercent.toString()
            }
        }
        cpbPercent.progress = progressPercent
        // Progress rises by at most one per call, so the exact comparison catches reaching 100.
        if (progressPercent == 100) {
            stopUpdate()
            iStatus.setImageResource(R.drawable.ic_okey)
            launchNext()
        }
    }

    /**
     * The lock counts as enabled only when usage access is granted or not applicable, a pattern is
     * stored, and app locking is on.
     */
    private fun isLockEnabled(): Boolean =
            (SystemUtils.isStatAccessPermissionSet(this)
                    || !SystemUtils.isHasOption(this)) &&
                    !TextUtils.isEmpty(dataRepository.patternLock) &&
                    dataRepository.isAppsLockEnabled

    private fun launchNext() {
        dataRepository.timeLastSafetyScan = System.currentTimeMillis()
        handler.postDelayed({
            if (amountProblem == 0) {
                startActivity(CompleteActivity.makeIntent(this, getString(R.string.complete_antivirus_desc), CompleteActivity.ANTIVIRUS))
            } else {
                startActivity(SafetyCleanActivity.makeIntent(this, appAmount))
            }
            // Runs after the one-second delay, so this screen stays visible at 100 percent before
            // it is replaced.
            finish()
        }, 1000)
    }

    companion object {
        /**
         * Stage values in scan order; updateProgress relies on them being consecutive.
         */
        val HISTORY = 0
        var CLIPBOARD = 1
            private set
        var LOCK = 2
            private set
        var VIRUS = 3
            private set
    }
}
