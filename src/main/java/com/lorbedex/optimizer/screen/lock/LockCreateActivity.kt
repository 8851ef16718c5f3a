/*
 * Runs the pattern-lock screen in two modes. For LOGIN it checks a drawn pattern against the one
 * stored in DataRepository and closes on a match; for every other type it runs a draw-then-confirm
 * flow and saves the pattern. PatternLockView reports each finished drawing to
 * patternLockViewListener, which updates patternKey and countError and moves the screen on through
 * setStage. setStage records the stage and restyles the labels to match it. A 400 ms delayed
 * callback then clears the drawing and either finishes the activity when the stage is FINISH or
 * re-enables input.
 */
package com.lorbedex.optimizer.screen.lock

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.utils.YandexHelper

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_lock_create.*

class LockCreateActivity : AppCompatActivity(), View.OnClickListener {

    // The first pattern drawn in the setup flow, in the string form from
    // PatternLockUtils.patternToString. It stays empty until step one succeeds and is emptied
    // again by setStage(START).
    var patternKey = ""
    private var countCorrect = 0
    // Counts failed confirmation attempts since the last reset. The second failure sends the flow
    // back to START, which sets it to zero.
    var countError = 0
    private lateinit var translateAnimation: TranslateAnimation
    // Read from EXTRA_TYPE in onCreate. Any value other than LOGIN, RESET included, runs the
    // create-and-confirm flow.
    private var type = CREATE
    @Inject
    lateinit var dataRepository: DataRepository

    companion object {

        const val EXTRA_TYPE = "type"

        // Stages of the pattern setup screen
        const val START = 1
        const val WRONG = 3
        const val FINISH = 4

        // Screen types passed via EXTRA_TYPE
        const val CREATE = 1
        const val LOGIN = 2
        const val RESET = 3
        /**
         * RETRY serves both as a stage (the confirm step) and as the error limit: RETRY - 1 = 1 is
         * the countError value at which the next failure restarts setup.
         */
        const val RETRY = 2

        /**
         * The type extra chooses between LOGIN checking and the setup flow; onCreate falls back to
         * CREATE when it is absent.
         */
        fun makeIntent(appCompatActivity: AppCompatActivity, type: Int): Intent {
            val intent = Intent(appCompatActivity, LockCreateActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }
    }

    private val patternLockViewListener = object : PatternLockViewListener {
        override fun onStarted() {
            Log.d(javaClass.name, "Pattern drawing started")
        }

        override fun onProgress(progressPattern: List<PatternLockView.Dot>) {
            Log.d(javaClass.name, "Pattern progress")
        }

        override fun onComplete(pattern: List<PatternLockView.Dot>) {
            // Input stays off until the delayed callback below, so a new drawing cannot start
            // while this one is being evaluated.
            patternV.isInputEnabled = false
            if (type == LOGIN) {
                val key = PatternLockUtils.patternToString(patternV, pattern)
                // On a mismatch the description shakes and the stage stays START, so the delayed
                // callback re-enables input.
                if (key == dataRepository.patternLock) {
                    finish()
                } else {
                    patternV.viewMode = PatternLockView.PatternViewMode.WRONG
                    llDescription.startAnimation(translateAnimation)
                }
            } else {
                // Patterns under four dots are rejected. In step one this only shows the error;
                // during confirmation it counts as a failure. For example, with countError at 1,
                // countError++ == 1 holds and setStage(START) clears patternKey, so the WRONG call
                // after it is skipped.
                if (pattern.size < 4) {
                    if (patternKey.isNotEmpty()) {
                        if (countError++ == RETRY - 1) setStage(START)
                    }
                    if (patternKey.isNotEmpty()) setStage(WRONG)
                    patternV.viewMode = PatternLockView.PatternViewMode.WRONG
                } else {
                    val key = PatternLockUtils.patternToString(patternV, pattern)
                    if (patternKey.isEmpty()) {
                        patternKey = key
                        setStage(RETRY)
                    } else {
                        // Trace: a first drawing of 5 dots is stored and moves to RETRY. A
                        // different second drawing takes countError from 0 to 1 and shows WRONG. A
                        // third mismatch finds countError == 1 and restarts. A matching drawing
                        // skips both mismatch branches because the != test short-circuits, and it
                        // is saved.
                        if (patternKey != key && countError == RETRY - 1) {
                            setStage(START)
                        } else {
                            if (patternKey != key && countError++ == 0) setStage(WRONG)
                            else {
                                if (patternKey.isNotEmpty() && patternKey == key) {
                                    dataRepository.patternLock = patternKey
                                    setStage(FINISH)
                                }
                            }
                        }
                    }
                }
            }
            // After 400 ms the error colouring and dots are cleared. Only CREATE returns
            // RESULT_OK; other types finish without setting a result.
            Handler().postDelayed({
                patternV.viewMode = PatternLockView.PatternViewMode.CORRECT
                patternV.clearPattern()
                if (stage == FINISH) {
                    if (type == CREATE) {
                        setResult(Activity.RESULT_OK)
                    }
                    finish()
                } else patternV.isInputEnabled = true
            }, 400)

            Log.d(javaClass.name, "Pattern complete")
        }

        override fun onCleared() {
            Log.d(javaClass.name, "Pattern has been cleared")
        }
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("LockCreateAndLogin Screen")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_create)
        // dataRepository was injected before super.onCreate, and the listener reads it on every
        // LOGIN attempt.
        type = intent.getIntExtra(EXTRA_TYPE, CREATE)
        patternV.addPatternLockListener(patternLockViewListener)
        iBack.setOnClickListener(this)
        tReset.setOnClickListener(this)
        // translateAnimation is lateinit and is built only here, which is why the listener uses it
        // only in the LOGIN branch.
        if (type == LOGIN) {
            makeAnimation()
            tDescription.setText(R.string.lock_app_create_person)
        }
    }

