/*
 * Loads MoPub interstitial and native ads for a list of ad-unit string resources and tracks each
 * slot as LOADING, LOADED or FAIL, in status lists kept index-aligned with the ad lists. Every
 * scan runs from the highest index down, so the last id passed has priority: a higher slot that is
 * still loading holds back the decision, and the first loaded slot from the top wins. Interstitial
 * results go through checkCanInterLaunch, which shows one ad automatically when enabled and defers
 * through isAdNeedShow until setResume(true) if the host is paused. Native results go through
 * checkCanShowNative, which hands one ad to NativeCallBack and destroys the other stored ads;
 * populateUnifiedNativeAdView then renders a delivered ad into a container.
 */
package com.lorbedex.optimizer.utils.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.nativeads.AdapterHelper
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.MediaViewBinder
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.ViewBinder
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.utils.INTERSTITIAL
import com.lorbedex.optimizer.utils.YandexHelper

/**
 * When canShowInterAfterLoading is true, interstitial results are acted on as they arrive; it is
 * cleared after the first automatic show.
 */
class AdHelper(
    private var canShowInterAfterLoading: Boolean
) {
    /**
     * Index i in these lists always refers to ids[i] of the latest initInterAds or initNative
     * call.
     */
    private var interStatusList = ArrayList<Int?>()
    private var interstitialAdList = ArrayList<MoPubInterstitial?>()
    private var nativeAdList = ArrayList<NativeAd?>()
    private var nativeStatusList = ArrayList<Int?>()
    private var nativeCallback: NativeCallBack? = null
    private var isNativeLoaded = false
    private var adCallback: AdCallback? = null
    /**
     * isResume follows the host through setResume; isAdNeedShow records that a show-or-close
     * decision was reached while the host was paused.
     */
    private var isResume = true
    private var isAdNeedShow = false

    /**
     * Each id is a string resource holding an ad-unit id; with no ids the lists stay empty and no
     * request is made.
     */
    fun initInterAds(activity: Activity, adCallback: AdCallback? = null, vararg ids: Int) {
        this.adCallback = adCallback
        // Earlier interstitials are destroyed first, so their listeners write nothing into the
        // new lists.
        destroy()
        interStatusList.clear()
        interstitialAdList.clear()
        // All slots are filled before any load starts, so a listener can write its own index and a
        // scan always sees one entry per id.
        for (i in ids.indices) {
            interStatusList.add(LOADING)
            interstitialAdList.add(null)
        }
        // Requests are issued in the same top-down order that the scans use.
        for (i in ids.size - 1 downTo 0) {
            interstitialAdList[i] = MoPubInterstitial(
                activity,
                activity.getString(ids[i])
            )
            interstitialAdList[i]?.interstitialAdListener =
                object : MoPubInterstitial.InterstitialAdListener {
                    // Each result re-runs the scan. Example with three ids: index 2 FAIL, index 1
                    // LOADING, index 0 LOADED gives no show yet, because the scan stops at index 1
                    // until it settles.
                    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                        interStatusList[i] = LOADED
                        checkCanInterLaunch()
                    }

                    override fun onInterstitialFailed(
                        interstitial: MoPubInterstitial,
                        errorCode: MoPubErrorCode
                    ) {
                        interStatusList[i] = FAIL
                        checkCanInterLaunch()
                    }

                    override fun onInterstitialShown(interstitial: MoPubInterstitial) {

                    }

                    override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
                        YandexHelper.reportClickAd(INTERSTITIAL)
                    }

                    // Dismissal sends onAdClosed, the same signal that is sent when no ad can be
                    // shown, so callers go on in the same way in both cases.
                    override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                        this@AdHelper.adCallback?.let {
                            it.onAdClosed()
                        }
                    }

                }
            interstitialAdList[i]?.load()
        }
    }

    /**
     * On resume a pending decision is replayed: the scan runs again and then shows the ad or
     * reports onAdClosed.
     */
    fun setResume(isResume: Boolean) {
        this.isResume = isResume
        if (isResume) {
            if (canShowInterAfterLoading && isAdNeedShow) {
                checkCanInterLaunch()
            }
        }
    }

    fun destroy() {
        for (interstitial in interstitialAdList) {
            interstitial?.destroy()
        }
    }

    /**
     * Shows the top loaded ad only when no higher slot is still loading. Example: statuses
     * [LOADED, LOADING] return LOADING and show nothing, while [LOADED, FAIL] show index 0 and
     * return LOADED. An empty list returns FAIL.
     */
    fun getInterStatusAndShowAd(): Int {
        Log.e("getInterStatusAndShowAd", "$interStatusList")
        for (i in interStatusList.size - 1 downTo 0) {
            if (interStatusList[i] == LOADING) {
                return LOADING
            }
            if (interStatusList[i] == LOADED) {
                YandexHelper.reportAd("Interstitial Ad Opened")
                interstitialAdList[i]!!.show()
                return LOADED
            }
        }
        return FAIL
    }


    /**
     * Same scan and result as getInterStatusAndShowAd, but nothing is shown or reported.
     */
    fun getInterStatus(): Int {
        for (i in interStatusList.size - 1 downTo 0) {
            if (interStatusList[i] == LOADING) {
                return LOADING
            }
            if (interStatusList[i] == LOADED) {
                return LOADED
            }
        }
        return FAIL
    }

    /**
     * Unlike the other scans, this one skips LOADING slots and shows any loaded ad; when none is
     * loaded it reports onAdClosed at once and returns false.
     */
    fun showLoadedInterAd():Boolean{
        for (i in interStatusList.size - 1 downTo 0) {
            if (interStatusList[i] == LOADED) {
                YandexHelper.reportAd("Interstitial Ad Opened")
                interstitialAdList[i]!!.show()
                return true
            }
        }
        adCallback?.let {
            it.onAdClosed()
        }
       return false
    }

    /**
     * Does nothing once auto-show is off, either from the constructor or after a previous
     * automatic show.
     */
    private fun checkCanInterLaunch() {
        if (!canShowInterAfterLoading) {
            return
        }
        for (i in interStatusList.size - 1 downTo 0) {
            if (interStatusList[i] == LOADED) {
                if (isResume) {
                    isAdNeedShow = false
                    // Shown once: later load results of lower ids show nothing more.
                    canShowInterAfterLoading = false
                    YandexHelper.reportAd("Interstitial Ad Opened")
                    interstitialAdList[i]!!.show()
                } else {
                    isAdNeedShow = true
                }
                return
            }
            // A higher slot still loading means the outcome is open; a later callback runs this
            // scan again.
            if (interStatusList[i] == LOADING) {
                return
            }
        }
        // Reached only when every slot failed or no ids were given; the host is then told to
        // continue through onAdClosed, or the decision is kept until resume.
        if (isResume) {
            isAdNeedShow = false
            adCallback?.let { it.onAdClosed() }
        } else {
            isAdNeedShow = true
        }

    }


    /**
     * numberLayout picks the layout set: 1 for the first, 2 for the second, any other value for
     * the third.
     */
    fun initNative(context: Context, nativeCallBack: NativeCallBack?, numberLayout: Int, vararg ids: Int) {
        nativeCallback = nativeCallBack
        // Ads not yet delivered are destroyed; a delivered one belongs to the callback. The lists
        // and isNativeLoaded are reset, so this call's ads reach nativeCallback too.
        if (!isNativeLoaded) destroyNative()
        isNativeLoaded = false
        nativeStatusList.clear()
        nativeAdList.clear()
        for (i in ids.indices) {
            nativeStatusList.add(LOADING)
            nativeAdList.add(null)
        }
        // The slot index goes to initLoader so the request's callbacks write back into the
        // matching entry.
        for (i in ids.size - 1 downTo 0) {
            if (numberLayout == 1) {
                initLoader(
                    ids[i],
                    context,
                    i,
                    R.layout.layout_ad,
                    R.layout.layout_ad_admob,
                    R.layout.layout_ad_facebook
                )
            } else if (numberLayout == 2) {
                initLoader(
                    ids[i],
                    context,
                    i,
                    R.layout.layout_ad2,
                    R.layout.layout_ad2_admob,
                    R.layout.layout_ad2_facebook
                )
            } else {
                initLoader(
                    ids[i],
                    context,
                    i,
                    R.layout.layout_ad3,
                    R.layout.layout_ad3_admob,
                    R.layout.layout_ad3_facebbok
                )
            }
        }

    }

    /**
     * Returns the highest-index non-null stored ad, or null when none has been stored; the status
     * list is not consulted.
     */
    fun getLoadedNativeAd(): NativeAd? {
        for (i in nativeAdList.size - 1 downTo 0) {
            if (nativeAdList[i] != null) {
                return nativeAdList[i]!!
            }
        }
        return null
    }

    /**
     * resIds must hold three layouts in this order: the static MoPub layout, the Google Play
     * Services layout and the Facebook layout.
     */
    private fun initLoader(
        adUnitId: Int,
        context: Context,
        number: Int,
        vararg resIds: Int
    ) {
        val adUnit = context.getString(adUnitId)
        val adRenderer = MoPubStaticNativeAdRenderer(
            ViewBinder.Builder(resIds[0])
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build()
        )

        //AdMob
        val adRendererAdmob = GooglePlayServicesAdRenderer(
            MediaViewBinder.Builder(resIds[1])
                .mediaLayoutId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build()
        )
        val adRendererFacebook = FacebookAdRenderer(
            FacebookAdRenderer.FacebookViewBinder.Builder(resIds[2])
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mediaViewId(R.id.native_main_image)
                .adIconViewId(R.id.native_icon_image)
                .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
                .advertiserNameId(R.id.native_title)
                .callToActionId(R.id.native_cta)
                .build()
        )
        // The listener writes the result into slot number and then runs the shared native scan.
        val moPubNative =
            MoPubNative(context, adUnit, object : MoPubNative.MoPubNativeNetworkListener {
                override fun onNativeLoad(nativeAd: NativeAd) {
                    nativeAdList[number] = nativeAd
                    nativeStatusList[number] = LOADED
                    checkCanShowNative()
                }

                override fun onNativeFail(errorCode: NativeErrorCode) {
                    nativeStatusList[number] = FAIL
                    checkCanShowNative()
                }
            })
        // Renderers for all three layout kinds are registered on the same request, so whichever
        // network fills it has a layout to render into.
        moPubNative.registerAdRenderer(adRendererAdmob)
        moPubNative.registerAdRenderer(adRendererFacebook)
        moPubNative.registerAdRenderer(adRenderer)
        moPubNative.makeRequest()
    }


    /**
     * Delivers at most one ad per initNative round, guarded by isNativeLoaded. Example with three
     * slots [FAIL, LOADED, FAIL]: index 2 is passed over, index 1 is delivered, and the other
     * stored ads are destroyed.
     */
    private fun checkCanShowNative() {
        if (isNativeLoaded) {

            return
        }
        for (i in nativeStatusList.size - 1 downTo 0) {
            if (nativeStatusList[i] == LOADED) {
                isNativeLoaded = true
                if (nativeCallback != null) {
                    nativeCallback!!.onNativeLoaded(nativeAdList[i]!!)
                }
                // Every stored ad except the delivered one is destroyed.
                for (y in nativeAdList.size - 1 downTo 0) {
                    if (i == y) {
                        continue
                    }
                    nativeAdList[y]?.destroy()
                }
                return
            }
            if (nativeStatusList[i] == LOADING) {
                return
            }
            // The scan reaches index 0 only when all higher slots failed, so a failure there means
            // every slot failed and the callback is told.
            if (i == 0&&nativeStatusList[i] == FAIL) {
                if (nativeCallback != null) {
                    nativeCallback!!.onNativeFailed()
                }
            }
        }
    }

    /**
     * Destroys every stored ad, the delivered one included.
     */
    fun destroyNative() {
        for (nativeAd in nativeAdList) {
            nativeAd?.destroy()
        }
    }

    /**
     * The empty default bodies let a caller override only the events it needs.
     */
    interface NativeCallBack {
        fun onNativeLoaded(nativeAd: NativeAd) {}
        fun onNativeFailed() {
        }
    }

    interface AdCallback {
        fun onAdLoaded() {}
        fun onAdClosed() {}
    }

    /**
     * Slot states shared by the interstitial and native lists.
     */
    companion object {
        const val LOADING = 0
        const val LOADED = 1
        const val FAIL = 2
        /**
         * Builds the ad's view through MoPub's AdapterHelper; a null convert view means a new view
         * is created, which is then added to parent before parent is made visible.
         */
        fun populateUnifiedNativeAdView(parent: ViewGroup, nativeAd: NativeAd) {
            val adRenderer = AdapterHelper(
                parent.context, 0, 1000000
            )
            val viewBinder = ViewBinder.Builder(0).build()
            val v: View = adRenderer.getAdView(
                null, parent,
                nativeAd,
                viewBinder
            )
            parent.addView(v)
            parent.visibility = View.VISIBLE
        }

    }
}
