/*
 * Watches notifications posted by other apps and, when the user setting is on, cancels clearable
 * ones from apps not in the ignore set, storing each as a Notif in the repository. The
 * repository's notification list stream drives this service's own summary notification: a
 * non-empty list rebuilds it, and an empty one cancels it. On connect it sweeps notifications
 * already in the tray the same way, and the static listenerConnected flag gates every capture. A
 * local broadcast carrying the cancel command removes the summary and leaves foreground state.
 * canStartService lets callers check the setting, notification access and ignore set before
 * starting it.
 */
package com.lorbedex.optimizer.service.notification_listener

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.model.Notif
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.service.NotificationHelper
import com.lorbedex.optimizer.utils.SystemUtils

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * make service foreground and put notification.
 * create Listener to get store notifications.
 * listener to get state of service.
 */

class NotificationListerService : NotificationListenerService() {
    @Inject
    lateinit var dataRepository: DataRepository
    /**
     * A second injected repository, read here only for the clearing setting and the ignore set.
     */
    @Inject
    lateinit var keyStorage: DataRepository
    private var nlServiceReceiver: NLServiceReceiver? = null
    private val compositeDisposable = CompositeDisposable()
    /**
     * Assigned in onCreate before the first showNotification call, which reads it.
     */
    private lateinit var packageManagerI: PackageManager

    override fun onCreate() {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate()
        nlServiceReceiver = NLServiceReceiver()
        val filter = IntentFilter()
        filter.addAction(ACTION_SERVICE)
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // LocalBroadcastManager only delivers broadcasts sent inside this app's process.
        localBroadcastManager.registerReceiver(nlServiceReceiver!!, filter)
        this.packageManagerI = packageManager
        // The empty list makes the foreground call happen at creation, before any stored items
        // arrive.
        showNotification(arrayListOf<Notif>())
        createListener()

    }

    inner class NLServiceReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the "cancel" command acts; other values such as UPDATE are ignored here.
            if (intent.getStringExtra(KEY) == CANCEL) {
                stopForeground(true)
                val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                mNotificationManager.cancel(NOTIFICATION_ID)
            }
        }
    }

    private fun showNotification(notifList: List<Notif>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground(
                NOTIFICATION_ID, NotificationHelper.getNotificationListenerNotification
                    (this, this.packageManagerI, notifList)
            )
        else {
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.notify(
                NOTIFICATION_ID, NotificationHelper.getNotificationListenerNotification
                    (this, this.packageManagerI, notifList)
            )
        }
    }

    fun createListener() {
        // Each emitted list replaces the summary; errors go to the empty handler, which also ends
        // the subscription.
        val disposable = dataRepository.getNotificationItemList()
            .subscribe({ list ->
                if (list.isNotEmpty()) {
                    showNotification(list)
                } else {
                    showNotification(arrayListOf<Notif>())
                    // Builds the empty summary and then removes it by NOTIFICATION_ID.
                    cancelNotification(this)
                }
            }, { })
        compositeDisposable.add(disposable)
    }


    override fun onDestroy() {
        super.onDestroy()
        listenerConnected = false
        // Stops list updates so showNotification is no longer called after destruction.
        compositeDisposable.dispose()
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.unregisterReceiver(nlServiceReceiver!!)
        stopForeground(true)
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val ignored = keyStorage.appsNotClearNotification
        // Both the setting and a non-null ignore set are required; an empty set means clearable
        // notifications from every other app are captured.
        if (keyStorage.isClearNotifAppsEnabled && ignored != null) {
            val notif = createNotificationItemAndCancel(sbn, ignored)
            if (notif != null) {
                dataRepository.addNotificationItems(arrayListOf<Notif>(notif))
            }
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {}

    /**
     * Captures posted before binding are only picked up by the sweep in createNotificationList.
     */
    override fun onListenerConnected() {
        listenerConnected = true
        createNotificationList()
    }

    override fun onBind(intent: Intent): IBinder? {
        return super.onBind(intent)
    }

    override fun onListenerDisconnected() {
        listenerConnected = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the system is asked to bind the listener again; below that nothing here
            // reconnects it.
            NotificationListenerService.requestRebind(
                ComponentName(
                    this,
                    NotificationListerService::class.java
                )
            )
        }
    }

    private fun createNotificationItemAndCancel(sbn: StatusBarNotification, clearIgnoreSet: Set<String>): Notif? {
        val packageName = sbn.packageName
        // Skips non-clearable notifications, empty package names, ignored apps, this app's own
        // notifications (so the summary is never cancelled) and anything arriving while
        // disconnected.
        if (sbn.isClearable && !TextUtils.isEmpty(packageName) && !clearIgnoreSet.contains(
                packageName
            ) && packageName != getPackageName() && listenerConnected
        ) {
            val time = sbn.postTime
            var title: String? = sbn.notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)?.toString()
            // A missing title becomes "", which keeps the !! below from failing; text is handled
            // the same way.
            if (TextUtils.isEmpty(title)) {
                title = ""
            }
            var text: String? = sbn.notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)?.toString()
            if (TextUtils.isEmpty(text)) {
                text = ""
            }
            val notif = Notif(title!!, text!!, time, packageName)
            // Key-based cancel exists from API 21; older versions cancel by package, tag and id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cancelNotification(sbn.key)
            } else {
                cancelNotification(sbn.packageName, sbn.tag, sbn.id)
            }
            return notif
        }
        return null
    }

    private fun createNotificationList() {
        val notifList = ArrayList<Notif>()
        val ignored = keyStorage.appsNotClearNotification
        if (listenerConnected) {
            if (keyStorage.isClearNotifAppsEnabled && ignored != null) {
                val sbns = activeNotifications
                for (sbn in sbns) {
                    val notif = createNotificationItemAndCancel(sbn, ignored)
                    if (notif != null) {
                        notifList.add(notif)
                    }
                }
                // Stored as one batch; when nothing matched, an empty list is still passed.
                dataRepository.addNotificationItems(notifList)
            }
        }
    }

    private fun cancelNotification(context: Context) {
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Uses the same id as the summary, so this removes it.
        mNotificationManager.cancel(NOTIFICATION_ID)
    }


    companion object {
        private val TAG = NotificationListerService::class.java.simpleName
        const val KEY = "command"
        const val UPDATE = "update"
        const val CANCEL = "cancel"
        /**
         * Process-wide; set true on connect and false on disconnect or destroy, and checked before
         * every capture.
         */
        var listenerConnected = false
        const val ACTION_SERVICE = "com.security.antivirus.NOTIFICATION_LISTENER_SERVICE"
        const val NOTIFICATION_ID = 1
        const val CHANNEL_ID = "Clear Notification"

        /**
         * True only when clearing is enabled, notification access is granted and an ignore set
         * exists, the same settings onNotificationPosted needs before it captures anything.
         */
        fun canStartService(context: Context, dataRepository: DataRepository): Boolean {
            return (dataRepository.isClearNotifAppsEnabled && SystemUtils.isHasAccessToNotification(context)
                    && dataRepository.appsNotClearNotification != null)
        }
    }
}
