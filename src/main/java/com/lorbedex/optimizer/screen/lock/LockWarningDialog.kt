/*
 * Shows a warning dialog with a close icon and an enable button. Both buttons dismiss it; enable
 * also calls the host's onEnableClick and records BaseActivity.lastReopenLaunchTime. The host must
 * implement OnDialogListener, which onAttach checks by throwing otherwise.
 */
package com.lorbedex.optimizer.screen.lock

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment

import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.screen.base.BaseActivity
import com.lorbedex.optimizer.utils.YandexHelper

class LockWarningDialog : DialogFragment(), View.OnClickListener {
    private var listener: OnDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with a null parent, so the root view's layout_* attributes are
        // not applied.
        return inflater.inflate(R.layout.dialog_lock_warning, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.iClose).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.bEnable).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen(this::class.java.simpleName + " Screen")
    }

    /**
     * Only bEnable triggers the callback and the timestamp; iClose just falls through to dismiss.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.bEnable) {
            listener!!.onEnableClick()
            // Stores the current time in milliseconds, after the host callback has run.
            BaseActivity.lastReopenLaunchTime = System.currentTimeMillis()
        }
        dismiss()
    }

    interface OnDialogListener {
        fun onEnableClick()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnDialogListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        val TAG: String = LockWarningDialog::class.java.simpleName
    }
}
