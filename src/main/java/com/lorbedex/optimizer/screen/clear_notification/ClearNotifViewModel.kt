/*
 * Exposes notification items for the screen as LiveData, loading them lazily from DataRepository.
 * The first read of notifsLiveData creates the holder and starts load, whose subscription posts
 * each emitted list with postValue, so emissions may come from any thread. load assumes
 * notifsField already exists, so it is only usable after notifsLiveData has been read. Errors hit
 * an empty handler and leave the value as it was, and onCleared disposes the subscription.
 */
package com.lorbedex.optimizer.screen.clear_notification

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorbedex.optimizer.model.Notif
import com.lorbedex.optimizer.repository.DataRepository

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class ClearNotifViewModel @Inject constructor(private val repository: DataRepository): ViewModel() {
    private var notifsField: MutableLiveData<List<Notif>>? = null
    private val compositeDisposable = CompositeDisposable()

    val notifsLiveData: MutableLiveData<List<Notif>>
    get() {
        if (notifsField == null) {
            notifsField = MutableLiveData()
            load()
        }
        return notifsField!!
    }

    fun load() {
        compositeDisposable.add(repository.getNotificationItemList()
                .subscribe({ notifs -> notifsField!!.postValue(notifs) }, {}))
    }

    fun removeNotificationItemList(notifList: List<Notif>) {
        repository.removeNotificationItemList(notifList)
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
