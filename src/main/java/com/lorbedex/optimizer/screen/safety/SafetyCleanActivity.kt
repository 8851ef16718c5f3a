/*
 * Shows the result of a safety scan: a description built from the scanned-app count in the launch
 * intent, the current clipboard text with a way to clear it, and an entry to set up app locking.
 * Every clickable view is routed through the single onClick. The screen moves on to
 * CompleteActivity and finishes in two cases: when a result comes back for RC_LOCK, or on any
 * resume where isLockEnabled and isClipboardEmpty both hold. The clipboard field is assigned in
 * onCreate and read later in onClick and onResume, so onCreate must run first.
 */
package com.lorbedex.optimizer.screen.safety

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.base.BaseActivity
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.screen.lock.LockAppActivity
import com.lorbedex.optimizer.utils.SystemUtils
import com.lorbedex.optimizer.utils.YandexHelper
import javax.inject.Inject

class SafetyCleanActivity : BaseActivity(), View.OnClickListener {

    @Inject
    lateinit var dataRepository: DataRepository

    lateinit var clipboard: ClipboardManager

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_antivirus_clean)
        // Launching without any extras throws on the !!; use makeIntent, which always sets this
        // key.
        val count = intent.extras!!.getInt(EXTRA_COUNT_APP)


        clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        // Stays empty when there is no clip, no first item, or the item has no text, and an empty
        // value hides the clipboard panel below.
        var pastText: String = ""
        if (clipboard.hasPrimaryClip()) {
            if (clipboard.primaryClip!!.getItemAt(0) != null) {
                val item =
                    clipboard.primaryClip!!.getItemAt(0)

                if (item.text != null) {
                    pastText = item.text.toString()
                }
            }
        }




        if (pastText.isEmpty()) {
            findViewById<ConstraintLayout>(R.id.consClipboard).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.tClipboard).text = pastText
        }

        // The count fills the placeholder in the format string, so a scan of 12 apps shows 12 in
        // the description.
        findViewById<AppCompatTextView>(R.id.tvDescVirus).text =
            String.format(
                getString(R.string.safety_apps_scan),
                count)

        findViewById<AppCompatImageView>(R.id.iBack).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.consClipboard).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tCleanClipboard).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.consLock).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.bLaunch).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iBack -> finish()
            R.id.consLock -> startActivity(Intent(this@SafetyCleanActivity, LockAppActivity::class.java))
            // Tapping the panel only reveals the clipboard text and leaves the clipboard
            // unchanged.
            R.id.consClipboard -> findViewById<AppCompatTextView>(R.id.tClipboard).visibility = View.VISIBLE
            R.id.tCleanClipboard -> {
                // Clearing is done by setting an empty plain-text clip, which isClipboardEmpty then
                // reads as empty.
                val clip: ClipData = ClipData.newPlainText("", "")
                clipboard.setPrimaryClip(clip)
                findViewById<ConstraintLayout>(R.id.consClipboard).visibility = View.GONE
            }
            R.id.bLaunch -> {
                // Clearing the clipboard before the lock screen makes isClipboardEmpty true on
                // return, so onResume can finish here once the lock is set up.
                val clip: ClipData = ClipData.newPlainText("", "")
                clipboard.setPrimaryClip(clip)
                // The lock screen opens 200 ms after the clip is replaced, and its result is
                // awaited under RC_LOCK.
                Handler().postDelayed({
                                          startActivityForResult(Intent(this@SafetyCleanActivity, LockAppActivity::class.java), RC_LOCK)
                                      }, 200)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so any return from the lock screen leads to the
        // completion screen.
        if (requestCode == RC_LOCK) {
            val content: String = getString(R.string.complete_antivirus_desc)
            startActivity(CompleteActivity.makeIntent(this, content, CompleteActivity.ANTIVIRUS))
            finish()
        }
    }

    private fun isLockEnabled(): Boolean {
        var enable = false
        // Locking counts as enabled only when usage-stats access is granted or isHasOption is
        // false, and in addition a pattern is stored and app locking is switched on.
        if (SystemUtils.isStatAccessPermissionSet(this) || !SystemUtils.isHasOption(this)) {
            if ((!TextUtils.isEmpty(dataRepository.patternLock)
                        && dataRepository.isAppsLockEnabled)
            ) enable = true
        }

        return enable
    }

    private fun isClipboardEmpty(): Boolean {
        var empty = true

        if (clipboard.hasPrimaryClip()) {
            if (clipboard.primaryClip!!.getItemAt(0) != null) {
                val item =
                    clipboard.primaryClip!!.getItemAt(0)

                if (item.text != null) {
                   // An empty string counts as empty, and a first item with no text keeps the
                   // default of true.
                   empty = clipboard.primaryClip!!.getItemAt(0).text.toString().length == 0
                }
            }
        }
        return empty
    }

    override fun onResume() {
        super.onResume()

        // Hides the lock entry once locking is ready, for example after coming back from
        // LockAppActivity.
        if (isLockEnabled()) {
            findViewById<ConstraintLayout>(R.id.consLock).visibility = View.GONE
        }
        // Both checks must pass; with locking ready but clipboard text still present, the screen
        // stays open.
        if (isLockEnabled() && isClipboardEmpty()) {
            val content: String = getString(R.string.complete_antivirus_desc)
            startActivity(CompleteActivity.makeIntent(this, content, CompleteActivity.ANTIVIRUS))
            finish()
        }
        YandexHelper.reportScreen("AntivirusClean Screen")

    }

    companion object {

        private const val EXTRA_COUNT_APP = "count_app"

        private const val RC_LOCK = 1

        /**
         * Builds the only intent shape that onCreate accepts, carrying the scanned-app count under
         * EXTRA_COUNT_APP.
         */
        fun makeIntent(
            activity: AppCompatActivity,
            countApp: Int,
        ): Intent {
            val intent = Intent(activity, SafetyCleanActivity::class.java)
            intent.putExtra(EXTRA_COUNT_APP, countApp)
            return intent
        }
    }
}
