/*
 * Non-cancelable exit confirmation dialog whose host activity must implement OnDialogListener,
 * which onAttach checks. For non-premium users it requests a native ad once the activity is
 * created and places the loaded ad into the rAd container. Any earlier ad is destroyed when a new
 * one arrives, and the last one is destroyed in onDestroy. The exit button reports closeAppClick
 * to the host before dismissing, while the close icon only dismisses.
 */
package com.lorbedex.optimizer.screen.exit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment

import com.mopub.nativeads.NativeAd
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.utils.YandexHelper
import com.lorbedex.optimizer.utils.ad.AdHelper

import javax.inject.Inject

class ExitAppDialog : DialogFragment(), View.OnClickListener,AdHelper.NativeCallBack {

    companion object{
        val TAG: String = ExitAppDialog::class.java.simpleName
    }

    private var mListener: OnDialogListener? = null
    private var mContext: Context? = null

    @Inject
    lateinit var dataRepository: DataRepository

    /**
     * Injection runs before super.onCreate, so dataRepository is set well before onActivityCreated
     * reads isPremium.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        (requireContext().applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_exit_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside touches no longer dismiss the dialog, which leaves the two
        // click handlers as the only ways to close it.
        isCancelable = false
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        requireView().findViewById<AppCompatButton>(R.id.bExit).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iClose).setOnClickListener(this)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!dataRepository.isPremium) {
            val adHelper = AdHelper(false)
            adHelper.initNative(
                requireContext(),
                this,
                2,
                R.string.ad_native_close1,
                R.string.ad_native_close2,
                R.string.ad_native_close3
            )
        }
    }

    private var nativeAd: NativeAd? = null

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        // mContext is cleared in onDetach, so an ad that loads after the dialog is detached is
        // skipped rather than reaching requireView.
        if (mContext != null) {
            // The previously held ad is destroyed before the new one replaces it, so the replaced
            // ad is released.
            this.nativeAd?.destroy()
            this.nativeAd = nativeAd
            val layout: RelativeLayout = requireView().findViewById(R.id.rAd)
            AdHelper.populateUnifiedNativeAdView(layout, nativeAd)
        }
    }

    override fun onNativeFailed() {
        super.onNativeFailed()
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("ExitApp Screen");
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
    }


    override fun onClick(view: View) {
        // Only bExit notifies the host; both buttons then dismiss.
        if (view.id == R.id.bExit) {
            mListener!!.closeAppClick()
        }
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time with a RuntimeException if the host cannot receive closeAppClick.
        if (context !is OnDialogListener) {
            throw RuntimeException("$context must implement OnDialogListener")
        }
        mContext = context
        mListener = context
    }

    override fun onDetach() {
        super.onDetach()
        mContext = null
        mListener = null
    }

    interface OnDialogListener{
        fun closeAppClick()
    }
}
