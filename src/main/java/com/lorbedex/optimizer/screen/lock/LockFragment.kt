/*
 * Lets the user choose which installed apps are locked, saves that choice in DataRepository and
 * starts AppLockerService. onCreate injects dependencies and loads the saved package set.
 * onViewCreated binds the adapter and, on first load, observes the view model's app list, which is
 * handled by onFinishSearchApp. Each checkbox change goes through onItemClick, which saves the set
 * and broadcasts CHANGE_PREF. hasPermission decides whether the block button is shown and whether
 * onResume starts the service. The host activity must implement OnFragmentListener, which onAttach
 * enforces.
 */
package com.lorbedex.optimizer.screen.lock

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.model.App
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.common.AppItemAdapter
import com.lorbedex.optimizer.screen.common.AppViewModel
import com.lorbedex.optimizer.service.app_locker.AppLockerService
import com.lorbedex.optimizer.utils.SystemUtils

import javax.inject.Inject

class LockFragment : Fragment(), AppItemAdapter.OnItemClick {
    private lateinit var viewModel: AppViewModel

    private var listener: OnFragmentListener? = null

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var dataRepository: DataRepository
    /**
     * Working copy of the locked package names, written back to dataRepository after every change.
     * While it is null, onFinishSearchApp treats every app as locked.
     */
    private var appsLocked: MutableSet<String>? = null

    /**
     * The adapter holds this same list, so clearing and refilling it and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    private var appList: ArrayList<App> = ArrayList()
    private var adapter =
        AppItemAdapter(R.layout.item_lock_app, appList, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        (context!!.applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)

        viewModel =
            ViewModelProviders.of(this, viewModelFactory).get(AppViewModel::class.java)
        appsLocked = dataRepository.appsLocked
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        // Both the list and the adapter are fields, so they outlive a recreated view; if apps are
        // already loaded, the content is shown again instead of being fetched again.
        if (appList.isEmpty()) {
            viewModel.getAppItemsLiveData(false).observe(this, Observer<List<App>> { appItems ->
                if (appItems != null) {
                    onFinishSearchApp(appItems)
                }
            })
        } else {
            requireView().findViewById<FrameLayout>(R.id.frameLoading).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.bBlock).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.cardContent).visibility = View.VISIBLE
        }
        // Once a pattern exists and locking is enabled, the block button has nothing left to do.
        if (hasPermission()) {
            requireView().findViewById<AppCompatButton>(R.id.bBlock).visibility = View.GONE
        }

        // Checking "all" flips every row in the adapter, then runs onItemClick for each app so
        // that appsLocked follows each app's isChecked. This sends one CHANGE_PREF broadcast per
        // app.
        requireView().findViewById<AppCompatCheckBox>(R.id.checkAll)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                adapter.changeAllCheck(isChecked)
                appList.forEach { onItemClick(it) }
            }
        // The chain picks one step: with no pattern, the host shows pattern creation; if
        // usage-stats access is missing and isHasOption holds, the host opens the warning screen;
        // otherwise the service is started. From API 26 (O) the service must be started with
        // startForegroundService.
        requireView().findViewById<AppCompatButton>(R.id.bBlock).setOnClickListener {
            dataRepository.isAppsLockEnabled = true
            if (TextUtils.isEmpty(dataRepository.patternLock))
                listener!!.showCreateLock()
            else if (!SystemUtils.isStatAccessPermissionSet(context!!)
                && SystemUtils.isHasOption(context!!)
            )
                listener!!.openWarningScreen()
            else {
                dataRepository.isAppsLockEnabled = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context!!.startForegroundService(
                        Intent(context, AppLockerService::class.java)
                    )
                } else {
                    context!!.startService(
                        Intent(context, AppLockerService::class.java)
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (hasPermission()) {
            requireView().findViewById<AppCompatButton>(R.id.bBlock).visibility = View.GONE
            // The service is started only while its LAUNCHED flag is false.
            if (!AppLockerService.LAUNCHED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context!!.startForegroundService(
                        Intent(context, AppLockerService::class.java)
                    )
                } else {
                    context!!.startService(Intent(context, AppLockerService::class.java))
                }
            }
        }
    }

    /**
     * Returns true only when usage-stats access is not blocking, a pattern is stored and
     * isAppsLockEnabled is set. For example, a stored pattern with isAppsLockEnabled false gives
     * false.
     */
    private fun hasPermission(): Boolean {
        if (!SystemUtils.isStatAccessPermissionSet(context!!)
            && SystemUtils.isHasOption(context!!)
        )
            return false
        if (!TextUtils.isEmpty(dataRepository.patternLock)) {
            return dataRepository.isAppsLockEnabled
        }
        return false
    }

    /**
     * Because appsLocked is a Set, adding a package that is already there has no effect. The whole
     * set is then saved and CHANGE_PREF is broadcast.
     */
    override fun onItemClick(app: App) {
        val packageName = app.applicationInfo.packageName
        if (app.isChecked) {
            appsLocked!!.add(packageName)
        } else {
            if (appsLocked!!.contains(packageName)) {
                appsLocked!!.remove(packageName)
            }
        }
        dataRepository.appsLocked = appsLocked
        val sendBrIntent = Intent(AppLockerService.CHANGE_PREF)
        activity?.sendBroadcast(sendBrIntent)
    }

    /**
     * If the fragment is detached (context null), nothing is done. Each app is marked checked when
     * its package is in appsLocked, or when appsLocked is null. The sort is stable, so [A, B✓, C,
     * D✓] becomes [B, D, A, C]. Saved packages that are no longer installed are dropped: {x, y}
     * with x and z installed becomes {x}. When appsLocked is null, every installed package becomes
     * locked, matching the all-checked rows.
     */
    fun onFinishSearchApp(list: List<App>) {
        val apps = ArrayList(list)
        if (context != null) {
            val installedPackages: MutableSet<String> = LinkedHashSet()
            for (app in apps) {
                val packageName = app.applicationInfo.packageName
                installedPackages.add(packageName)
                app.isChecked = appsLocked == null || appsLocked!!.contains(packageName)
            }

            // Checked apps come first
            apps.sortWith (Comparator{ object1, object2 ->
                (if (object2.isChecked) 1 else 0).compareTo(if (object1.isChecked) 1 else 0)
            })
            var newAppsLocked: MutableSet<String> = LinkedHashSet()
            if (appsLocked != null) {
                for (pack in appsLocked!!) {
                    if (installedPackages.contains(pack))
                        newAppsLocked.add(pack)
                }
                appsLocked = newAppsLocked
            } else appsLocked = installedPackages
            dataRepository.appsLocked = appsLocked
            appList.clear()
            appList.addAll(apps)
            adapter.notifyDataSetChanged()
            // findViewById returns a platform type, so the loading frame is checked before it is
            // hidden.
            if ((requireView().findViewById<FrameLayout>(R.id.frameLoading) != null)) {
                requireView().findViewById<FrameLayout>(R.id.frameLoading).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.cardContent).visibility =
                    View.VISIBLE
            }
            if (!hasPermission())
                requireView().findViewById<AppCompatButton>(R.id.bBlock).visibility = View.VISIBLE
        }
    }

    /**
     * Implemented by the host activity; used by the block button to send the user to pattern
     * creation or to the warning screen.
     */
    interface OnFragmentListener {
        fun showCreateLock()
        fun openWarningScreen()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentListener")
        }
    }

    /**
     * Drops the reference to the host, so the fragment does not hold the detached activity.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

}
