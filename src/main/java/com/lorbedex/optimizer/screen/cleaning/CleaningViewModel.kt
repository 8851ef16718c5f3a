/*
 * Holds the scan state for the cleaning screen. It asks the repository for the cache group and for
 * an array of the other groups, passing itself as the SizeChangeListener so a running total grows
 * as files are found. Each result lives in a LiveData created on first request, which starts its
 * load exactly once; a failed load posts null. Subscriptions are collected and disposed in
 * onCleared.
 */
package com.lorbedex.optimizer.screen.cleaning

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorbedex.optimizer.model.FileGroupItem
import com.lorbedex.optimizer.repository.DataRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import javax.inject.Inject

@SuppressLint("CheckResult")
class CleaningViewModel @Inject constructor(private val repository: DataRepository) : ViewModel(), SizeChangeListener {

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Running total of the sizes reported through onAddFile; it is never reset within one view
     * model.
     */
    private var size: Long = 0
    val sizeLiveData: MutableLiveData<Long> = MutableLiveData()
    private var cacheLiveData: MutableLiveData<FileGroupItem?>? = null
    private var arrayLiveData: MutableLiveData<Array<FileGroupItem>?>? = null

    init {
        // Posts 0 so the first observer shows an initial size.
        sizeLiveData.postValue(size)
    }

    /**
     * The first call creates the LiveData and starts the load; later calls return the same
     * instance without loading again.
     */
    fun getFileGroupItemCacheLiveData(): MutableLiveData<FileGroupItem?> {
        if (cacheLiveData == null) {
            cacheLiveData = MutableLiveData()
            this.loadFileGroupItemCache()
        }

        return cacheLiveData!!
    }

    fun getFileGroupItemArrayLiveData(): MutableLiveData<Array<FileGroupItem>?> {
        if (arrayLiveData == null) {
            arrayLiveData = MutableLiveData()
            this.loadFileGroupItemArray()
        }

        return arrayLiveData!!
    }

    private fun loadFileGroupItemCache() {
        val disposable = repository.getFileGroupItemCache(this)
            .subscribe(Consumer {
                // postValue may be called from any thread; observers receive the value on the main
                // thread.
                cacheLiveData!!.postValue(it)
            }, Consumer {
                // Errors are replaced with null, which the activity treats as a failed search.
                cacheLiveData!!.postValue(null)
            })

        compositeDisposable.add(disposable)
    }

    private fun loadFileGroupItemArray() {
        val disposable = repository.getFileGroupItemArray(this)
            .subscribe(Consumer {
                arrayLiveData!!.postValue(it)
            }, Consumer {
                arrayLiveData!!.postValue(null)
            })

        compositeDisposable.add(disposable)
    }

    /**
     * Totals accumulate, e.g. reports of 4096 and then 1024 post 4096 and then 5120. Rapid posts
     * may be merged, so observers see only the latest total.
     */
    override fun onAddFile(fileSize: Long) {
        size += fileSize
        sizeLiveData.postValue(size)
    }

    /**
     * Disposing stops any scan still running once the view model is cleared.
     */
    override fun onCleared() {
        compositeDisposable.dispose()
    }

}
