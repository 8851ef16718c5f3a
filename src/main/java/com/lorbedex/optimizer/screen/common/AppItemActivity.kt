/*
 * Shows the user's apps loaded through AppViewModel, lets them tick entries, and on launch asks
 * ActivityManager to kill the background processes of the ticked packages before opening
 * CompleteActivity. The type extra read in onCreate picks the label set, the result message and
 * the reported screen name. Loaded data flows from the view model's LiveData into finishSearchApp,
 * which refills appList, the same list instance the adapter reads. Checkbox changes therefore land
 * in that shared list and become visible after notifyDataSetChanged.
 */
package com.lorbedex.optimizer.screen.common

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.model.App
import com.lorbedex.optimizer.screen.base.BaseActivity
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.utils.YandexHelper

import kotlinx.android.synthetic.main.activity_apps.*

import javax.inject.Inject

/**
 * A null emission from the view model closes the screen instead of showing the list.
 */
class AppItemActivity : BaseActivity() {
    private lateinit var viewModel: AppViewModel
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val appList: ArrayList<App> = ArrayList()
    /**
     * The adapter receives this exact list instance, so any change the activity makes to appList
     * is what the adapter renders.
     */
    private val adapter = AppItemAdapter(R.layout.item_app, appList)


    /**
     * This holds COOLER only until onCreate replaces it with the intent extra.
     */
    private var type = CompleteActivity.COOLER

    companion object {

        private const val EXTRA_TYPE = "TYPE"

        /**
         * The type is stored under EXTRA_TYPE, which onCreate reads back.
         */
        fun makeIntent(activity: AppCompatActivity, type: Int): Intent {
            val intent = Intent(activity, AppItemActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }
    }

    /**
     * Injection comes before the ViewModelProviders call because that call needs viewModelFactory,
     * a lateinit that would otherwise throw when read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apps)

        // ViewModelProviders returns the same AppViewModel after a configuration change, so its
        // already-created LiveData is reused rather than loaded again.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(AppViewModel::class.java)

        // COOLER is the default when the extra is missing; BATTERY switches labels to battery
        // wording, any other value keeps the CPU labels.
        type = intent.getIntExtra(EXTRA_TYPE, CompleteActivity.COOLER)

        initUI()

        // This is passed as isIncludeSystem.
        val isSystemApp = false

        viewModel.getAppItemsLiveData(isSystemApp).observe(this, Observer {

            // The view model posts null when the repository call fails.
            if (it == null) {
                finish()
            } else {
                finishSearchApp(it)
            }

        })

    }

    private fun initUI() {
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        iBack.setOnClickListener {
            finish()
        }

        if (type == CompleteActivity.BATTERY) {
            tLabel.setText(R.string.battery_saver_optimize)
            tDescription.setText(R.string.battery_saver_optimize_desc)
            tSubLabel.setText(R.string.battery_saver_apps)
            bLaunch.setText(R.string.battery_saver_optimize)
        }

        bLaunch.setOnClickListener {

            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
            val mgr = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            // Only the ticked apps are passed to killBackgroundProcesses.
            appList.filter { it.isChecked }.forEach {
                mgr.killBackgroundProcesses(it.applicationInfo.packageName)
            }

            // Only COOLER gets the cooled message; every other type, including BATTERY, gets the
            // time-increased one.
            val result = if (type == CompleteActivity.COOLER) {
                getString(R.string.complete_cpu_cooled)
            } else {
                getString(R.string.complete_time_increased)
            }

            // The activity finishes after starting the result screen, so Back does not return to
            // this list.
            val intent = CompleteActivity.makeIntent(this,result,type)

            startActivity(intent)

            finish()
        }


        // The header checkbox writes its state into every App and redraws the rows.
        checkSelect.setOnCheckedChangeListener { _, isChecked ->
            appList.forEach {
                it.isChecked = isChecked
                adapter.notifyDataSetChanged()
            }

        }
    }

    /**
     * The loading frame stays up, and the launch button and content stay hidden, until the first
     * list arrives.
     */
    private fun finishSearchApp(list: List<App>) {
        appList.clear()
        appList.addAll(list)
        adapter.notifyDataSetChanged()

        frameLoading.visibility = View.GONE
        bLaunch.visibility = View.VISIBLE
        cardContent.visibility = View.VISIBLE

    }

    /**
     * The screen name is reported again each time the activity returns to the foreground.
     */
    override fun onResume() {
        super.onResume()

        // BATTERY reports as the battery screen; any other type reports as CPU.
        val screen = if(type == CompleteActivity.BATTERY) {
            "SearchAppBattery Screen"
        } else {
            "SearchAppCpu Screen"
        }

        YandexHelper.reportScreen(screen)
    }
}
