/*
 * Keeps a foreground service running that watches which app is in front and opens LockActivity
 * when that app is in the locked set. onCreate injects the repository, registers a receiver for
 * screen on/off, unlock and settings-change broadcasts, and posts the notification; onStartCommand
 * stores the context and calls run(), which starts the polling MyThread only when locked apps and
 * a pattern both exist. MyThread checks the front app once a second, using usage events or, before
 * Lollipop, ActivityManager. Unlock broadcasts feed unlocked packages to the thread, and
 * screen-off stops it after four seconds unless the screen comes back on. MyThread reads the
 * context set in onStartCommand, so it must not be built before that.
 */
package com.lorbedex.optimizer.service.app_locker

import android.app.ActivityManager
import android.app.NotificationManager
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.lock.LockActivity
import com.lorbedex.optimizer.service.NotificationHelper
import com.lorbedex.optimizer.utils.SystemUtils

import java.util.Collections
import javax.inject.Inject

class AppLockerService : Service() {

	@Inject
	lateinit var dataRepository: DataRepository

	private var mThread: MyThread? = null
	private var context: Context? = null
	private var receiverLock: LockReceiver? = null
	var pm: PackageManager? = null
	var isNeedClose = false

	override fun onCreate() {
		(applicationContext as Delegate).component.inject(this)
		super.onCreate()
		// LAUNCHED is a process-wide flag that other code can read to see whether this service is
		// alive.
		LAUNCHED = true
		receiverLock = LockReceiver()
		val filter = IntentFilter()
		filter.addAction(Intent.ACTION_SCREEN_ON)
		filter.addAction(Intent.ACTION_SCREEN_OFF)
		filter.addAction(UNLOCK_ACTION)
		filter.addAction(CHANGE_PREF)
		// Not exported: only this app's own broadcasts and system screen broadcasts reach the
		// receiver.
		ContextCompat.registerReceiver(this, receiverLock, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
		showNotification()
	}

	override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
		context = this
		showNotification()
		pm = packageManager
		run()
		// After a kill the system does not restart the service on its own.
		return Service.START_NOT_STICKY
	}

