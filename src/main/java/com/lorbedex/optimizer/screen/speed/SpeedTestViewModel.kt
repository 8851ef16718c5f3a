/*
 * Runs a speed test as a chain of repository calls: ping first, then download, then upload. All
 * three results are collected into one NetworkSpeed. Live readings arrive through the
 * SpeedListener callback, and progress is published as LOADING, LOADED or ERROR.
 */
package com.lorbedex.optimizer.screen.speed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorbedex.optimizer.model.NetworkSpeed
import com.lorbedex.optimizer.model.Speed
import com.lorbedex.optimizer.repository.DataRepository
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The fragment treats LOADED and ERROR alike as "not running" and only adds a toast for ERROR.
 */
const val LOADING = 0
const val LOADED = 1
const val ERROR = 2

class SpeedTestViewModel @Inject constructor(private val repository: DataRepository) : ViewModel(), SpeedListener {

    val networkSpeedLiveData = MutableLiveData<NetworkSpeed>()
    val speedLiveData = MutableLiveData<Speed>()
    val loadingLiveData = MutableLiveData<Int>()

    private val compositeDisposable = CompositeDisposable()
    private var networkSpeed = NetworkSpeed()
    /**
     * Starts true, so readings that arrive before load() or after stop() are dropped.
     */
    private var isStopped = true

    private fun launchTestSpeed(isDownload: Boolean = true) {
        // A download result calls this method again for upload. An upload result ends the run,
        // posting LOADED before the final NetworkSpeed.
        compositeDisposable.add(repository.getSpeed(isDownload, this).subscribe({ speed ->
            if (speed.isDownload) {
                networkSpeed.downloadSpeed = speed.speed
                launchTestSpeed(false)
            } else {
                networkSpeed.uploadSpeed = speed.speed
                loadingLiveData.postValue(LOADED)
                networkSpeedLiveData.postValue(networkSpeed)
            }
        }, {
            loadingLiveData.postValue(ERROR)
        }))
    }

    fun load() {
        isStopped = false
        // A fresh object per run, so values from an earlier test never leak into this one.
        networkSpeed = NetworkSpeed()
        loadingLiveData.postValue(LOADING)
        compositeDisposable.add(repository.getPing().subscribe({
            networkSpeed.ping = it
            launchTestSpeed()
        }, {
            loadingLiveData.postValue(ERROR)
        }))
    }

    fun stop() {
        isStopped = true
        repository.stopLoading()
        // clear() cancels the running calls but keeps the container usable for the next load(),
        // unlike dispose() in onCleared.
        compositeDisposable.clear()
        loadingLiveData.postValue(LOADED)
    }

    override fun onSpeedUpdate(speed: Speed) {
        if (!isStopped) speedLiveData.postValue(speed)
    }

    override fun onCleared() {
        repository.stopLoading()
        compositeDisposable.dispose()
    }
}
