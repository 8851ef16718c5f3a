/*
 * Shows a warning dialog about notification clearing with a close icon and an enable button.
 * Either click dismisses the dialog, but only the enable button calls back the host and stamps
 * BaseActivity.lastReopenLaunchTime with the current time. onAttach requires the host context to
 * implement OnDialogListener and throws otherwise, and onDetach clears the reference, so onClick
 * depends on the dialog still being attached.
 */
package com.lorbedex.optimizer.screen.clear_notification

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

class ClearNotifWarningDialog : DialogFragment(), View.OnClickListener {

    companion object {
        val TAG: String = ClearNotifWarningDialog::class.java.simpleName
    }

    private var listener: OnDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the parent's layout params are not applied to the root view.
        return inflater.inflate(R.layout.dialog_clear_notif_warning, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.iClose).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.bEnable).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("ClearNotifWarningDialog Screen")
    }

    override fun onClick(view: View) {
        if (view.id == R.id.bEnable) {
            // Uses the listener stored by onAttach; it is null again after onDetach.
            listener!!.onClearNotificationEnableDialogClick()
            BaseActivity.lastReopenLaunchTime = System.currentTimeMillis()
        }
        // Runs for both views, so closing and enabling each end the dialog.
        dismiss()
    }

    interface OnDialogListener {
        fun onClearNotificationEnableDialogClick()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnDialogListener)
            listener = context
        else
            throw RuntimeException(context.toString() + " must implement OnDialogListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
