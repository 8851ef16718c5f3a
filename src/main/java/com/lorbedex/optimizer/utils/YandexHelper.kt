package com.lorbedex.optimizer.utils

import com.yandex.metrica.YandexMetrica

/** Ad type names used in the reports. */
const val INTERSTITIAL = "Interstitial"

/**
 * Reports the app's events to AppMetrica.
 */
object YandexHelper {

    const val NATIVE = "Native"

    fun reportScreen(screen: String) {
        YandexMetrica.reportEvent(screen)
    }

    /**
     * The ad type goes in as an attribute rather than in the event name, so every ad type counts
     * under one "Ad shown" event.
     */
    fun reportAd(type: String) {
        YandexMetrica.reportEvent("Ad shown", mapOf<String, Any>("type" to type))
    }

    fun reportClickAd(type: String) {
        YandexMetrica.reportEvent("Ad clicked", mapOf<String, Any>("type" to type))
    }

    /** json holds the event's attributes as a JSON object. */
    fun reportNotification(json: String) {
        YandexMetrica.reportEvent("Notification", json)
    }
}
