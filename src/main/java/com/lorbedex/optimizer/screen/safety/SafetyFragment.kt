/*
 * Shows a security status screen that rates the device as safe, warning or at risk, and sends the
 * scan button to a different screen for each case. The status is recomputed on every resume from
 * two inputs: whether the clipboard holds text, and the last safety scan time stored in the
 * injected repository. The result is kept in a field, so the click handler set up once in initUI
 * reads the latest value. Injection in onCreate must happen before dataRepository is read, and
 * checkProblem relies on the view already built by onViewCreated.
 */
package com.lorbedex.optimizer.screen.safety

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.screen.view.CircularProgressBar
import com.lorbedex.optimizer.utils.SystemUtils
import com.lorbedex.optimizer.utils.Utils
import com.lorbedex.optimizer.utils.YandexHelper
import javax.inject.Inject

class SafetyFragment : Fragment() {

    @Inject
    lateinit var dataRepository: DataRepository
    lateinit var clipboard: ClipboardManager
    /**
     * Stays RISK until the first checkProblem call in onResume overwrites it.
     */
    private var status = RISK

    override fun onCreate(savedInstanceState: Bundle?) {
        (context!!.applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_safety, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        // The progress ring is always drawn full at 100 in orange, whatever the computed status.
        val rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_center)
        view!!.findViewById<AppCompatImageView>(R.id.iLines).startAnimation(rotate)
        view!!.findViewById<CircularProgressBar>(R.id.cpbPercent).setProgressWidth(resources.getDimension(R.dimen.progress_width).toInt())
        view!!
                .findViewById<CircularProgressBar>(R.id.cpbPercent)
                .setProgressColor(ContextCompat.getColor(context!!, R.color.orange))
        view!!.findViewById<CircularProgressBar>(R.id.cpbPercent).progress = 100
        // Every click calls initAdHelper first. Only a SAFE status leads to the completion screen;
        // WARNING and RISK both open SafetyActivity.
        view!!.findViewById<AppCompatButton>(R.id.bScan).setOnClickListener {
            (context!!.applicationContext as Delegate).initAdHelper(activity!!, R.string.ad_inter_antivirus1,
                    R.string.ad_inter_antivirus2, R.string.ad_inter_antivirus3)
            if (status == SAFE) {
                // The cast needs the host context to be an AppCompatActivity, or this throws.
                startActivity(CompleteActivity.makeIntent(context!! as AppCompatActivity, getString(R.string.complete_antivirus_desc), CompleteActivity.ANTIVIRUS))
            } else {
                startActivity(Intent(context, SafetyActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("StartAntivirus Screen")
        checkProblem()
    }

    private fun checkProblem() {
        // Any text left in the clipboard is treated as a risk
        var buffer = ""
        // Only the first item of the primary clip is read. A clip without text leaves buffer
        // empty, which counts as no risk.
        if (clipboard.hasPrimaryClip() &&
                clipboard.primaryClip!!.getItemAt(0) != null &&
                clipboard.primaryClip!!.getItemAt(0).text != null) {
            buffer = clipboard.primaryClip!!.getItemAt(0).text.toString()
        }

        val tStatusBig = view!!.findViewById<AppCompatTextView>(R.id.tStatusBig)
        val tvStatus1 = view!!.findViewById<AppCompatTextView>(R.id.tvStatus1)
        val tvStatus2 = view!!.findViewById<AppCompatTextView>(R.id.tvStatus2)

        // A zero timestamp means no scan was recorded. That case, like any non-empty clipboard
        // text, falls to RISK whatever the scan age.
        if (dataRepository.timeLastSafetyScan != 0L && buffer.isEmpty()) {
            // A scan older than one day only gives a warning
            if (dataRepository.timeLastSafetyScan + 24 * 3600 * 1000 < System.currentTimeMillis()) {
                status = WARNING
                tStatusBig.setText(R.string.safety_scan)
                tvStatus1.visibility = View.VISIBLE
                tvStatus2.text = Utils.getTimeAgo(dataRepository.timeLastSafetyScan, context!!)
            } else {
                status = SAFE
                tStatusBig.setText(R.string.safety_safe)
                tvStatus1.visibility = View.VISIBLE
                tvStatus2.text = Utils.getTimeAgo(dataRepository.timeLastSafetyScan, context!!)
            }
        } else {
            // RISK hides the secondary label and shows a fixed prompt instead of the time since
            // the last scan.
            status = RISK
            tStatusBig.setText(R.string.safety_risk)
            tvStatus1.visibility = View.GONE
            tvStatus2.text = getString(R.string.safety_scan_status)
        }
        // The big status text and the detail text both take the status colour, with red reached
        // through the else branch for RISK.
        val color = ContextCompat.getColor(context!!, when (status) {
            SAFE -> R.color.green
            WARNING -> R.color.yellow
            else -> R.color.red
        })
        tStatusBig.setTextColor(color)
        tvStatus2.setTextColor(color)
    }

    private fun isLockEnabled() = (SystemUtils.isStatAccessPermissionSet(context!!) || !SystemUtils.isHasOption(context!!))
            && !TextUtils.isEmpty(dataRepository.patternLock)
            && dataRepository.isAppsLockEnabled

    companion object {
        /**
         * These are the only values ever assigned to status.
         */
        const val SAFE = 1
        const val RISK = 2
        const val WARNING = 3
    }

}
