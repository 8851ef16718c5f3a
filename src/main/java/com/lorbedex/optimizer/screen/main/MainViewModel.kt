/*
 * Holds the current fragment as an observable Int that outlives configuration changes.
 */
package com.lorbedex.optimizer.screen.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    val currentFragmentLiveData: MutableLiveData<Int> = MutableLiveData()

    override fun onCleared() {}
}
