/*
 * Shows the results of a junk-file scan and deletes the files the user keeps checked. The view
 * model delivers three things: a running byte total, the cache group, and an array holding the APK
 * and temp groups. Each arrival is stored in a field and then checkAllSearchFinished runs. Once
 * all three groups are present, the search panel gives way to a totals panel and an expandable
 * list. The Launch button gathers the checked paths, deletes them on a background thread, opens
 * CompleteActivity and closes this screen.
 */
package com.lorbedex.optimizer.screen.cleaning

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.model.FileGroupItem
import com.lorbedex.optimizer.screen.base.BaseActivity
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.utils.MemoryUtils
import kotlinx.android.synthetic.main.activity_cleaning.*
import java.io.File
import javax.inject.Inject

@SuppressLint("CheckResult")
class CleaningActivity : BaseActivity(), View.OnClickListener, ExpandableAdapter.ExpandableListener {

    private lateinit var viewModel: CleaningViewModel

    /**
     * These three fields start as null and are filled by the observers; checkAllSearchFinished
     * waits until all three are non-null.
     */
    private var fileGroupItemCache: FileGroupItem? = null
    private var fileGroupItemApk: FileGroupItem? = null
    private var fileGroupItemTemp: FileGroupItem? = null
    /**
     * Holds the groups in the order cache, APK, temp, so list group positions follow that order.
     * It is set only after every search has finished, and remove() depends on that.
     */
    private var fileGroupItemList: ArrayList<FileGroupItem>? = null

    /**
     * Called by the adapter when a group header is tapped; isExpanded is the state before the tap,
     * so the group flips to the other state.
     */
    override fun expandGroupEvent(groupPosition: Int, isExpanded: Boolean) {
        if (isExpanded) {
            elv.collapseGroup(groupPosition)
        } else {
            elv.expandGroup(groupPosition)
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Dependencies are injected first so that viewModelFactory is set before the view model is
     * fetched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cleaning)

        // The view model is scoped to this activity, so after a rotation the same instance returns
        // with its loaded LiveData.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(CleaningViewModel::class.java)

        iBack.setOnClickListener(this)
        ivBack2.setOnClickListener(this)
        bLaunch.setOnClickListener(this)

        initObservers()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iBack -> {
                finish()
            }
            R.id.bLaunch -> {
                remove()
            }
            R.id.ivBack2 -> {
                finish()
            }
        }
    }

    /**
     * The first call to each getter creates its LiveData and starts that search; later calls reuse
     * it, and a new observer receives the last posted value.
     */
    private fun initObservers() {
        viewModel.sizeLiveData.observe(this, Observer {
            updateSize(it)
        })
        viewModel.getFileGroupItemCacheLiveData().observe(this, Observer {
            finishSearchAppCache(it)
        })
        viewModel.getFileGroupItemArrayLiveData().observe(this, Observer {
            finishSearchFile(it)
        })
    }

    /**
     * Splits the formatted size into number and unit, assuming a two-letter unit after one
     * separator, e.g. "12.3 MB" has length 7, giving "12.3" and "MB".
     */
    private fun updateSize(newSize: Long) {
        val humanReadableByteCount = MemoryUtils.humanReadableByteCount(newSize, true)
        val indexOf = humanReadableByteCount.length - 3
        val oneSize = humanReadableByteCount.substring(0, indexOf)
        tSize.text = oneSize

        val twoSize = humanReadableByteCount.substring(indexOf + 1, humanReadableByteCount.length)
        tvSizeMeasure.text = twoSize
    }

    /**
     * A null group means the cache search failed.
     */
    private fun finishSearchAppCache(group: FileGroupItem?) {
        group ?: finish()
        fileGroupItemCache = group
        checkAllSearchFinished()
    }

    private fun finishSearchFile(array: Array<FileGroupItem>?) {
        // A null array (a failed search) closes the screen; a non-null array must hold at least
        // two groups.
        array ?: return finish()

        // Index 0 is taken as the APK group and index 1 as the temp group.
        fileGroupItemApk = array[0]
        fileGroupItemTemp = array[1]

        checkAllSearchFinished()
    }

    /**
     * Runs after each search result; only the call that finds all three groups present builds the
     * results view.
     */
    private fun checkAllSearchFinished() {
        if (fileGroupItemApk == null || fileGroupItemCache == null || fileGroupItemTemp == null) return
        relativeSearch.visibility = View.GONE
        llClean.visibility = View.VISIBLE

        fileGroupItemList = ArrayList(3)
        fileGroupItemList?.add(fileGroupItemCache!!)
        fileGroupItemList?.add(fileGroupItemApk!!)
        fileGroupItemList?.add(fileGroupItemTemp!!)

        // The total is the sum of the three group sizes, e.g. 3000 + 1000 + 0 bytes gives 4000.
        val allSize = fileGroupItemCache!!.size + fileGroupItemApk!!.size + fileGroupItemTemp!!.size

        // With nothing found, the screen jumps straight to CompleteActivity with empty text.
        if (allSize == 0L) {
            startActivity(CompleteActivity.makeIntent(this, "", CompleteActivity.CLEAN))
            finish()
        }
        val humanReadableByteCount = MemoryUtils.humanReadableByteCount(allSize, true)
        val indexOf = humanReadableByteCount.length - 3
        val oneSize = humanReadableByteCount.substring(0, indexOf)
        tvSize2.text = oneSize

        val twoSize = humanReadableByteCount.substring(indexOf + 1, humanReadableByteCount.length)
        tvSizeMeasure2.text = twoSize

        // This activity is passed both as the context and as the expand listener, so header taps
        // return through expandGroupEvent.
        val adapter = ExpandableAdapter(this, this, fileGroupItemList!!)
        elv.setAdapter(adapter)
    }

    /**
     * Collects the paths and sums the sizes of checked items in every group. It needs
     * fileGroupItemList to be set and each group's fileItemList to be non-null.
     */
    private fun remove() {
        val listToClear = ArrayList<String>()
        var allSize: Long = 0
        fileGroupItemList!!.forEach { fileGroupItem ->
            fileGroupItem.fileItemList!!.forEach { fileItem ->
                if (fileItem.isChecked) {
                    listToClear.add(fileItem.path)
                    allSize += fileItem.size
                }
            }
        }

        // Deletion runs on its own thread, so CompleteActivity opens without waiting. The size
        // reported is the checked total, not the number of bytes actually removed.
        launchClean(listToClear)

        // When nothing is checked, the completion screen gets empty text.
        val text = if (allSize > 0) {
            MemoryUtils.humanReadableByteCount(allSize, true) + " " + getString(R.string.complete_junk_cleared)
        } else {
            ""
        }

        startActivity(CompleteActivity.makeIntent(this, text, CompleteActivity.CLEAN))
        finish()
    }

    /**
     * The thread is not tied to the activity and keeps running after finish(). Paths that no
     * longer exist are skipped, and an exception on one path is swallowed so the remaining paths
     * are still processed.
     */
    private fun launchClean(listToClear: ArrayList<String>) {
        Thread(Runnable {
            listToClear.forEach { filePath ->
                val fi = File(filePath)
                if (fi.exists()) {
                    try {
                        deleteRecursive(fi)
                    } catch (e: Exception) {
                    }
                }
            }
        }).start()
    }

    /**
     * Deletes depth-first, because File.delete cannot remove a non-empty directory. The boolean
     * result of each delete is ignored.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory)
            fileOrDirectory.listFiles().forEach {
                deleteRecursive(it)
            }
        fileOrDirectory.delete()
    }
}
