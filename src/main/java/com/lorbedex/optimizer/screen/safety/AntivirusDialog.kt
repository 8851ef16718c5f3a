/*
 * Shows a titleless prompt that offers a scan, with a close icon and a scan button. A scan tap is
 * passed to the host through OnDialogListener before the dialog dismisses. The listener is taken
 * from the context in onAttach and cleared in onDetach.
 */
package com.lorbedex.optimizer.screen.safety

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

class AntivirusDialog : DialogFragment(), View.OnClickListener {

    companion object {
        val TAG: String = AntivirusDialog::class.java.simpleName
    }

    interface OnDialogListener {
        fun scanClick()
    }

    private var listener: OnDialogListener?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is called in onCreate so the style is in place before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_safety, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.iClose).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.bScan).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("AntivirusDialog Screen")
    }

    /**
     * The close icon has no branch of its own, so it only reaches dismiss, while bScan notifies
     * the host first.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.bScan -> {
                listener!!.scanClick()
            }
        }
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that lacks OnDialogListener fails at once with a RuntimeException
        // that names that context.
        if (context !is OnDialogListener)
            throw RuntimeException("$context must implement OnDialogListener")
        listener = context
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

}
