/*
 * Tracks whether the app process is visible, keeping two shared flags in the companion object for
 * other code to read. ON_START raises the foreground flag. ON_STOP clears it and raises the
 * interstitial flag.
 */
package com.lorbedex.optimizer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Класс-обсервер который получает состояния приложения
 */
class ApplicationObserver : LifecycleObserver {

    companion object {
        var APP_IS_IN_FOREGROUND = false
        /**
         * This flag becomes true after every trip to the background. Delegate.onCreate resets it
         * to false right after registering this observer.
         */
        var IS_NEED_SHOW_INTERSTITIAL = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        APP_IS_IN_FOREGROUND = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        APP_IS_IN_FOREGROUND = false
        IS_NEED_SHOW_INTERSTITIAL = true
    }
}