	private fun showNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On O and later the notification keeps the service in the foreground; below O it is
			// only posted.
			startForeground(NOTIFICATION_ID, NotificationHelper.getAppLockerNotification(this))
		} else {
			val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
			notificationManager.notify(NOTIFICATION_ID, NotificationHelper.getAppLockerNotification(this))
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		LAUNCHED = false
		context = null
		exit()
		if (receiverLock != null) {
			try {
				unregisterReceiver(receiverLock)
				receiverLock = null
			} catch (e: Exception) {
			}
		}
		stopForeground(true)
	}

	fun run() {
		// At most one live polling thread; a closed thread whose loop has ended lets run() create
		// a fresh one.
		if (mThread != null && mThread!!.isAlive) return
		if (dataRepository.appsLocked == null) {
			return
		}
		if (dataRepository.appsLocked!!.size > 0) {
			if (!TextUtils.isEmpty(dataRepository.patternLock)) {
				// We may start the "background" thread
				mThread = MyThread()
				mThread!!.start()
			}
		}
	}

	fun exit() {
		mThread?.close()
	}

	/**
	 * run() may start a new thread, which reads settings itself; otherwise the live thread reloads
	 * the set and lock mode.
	 */
	fun changeSettings() {
		run()
		mThread?.updateSettings()
	}

	fun addPackageName(packageName: String) {
		mThread?.addPackage(packageName)
	}

	override fun onBind(intent: Intent?): IBinder? {
		return null
	}

	inner class MyThread : Thread() {

		/**
		 * Chooses the lock mode: true relocks an app once the user leaves it, false keeps it
		 * unlocked for this thread's lifetime.
		 */
		private var isNeedLockAfterCloseApp = false
		private lateinit var blockAppSet: Set<String>
		private var usageStatsManager: UsageStatsManager? = null
		private var am: ActivityManager? = null
		@Volatile
		private var running = false
		private var lastUnlockPackageName = ""
		/**
		 * The app's own package, including LockActivity, is never locked.
		 */
		private var ignorePackage: String = context!!.packageName
		/**
		 * Synchronized because addPackage writes from the receiver while the loop reads it.
		 */
		private val unlockPackageMutableSet = Collections.synchronizedSet(mutableSetOf<String>())

		init {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
			else
				usageStatsManager = context!!.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
		}

		override fun run() {
			updateSettings()
			// If close() already cleared the manager, e.g. updateSettings found no locked apps,
			// the loop never starts.
			running = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) am != null else usageStatsManager != null
			var topApp: String
			while (running) {
				topApp = getTopApp()
				// No app came to the front within the last ten seconds, so the one in front is unchanged.
				if (topApp.isNotEmpty() && topApp != ignorePackage) {
					// если настройках поставлено блокировать при выходе из приложения
					if (isNeedLockAfterCloseApp) {
						// Если последний разблокированный пакет
						// не равен пакету текущего приложения - оставляем пустым
						if (lastUnlockPackageName != topApp) lastUnlockPackageName = ""
						// Example: user unlocks X, so lastUnlockPackageName = X and X stays open;
						// switching to Y clears it, and returning to X locks again.
						if (blockAppSet.contains(topApp) && lastUnlockPackageName != topApp) {
							passwordLock(topApp)
						}
					} else {
						// иначе блокировать по настройкам
						if (blockAppSet.contains(topApp) && !unlockPackageMutableSet.contains(topApp)) {
							// Unlocks stay in this set until the thread ends; screen-off stops the
							// thread, so a new thread starts with an empty set.
							passwordLock(topApp)
						}
					}
				}
				try {
					sleep(1000)
				} catch (e: Exception) {
					// The current thread has been interrupted, continue.
				}
			}
		}

		fun updateSettings() {
			// If the list of selected apps is missing, we stop.
			if (dataRepository.appsLocked == null) {
				close()
				return
			}
			blockAppSet = dataRepository.appsLocked!!
			isNeedLockAfterCloseApp = dataRepository.lockAfterCloseApp

			// An empty set ends the loop at its next check.
			if (blockAppSet.isEmpty()) {
				close()
			}
		}

		/**
		 * Method for detect top application
		 *
		 * @return package name of top application
		 */
		fun getTopApp(): String {
			// Keeps the last MOVE_TO_FOREGROUND package within the last 10000 ms; e.g. A at -8 s
			// and B at -3 s return B, and no event returns "".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				val runningActivity: String
				val end = System.currentTimeMillis()
				val begin = end - 10000
				val event = UsageEvents.Event()
				var staEvent: String? = ""
				val usageEvents = usageStatsManager?.queryEvents(begin, end)
				while (usageEvents != null && usageEvents.hasNextEvent()) {
					usageEvents.getNextEvent(event)
					if (UsageEvents.Event.MOVE_TO_FOREGROUND == event.eventType) {
						staEvent = event.packageName
					}
				}
				runningActivity = staEvent!!

				return if (!TextUtils.isEmpty(runningActivity)) {
					runningActivity
				} else ""
			} else {
				if (am != null) {
					val taskInfo = am!!.runningAppProcesses
					// The first process in the list is taken as the front app.
					return taskInfo[0].processName
				}
			}
			return ""
		}

		/**
		 * NEW_TASK is needed to start an activity from a service; without a context the service is
		 * gone, so the thread stops.
		 */
		fun passwordLock(packageName: String) {
			if (context != null) {
				val intent = LockActivity.makeIntent(context!!, packageName)
				intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
				context!!.startActivity(intent)
			} else {
				close()
			}
		}

		fun addPackage(packageName: String) {
			if (isNeedLockAfterCloseApp)
				lastUnlockPackageName = packageName
			else
				unlockPackageMutableSet.add(packageName)
		}

		/**
		 * The loop stops at its next check, within about one second; clearing the managers keeps
		 * run() from restarting it.
		 */
		fun close() {
			running = false
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				usageStatsManager = null
			am = null
		}
	}

	inner class LockReceiver : BroadcastReceiver() {

		override fun onReceive(context: Context, intent: Intent) {
			when (intent.action) {
				// On Lollipop and later the thread restarts only with usage access granted; older
				// versions need no such permission.
				Intent.ACTION_SCREEN_ON -> if (SystemUtils.isStatAccessPermissionSet(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					isNeedClose = false
					run()
				} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					isNeedClose = false
					run()
				}

				Intent.ACTION_SCREEN_OFF -> {
					// Example: screen off at 0 s, on at 2 s resets the flag, so the check at 4 s
					// skips exit() and the thread keeps running.
					isNeedClose = true
					Handler().postDelayed({
						if (isNeedClose) {
							exit()
						}
					}, 4000)
				}

				UNLOCK_ACTION -> {
					// The sender must include the package extra; without it the non-null assertion
					// throws.
					val packageName = intent.getStringExtra(LOCK_SERVICE_LASTAPP)!!
					addPackageName(packageName)
				}

				CHANGE_PREF -> if (SystemUtils.isStatAccessPermissionSet(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					changeSettings()
				} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					changeSettings()
				}
			}
		}
	}

	companion object {
		var LAUNCHED = false
		/**
		 * Used by both the foreground start and notify, so both paths update the same
		 * notification.
		 */
		var NOTIFICATION_ID = 3
			private set
		const val UNLOCK_ACTION = "UNLOCK_ACTION"
		const val LOCK_SERVICE_LASTAPP = "LOCK_SERVICE_LASTAPP"
		const val CHANGE_PREF = "PREF_CHANGE"
		/**
		 * NotificationHelper reads this id when building the app locker notification.
		 */
		var channelId = "App locker"
			private set

	}
}
