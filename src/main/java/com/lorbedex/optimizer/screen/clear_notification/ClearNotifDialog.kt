/*
 * Shows a title-less dialog that loops a bundled video and offers a block button and a close icon.
 * The host context must implement OnDialogListener; a tap on the block button calls
 * onLockNotifClick, and then the dialog closes. Playback starts in onResume, pauses in onPause
 * only below Android N, and stops in onStop.
 */
package com.lorbedex.optimizer.screen.clear_notification

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment

import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.utils.YandexHelper

class ClearNotifDialog : DialogFragment(), View.OnClickListener {

    companion object {
        /**
         * The simple class name, usable as the tag when showing the dialog.
         */
        val TAG: String = ClearNotifDialog::class.java.simpleName
    }

    interface OnDialogListener {
        fun onLockNotifClick()
    }

    private var listener: OnDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built, which is why it is called in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_lock_notif, null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A VideoView draws on its own surface, and putting that surface on top keeps the video
        // visible over the dialog window.
        requireView().findViewById<VideoView>(R.id.video).setZOrderOnTop(true)
        requireView().findViewById<VideoView>(R.id.video).setVideoURI(Uri.parse("android.resource://" + requireContext().packageName + "/raw/notif_block"))
        // Seeks back to the start on each completion, so the clip loops while the dialog is shown.
        requireView().findViewById<VideoView>(R.id.video).setOnCompletionListener {
            requireView().findViewById<VideoView>(R.id.video).seekTo(0)
            requireView().findViewById<VideoView>(R.id.video).start()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iClose).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.bBlock).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("ClearNotifDialog Screen")
        requireView().findViewById<VideoView>(R.id.video).start()
    }

    override fun onPause() {
        super.onPause()

        // On N and later, playback continues while paused and is only ended in onStop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            requireView().findViewById<VideoView>(R.id.video).pause()
        }
    }

    override fun onStop() {
        super.onStop()

        requireView().findViewById<VideoView>(R.id.video).stopPlayback()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.bBlock) {
            // Only the block button notifies the host, and both buttons dismiss; listener is set
            // from onAttach until onDetach.
            listener!!.onLockNotifClick()
        }
        dismiss()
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
}
