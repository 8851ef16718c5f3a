/*
 * Shows a titleless rate prompt with a close icon and a rate button, and hands a rate tap to the
 * host through OnDialogListener. The listener is set in onAttach and cleared in onDetach, so it
 * exists only while the dialog is attached, and either button dismisses the dialog.
 */
package com.lorbedex.optimizer.screen.rate

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment

import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.utils.YandexHelper

class RateDialog : DialogFragment(), View.OnClickListener {

    companion object {
        val TAG: String = RateDialog::class.java.simpleName
    }

    interface OnDialogListener {
        fun rateClick()
    }

    private var listener: OnDialogListener?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is built, or the no-title style has no
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Because the parent is null, the layout root's own layout parameters are not applied.
        return inflater.inflate(R.layout.dialog_rate, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.iClose).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.bRate).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("RateDialog Screen")
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.bRate -> {
                listener!!.rateClick()
            }
        }
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the attaching context is checked, so the host must be the activity itself; a parent
        // fragment that implements the interface does not count.
        if (context !is OnDialogListener)
            throw RuntimeException("$context must implement OnDialogListener")
        listener = context
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

}
