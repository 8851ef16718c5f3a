/*
 * Shows notifications from ClearNotifViewModel's LiveData in a RecyclerView backed by
 * NotifAdapter, lets the user tick items and clear them, and hides the list behind an enable panel
 * until clearing is switched on. Dagger injection in onCreate sets the factory and DataRepository
 * before onViewCreated builds the view model, the adapter and the observer. The host activity must
 * implement OnFragmentListener, because onAttach stores it as both mContext and listener. onResume
 * checks the enabled state each time, so coming back from the system access settings switches
 * between llEnable and cardContent.
 */
package com.lorbedex.optimizer.screen.clear_notification

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.model.Notif
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.service.notification_listener.NotificationListerService
import com.lorbedex.optimizer.utils.SystemUtils
import com.lorbedex.optimizer.utils.YandexHelper
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_clear_notification.*
import javax.inject.Inject

/**
 * Acts as the adapter's callback for item taps and checked counts, and as the click handler for
 * both buttons.
 */
class ClearNotifFragment : Fragment(), NotifAdapter.NotificationItemAdapterListener, View.OnClickListener {

    private val compositeDisposable = CompositeDisposable()
    private var adapter: NotifAdapter? = null

    private lateinit var viewModel: ClearNotifViewModel
    private lateinit var packageManager: PackageManager

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var dataRepository: DataRepository

    private var mContext: Context? = null
    private var listener: ClearNotifFragment.OnFragmentListener? = null

    /**
     * Injection runs before super.onCreate so the injected fields exist before any later lifecycle
     * step reads them, and context is already attached because onAttach comes first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (context!!.applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        packageManager  = context!!.packageManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_clear_notification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same view model and its LiveData are reused across view
        // recreation.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ClearNotifViewModel::class.java)
        adapter = NotifAdapter(packageManager, this)
        recycler.layoutManager = LinearLayoutManager(mContext)
        recycler.adapter = adapter
        bClear.setOnClickListener(this)
        bEnable.setOnClickListener(this)

        initObserver()

        // Ticking or unticking checkAll pushes that state to every item through the adapter.
        checkAll.setOnCheckedChangeListener { _, isChecked ->
            adapter!!.changeAllCheck(isChecked)
        }

    }

    private fun initObserver() {

        // Each non-empty emission replaces the adapter data and sets the count to the full list
        // size, for example 3 notifications show a count of 3 and enable bClear, while an empty
        // list hides the recycler, shows tEmpty and disables bClear.
        viewModel.notifsLiveData.observe(this, Observer<List<Notif>> {
            if (it.isNotEmpty()) {
                adapter!!.changeDataSet(it)
                recycler.visibility = View.VISIBLE
                tEmpty.visibility = View.GONE
                setCheckedCount(it.size)
            } else {
                recycler.visibility = View.GONE
                tEmpty.visibility = View.VISIBLE
                setCheckedCount(0)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bClear -> {
                // The label is built from checkList before removal, for example 4 ticked items
                // give the complete_lock_count text followed by " 4".
                val checkList = adapter!!.checkList
                val str = "${this@ClearNotifFragment.getString(R.string.complete_lock_count)} ${checkList.size}"
                viewModel.removeNotificationItemList(checkList)

                (mContext!!.applicationContext as Delegate).initAdHelper(activity!!, R.string.ad_inter_notification1, R.string.ad_inter_notification2, R.string.ad_inter_notification3)

                // The cast requires the host context to be an AppCompatActivity.
                startActivity(CompleteActivity.makeIntent(mContext!! as AppCompatActivity, str, CompleteActivity.CLEAR_NOTIFICATION))
            }
            R.id.bEnable -> {
                // The flag is set before the access check, so onResume later shows the list as
                // soon as notification access is granted.
                dataRepository.isClearNotifAppsEnabled = true

                // A non-null set is needed because isClearNotifEnabled treats a null set as
                // disabled.
                if(dataRepository.appsNotClearNotification == null)
                    dataRepository.appsNotClearNotification = mutableSetOf()

                // Without notification access the host activity is asked to handle enabling.
                if (dataRepository.appsNotClearNotification == null
                        || !SystemUtils.isHasAccessToNotification(context!!)
                        || dataRepository.appsNotClearNotification == null)
                    listener!!.onClearNotificationEnableClick()
                else {
                    dataRepository.isClearNotifAppsEnabled = true
                    // From Android O, a background start of the listener service must go through
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext!!.startForegroundService(Intent(mContext!!, NotificationListerService::class.java))
                    }else{
                        mContext!!.startService(Intent(mContext!!, NotificationListerService::class.java))
                    }

                    // The panels switch right away instead of waiting for the next onResume.
                    cardContent.visibility = View.VISIBLE
                    llEnable.visibility = View.GONE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if(isClearNotifEnabled()) {
            cardContent.visibility = View.VISIBLE
            llEnable.visibility = View.GONE
        }else{
            llEnable.visibility = View.VISIBLE
            cardContent.visibility = View.GONE
        }
        YandexHelper.reportScreen("ClearNotification Screen")
    }

    override fun onClickItem(notif: Notif) {
        // Packages without a launchable activity return null, and the tap then does nothing.
        val intent = packageManager.getLaunchIntentForPackage(notif.packageName)
        if (intent != null) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * A count of zero disables bClear so an empty selection cannot be cleared.
     */
    override fun setCheckedCount(count: Int) {
        if(count==0){
            bClear.isEnabled = false
            bClear.isClickable = false
        }else {
            bClear.isEnabled = true
            bClear.isClickable = true
        }
        tvCount.text = "${getString(R.string.clear_notif_count)} $count"
    }

    /**
     * All three conditions must hold: the stored flag, granted notification access and a non-null
     * exception set.
     */
    private fun isClearNotifEnabled(): Boolean {
        if(!dataRepository.isClearNotifAppsEnabled
                || !SystemUtils.isHasAccessToNotification(mContext!!)
                || dataRepository.appsNotClearNotification == null)
            return false
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear keeps the container usable for a recreated view, while dispose in onDestroy ends
        // it for good.
        compositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here means listener and mContext can be dereferenced with !! for as long as the
        // fragment is attached.
        if(context !is ClearNotifFragment.OnFragmentListener){
            throw RuntimeException("$context must implement OnFragmentListener")
        }else {
            mContext = context
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the references keeps the fragment from holding on to the activity after it has
        // been detached.
        mContext = null
        listener = null
    }

    interface OnFragmentListener{
        fun onClearNotificationEnableClick()
    }

    companion object {
        private const val EXTRA_CATEGORY_ID = "category_id"
    }
}
