/*
 * Start screen for cleaning, built on the speed-up layout with its label and button text replaced.
 * It spins the lines image, colours the progress ring orange and shows internal storage usage,
 * refreshed on every resume. Tapping the scan button hands control to the host activity through
 * OnFragmentListener, which onAttach requires the host to implement.
 */
package com.lorbedex.optimizer.screen.cleaning

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.screen.view.CircularProgressBar
import com.lorbedex.optimizer.utils.MemoryUtils
import com.lorbedex.optimizer.utils.YandexHelper

class CleaningFragment : Fragment() {
    /**
     * Set in onAttach and cleared in onDetach, so both fields are valid only while the fragment is
     * attached.
     */
    private var mContext: Context? = null
    private var listener: OnFragmentListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates the layout shared with the speed-up screen; onViewCreated overwrites its text for
     * cleaning.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_speed_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.tvUsingDesc).setText(R.string.cleaning_using)
        requireView().findViewById<AppCompatButton>(R.id.btnBoost).setText(R.string.cleaning_scan)

        // The rotation starts each time the view is created.
        val aniRotate = AnimationUtils.loadAnimation(context, R.anim.rotate_center)
        requireView().findViewById<AppCompatImageView>(R.id.iLines).startAnimation(aniRotate)

        // mContext is non-null here because onAttach always runs before onViewCreated.
        requireView().findViewById<CircularProgressBar>(R.id.cpbPercent).setProgressColor(ContextCompat.getColor(mContext!!, R.color.orange))
        requireView().findViewById<CircularProgressBar>(R.id.cpbPercent).setProgressWidth(resources.getDimension(R.dimen.progress_width).toInt())

        requireView().findViewById<AppCompatButton>(R.id.btnBoost).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The listener is the host activity and is set for as long as the fragment is
                // attached.
                listener!!.onCleanClick()
            }
        })
    }

    /**
     * Shows internal storage use, not RAM. Example: 64 GB total with 16 GB free
     * gives 48 GB used and 75 percent.
     */
    private fun updateProgress() {
        val totalMemory = MemoryUtils.getTotalInternalMemorySize()
        val usingMemory = totalMemory - MemoryUtils.getAvailableInternalMemorySize()
        // The usage is converted to a double before dividing, because long division of 48 by 64
        // would give 0. The result is truncated to a whole percent.
        val percent = (usingMemory.toDouble() / totalMemory * 100).toInt()

        val usingFormat = MemoryUtils.humanReadableByteCount(usingMemory, true)
        val totalFormat = MemoryUtils.humanReadableByteCount(totalMemory, true)
        requireView().findViewById<AppCompatTextView>(R.id.tvUsing).setText("$usingFormat/$totalFormat")
        requireView().findViewById<AppCompatTextView>(R.id.tValue).setText(percent.toString())
        requireView().findViewById<CircularProgressBar>(R.id.cpbPercent).setProgress(percent)
    }

    /**
     * Refreshing on every resume means the figures are current when the user comes back from
     * cleaning. The screen view is also reported.
     */
    override fun onResume() {
        super.onResume()

        updateProgress()
        YandexHelper.reportScreen("StartClean Screen")
    }

    /**
     * A host that does not implement the callback fails immediately at attach time instead of
     * later on a click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is OnFragmentListener) {
            throw RuntimeException("$context must implement OnFragmentListener")
        } else {
            mContext = context
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mContext = null
        listener = null
    }

    /**
     * The host activity implements this interface to start the scan.
     */
    interface OnFragmentListener {
        fun onCleanClick()
    }

    companion object
}
