/*
 * Shows a dialog with a looping video from the app's raw resources and two controls: a close icon,
 * and a block button that reports through OnDialogListener before dismissing. The hosting context
 * must implement OnDialogListener; onAttach enforces this by throwing, and onDetach drops the
 * reference. Playback starts in onResume and is stopped in onStop.
 */
package com.lorbedex.optimizer.screen.lock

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

class LockDialog : DialogFragment(), View.OnClickListener {
    private var listener: OnDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only if called before the dialog is created, which is why it sits
        // in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_lock_app, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // VideoView is a SurfaceView; putting its surface on top keeps the video visible above the
        // dialog window.
        view.findViewById<VideoView>(R.id.video).setZOrderOnTop(true)
        view.findViewById<VideoView>(R.id.video).setVideoURI(Uri.parse("android.resource://${context!!.packageName}/raw/app_lock"))
        // Seeks back to 0 and starts again on completion, so the video loops.
        view.findViewById<VideoView>(R.id.video).setOnCompletionListener {
            view.findViewById<VideoView>(R.id.video).seekTo(0)
            view.findViewById<VideoView>(R.id.video).start()
        }
        view.findViewById<AppCompatImageView>(R.id.iClose).setOnClickListener(this)
        view.findViewById<AppCompatButton>(R.id.bBlock).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("LockDialog Screen")
        requireView().findViewById<VideoView>(R.id.video).start()
    }

    override fun onPause() {
        super.onPause()
        // On API 24 and above the video keeps playing through onPause and is halted only in
        // onStop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            requireView().findViewById<VideoView>(R.id.video).pause()
        }

    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<VideoView>(R.id.video).stopPlayback()
    }

    /**
     * Any click dismisses the dialog; only bBlock notifies the host first. listener is non-null
     * here because onAttach throws when the host does not implement OnDialogListener.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.bBlock) {
            listener!!.onLockAppClick()
        }
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnDialogListener) {
            listener = context
        } else throw RuntimeException("$context must implement OnDialogListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnDialogListener {
        fun onLockAppClick()
    }

    companion object {

        val TAG = LockDialog::class.java.simpleName
    }
}
