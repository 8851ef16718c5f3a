/*
 * Loads the app list from DataRepository once per view model and exposes it through LiveData. A
 * successful load posts the list and an error posts null. The subscription is kept in a
 * CompositeDisposable, which is disposed in onCleared.
 */
package com.lorbedex.optimizer.screen.common

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorbedex.optimizer.model.App
import com.lorbedex.optimizer.repository.DataRepository

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class AppViewModel @Inject constructor(private val repository: DataRepository) : ViewModel() {
    private var appItemsLiveData: MutableLiveData<List<App>>? = null
    private val compositeDisposable = CompositeDisposable()

    /**
     * Only the first call creates the LiveData and starts a load; later calls return the same
     * instance and ignore the argument.
     */
    fun getAppItemsLiveData(isIncludeSystem: Boolean): MutableLiveData<List<App>> {
        if (appItemsLiveData == null) {
            appItemsLiveData = MutableLiveData()
            load(isIncludeSystem)
        }
        return appItemsLiveData!!
    }

    /**
     * This requires appItemsLiveData to be set already, or the !! in the callbacks throws.
     * postValue is used because it accepts calls from any thread.
     */
    fun load(isIncludeSystem: Boolean) {
        val subscribe = repository.getAppItems(isIncludeSystem)
                .subscribe({
                               appItemsLiveData!!.postValue(it)
                           }, {
                               appItemsLiveData!!.postValue(null)
                           })
        compositeDisposable.add(subscribe)
    }

    /**
     * Disposing stops a pending load from posting after the view model is gone.
     */
    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