    private fun makeAnimation() {
        // A horizontal shake of 5 px to either side. repeatCount 4 with REVERSE gives five 100 ms
        // passes, about 500 ms in all.
        translateAnimation = TranslateAnimation(-5.0f, 5.0f, 0.0f, 0.0f)
        translateAnimation.duration = 100
        translateAnimation.repeatCount = 4
        translateAnimation.repeatMode = Animation.REVERSE
        translateAnimation.interpolator = OvershootInterpolator()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Reset drops the first pattern and the counters; back closes without setting a
            // result.
            R.id.tReset -> setStage(START)
            R.id.iBack -> finish()
        }
    }

    private var stage = START

    // Stores the stage that the delayed callback in onComplete reads, then restyles the screen for
    // it.
    private fun setStage(stage: Int) {
        this.stage = stage
        when (stage) {
            // START also clears all progress, so every restart begins again at step one.
            START -> {
                patternKey = ""
                countError = 0
                countCorrect = 0
                tLabel.setText(R.string.lock_app_create_key)
                tDescription.setText(R.string.lock_app_create_desc)
                tReset.visibility = View.INVISIBLE
                val colorGray2 = ContextCompat.getColor(this, R.color.gray2)
                tStep2.setTextColor(colorGray2)
                viewDivider.setBackgroundColor(colorGray2)
                tStep2.setBackgroundResource(R.drawable.bg_with_radius_and_orange_border)
            }

            // Marks step two as active and shows the reset link.
            RETRY -> {
                tLabel.setText(R.string.lock_app_create_confirm)
                tDescription.setText(R.string.lock_app_create_retry)
                tReset.visibility = View.VISIBLE
                tStep2.setTextColor(Color.BLACK)
                viewDivider.setBackgroundColor(ContextCompat.getColor(this, R.color.orange))
                tStep2.setBackgroundResource(R.drawable.bg_orange_with_small_radius)
            }

            // Only disables input and marks the drawing; the delayed callback in onComplete
            // re-enables input.
            WRONG -> {
                patternV.isInputEnabled = false
                patternV.viewMode = PatternLockView.PatternViewMode.WRONG
                tDescription.setText(R.string.lock_app_create_wrong)
            }

            FINISH -> {
                tLabel.setText(R.string.lock_app_create_finish)
                tDescription.setText(R.string.lock_app_create_key_set)
                tReset.visibility = View.INVISIBLE
            }
        }
    }
}
