/*
 * Lets the user choose which apps, from the list AppViewModel supplies, are left out of
 * notification clearing, keeping the excluded package names in DataRepository. onCreate wires the
 * master checkbox that turns clearing on or off and observes the app list, and finishSearchApp
 * marks, sorts and shows those apps. Each item click edits the in-memory appsIgnore set and writes
 * it back at once, and pressing back writes it again. appsIgnore is assigned before the observer
 * is registered because finishSearchApp reads it for every delivered list.
 */
package com.lorbedex.optimizer.screen.clear_notification

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.model.App
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.common.AppItemAdapter
import com.lorbedex.optimizer.screen.common.AppViewModel
import com.lorbedex.optimizer.service.notification_listener.NotificationListerService
import com.lorbedex.optimizer.utils.YandexHelper

import kotlinx.android.synthetic.main.activity_clear_notification_ignore.*

import javax.inject.Inject

class ClearNotifIgnoreActivity : AppCompatActivity(), AppItemAdapter.OnItemClick {

    companion object

    @Inject
    lateinit var dataRepository: DataRepository
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: AppViewModel
    private lateinit var appsIgnore: MutableSet<String>

    private val appList: ArrayList<App> = ArrayList()
    /**
     * The adapter keeps a reference to this exact list, so finishSearchApp refills it in place
     * instead of assigning a new one.
     */
    private val adapter: AppItemAdapter = AppItemAdapter(R.layout.item_app2, appList, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear_notification_ignore)

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(AppViewModel::class.java)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        iBack.setOnClickListener { finish() }
        tLabel.setText(R.string.clear_notif_ignore)
        // Swallows clicks so the list underneath the shadow can't be used
        viewShadow.setOnClickListener { }

        // The listener is attached before the stored value is restored, so that restore runs this
        // block whenever it changes the checkbox state. Unchecking stores the flag, covers the
        // list with the shadow and sends CANCEL to NotificationListerService through a local
        // broadcast.
        cbCheck.setOnCheckedChangeListener { _, checked ->
            dataRepository.isClearNotifAppsEnabled = checked
            if (checked) {
                viewShadow.visibility = View.GONE
            } else {
                viewShadow.visibility = View.VISIBLE
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(NotificationListerService.ACTION_SERVICE).putExtra(NotificationListerService.KEY, NotificationListerService.CANCEL))
            }
        }
        cbCheck.isChecked = dataRepository.isClearNotifAppsEnabled

        // A null stored set becomes an empty one, and this same object is what later gets written
        // back.
        appsIgnore = dataRepository.appsNotClearNotification ?: mutableSetOf()
        viewModel.getAppItemsLiveData(true).observe(this, Observer { list ->
            if (list != null)
                finishSearchApp(list)
            else
                finish()
        })
    }

    override fun onItemClick(app: App) {
        val packageName = app.applicationInfo.packageName
        // Unchecked means excluded, matching finishSearchApp, so an unchecked app is added and any
        // other has its package removed.
        if (!app.isChecked) {
            appsIgnore.add(packageName)
        } else {
            if (appsIgnore.contains(packageName))
                appsIgnore.remove(packageName)
        }
        // Saving on every click keeps changes even when the screen is closed through iBack, which
        // calls finish without passing through onBackPressed.
        dataRepository.appsNotClearNotification = appsIgnore
    }

    override fun onBackPressed() {
        dataRepository.appsNotClearNotification = appsIgnore
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("ClearNotifIgnore Screen")
    }

    //region Apps
    fun finishSearchApp(list: List<App>) {
        // Works on a copy that shadows the field, so the adapter's list changes only in the final
        // swap.
        val appList = ArrayList<App>()
        appList.addAll(list)

        for (app in appList) {
            if (appsIgnore.contains(app.applicationInfo.packageName))
                // Only clears the flag; apps outside the set keep whatever isChecked they arrived
                // with.
                app.isChecked = false
        }

        // false sorts before true, so excluded apps come first: [A(true), B(false)] becomes [B,
        // A]. The sort is stable, so each group keeps its incoming order.
        appList.sortWith(Comparator { app1, app2 -> app1.isChecked.compareTo(app2.isChecked) })

        this.appList.clear()
        this.appList.addAll(appList)

        // The list is refreshed before the loading spinner is swapped for the content card.
        adapter.notifyDataSetChanged()
        pbLoading.visibility = View.GONE
        cardContent.visibility = View.VISIBLE
    }

    //endregion
}
