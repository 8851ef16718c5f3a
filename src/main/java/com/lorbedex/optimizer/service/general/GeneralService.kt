/*
 * Keeps a notification on screen, holds a partial wake lock for up to one hour and listens for two
 * broadcasts. onCreate registers one receiver for fully removed packages and one for the
 * flashlight action. Each onStartCommand then fills the shared HASH_MAP_NAMES map with labels of
 * non-system launcher apps on a background thread. When a mapped package is fully removed and the
 * repository setting allows it, ClearReceiver opens ClearTrashActivity with the saved label and
 * drops that entry. Flashlight broadcasts toggle the companion isRunning flag and the torch, and
 * onDestroy unregisters both receivers and releases the wake lock.
 */
package com.lorbedex.optimizer.service.general

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import android.widget.Toast

import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.clear_trash.ClearTrashActivity
import com.lorbedex.optimizer.service.NotificationHelper
import com.lorbedex.optimizer.utils.flash.Factory
import com.lorbedex.optimizer.utils.flash.Flashlight

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject

class GeneralService : Service() {
    @Inject
    lateinit var dataRepository: DataRepository

    /**
     * Set in onStartCommand just before the loader thread starts; fillMapNames does nothing while
     * it is null.
     */
    var pm: PackageManager? = null
    private var clearReceiver: ClearReceiver? = null
    private var flashReceiver: FlashReceiver? = null

    private var wakeLock: PowerManager.WakeLock? = null
    private var flashlight: Flashlight? = null

    override fun onCreate() {

        (applicationContext as Delegate).component.inject(this)
        super.onCreate()
        clearReceiver = ClearReceiver()
        val clearFilter = IntentFilter()
        clearFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
        // Package broadcasts carry a package: URI, and a filter with no data scheme only matches
        // intents without data, so this line is what lets removals reach ClearReceiver.
        clearFilter.addDataScheme("package")
        registerReceiver(clearReceiver, clearFilter)

        flashReceiver = FlashReceiver()
        val flashFilter = IntentFilter()
        flashFilter.addAction(ACTION_FLASHLIGHT)
        registerReceiver(flashReceiver, flashFilter)

        showNotification()

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG)
            // With reference counting off, the single release in onDestroy frees the lock no
            // matter how often acquire ran.
            wakeLock?.setReferenceCounted(false)
            // The lock ends by itself after TIMEOUT even if onDestroy never runs.
            wakeLock?.acquire(TIMEOUT)
            try {
                // If the flashlight cannot be built, the exception is dropped and flashlight stays
                // null, so the turn on and off calls below do nothing.
                flashlight = Factory.getFlashlight(this)
            } catch (e: RuntimeException) {
            }

        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        showNotification()
        this.pm = packageManager
        // Label loading walks every launcher app, so it runs off the main thread while
        // ClearReceiver reads the same map.
        Thread(Runnable { fillMapNames() }).start()
        // The system will not recreate the service after killing it unless a new start intent
        // arrives.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
    private fun showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the service is promoted to foreground; older versions only post the same
            // notification under the same id.
            startForeground(NOTIFICATION_ID, NotificationHelper.getGeneralNotification(this))
        } else {
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.notify(NOTIFICATION_ID, NotificationHelper.getGeneralNotification(this))
        }
    }

    inner class ClearReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_PACKAGE_FULLY_REMOVED -> {
                    val data = intent.data
                    if (data != null && dataRepository.isUninstallDgEnabled) {
                        // For a URI such as "package:com.example.app" this gives
                        // "com.example.app".
                        val packageName = data.encodedSchemeSpecificPart
                        // Only packages loaded into the map trigger the screen, so system apps and
                        // apps without a launcher activity are ignored.
                        if (HASH_MAP_NAMES.containsKey(packageName)) {
                            val name = HASH_MAP_NAMES[packageName]
                            val i: Intent = ClearTrashActivity.makeIntent(context, name!!, packageName)
                            // Removing the entry keeps a repeated broadcast for the same package
                            // from opening the screen twice.
                            HASH_MAP_NAMES.remove(packageName)
                            // NEW_TASK is needed to start an activity from a receiver context;
                            // CLEAR_TASK clears any task already holding it.
                            i.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            context.startActivity(i)
                        }
                    }
                }
            }
        }
    }

    inner class FlashReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            switchFlashLight()
        }
    }


    private fun switchFlashLight() {
        Log.d(TAG, "switchFlashLight")
        // The flag flips before the attempt; a failed start turns it off again, so the next
        // broadcast tries again.
        isRunning = !isRunning

        if (isRunning) {
            try {
                startCamera()
            } catch (e: Exception) {
                isRunning = false
                Toast.makeText(this, R.string.err_available, Toast.LENGTH_SHORT).show()
            }

        } else {
            stopCamera()
        }
    }

    private fun stopCamera() {
        Log.d(TAG, "stopCamera")
        flashlight?.turnFlashOff()
    }

    @Throws(IOException::class)
    private fun startCamera() {
        Log.d(TAG, "startCamera")
        flashlight?.turnFlashOn()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (clearReceiver != null) {
            try {
                unregisterReceiver(clearReceiver)
                clearReceiver = null
            } catch (ignored: Exception) {
            }

        }

        if (flashReceiver != null) {
            try {
                unregisterReceiver(flashReceiver)
                flashReceiver = null
            } catch (ignored: Exception) {
            }

        }
        // Safe to call without a null check on the lock because of the safe call; reference
        // counting is off, so one release is enough.
        wakeLock?.release()
        stopForeground(true)
    }

    private fun fillMapNames() {
        val i = Intent(Intent.ACTION_MAIN)
        i.addCategory(Intent.CATEGORY_LAUNCHER)
        if (pm != null) {
            val availableActivities = pm!!.queryIntentActivities(i, PackageManager.GET_RESOLVED_FILTER)
            for (ri in availableActivities) {
                val app = ri.activityInfo.applicationInfo
                if (app != null)
                    // Apps with the system flag are skipped and never get a cleanup screen.
                    if (app.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                        // Several launcher activities of one app write the same key, so the map
                        // holds one label per package.
                        HASH_MAP_NAMES[app.packageName] = app.loadLabel(pm!!).toString()
                    }
            }
        }
    }


    companion object {

        val TAG = GeneralService::class.java.simpleName
        var NOTIFICATION_ID = 7
            private set
        var channelId = "PowerClean"
            private set
        /**
         * Maps package name to app label; as a companion member it lives for the whole process,
         * across service instances.
         */
        val HASH_MAP_NAMES = ConcurrentHashMap<String, String>()
        /**
         * Shared torch state read and flipped by switchFlashLight.
         */
        var isRunning = false
        var ACTION_FLASHLIGHT = "com.optimizer.cleaner.service.flashlight.ACTION"
            private set
        /**
         * 60 × 60 × 1000 = 3,600,000 ms.
         */
        private const val TIMEOUT = 60 * 60 * 1000L // 1 hour
        private var LOCK_TAG = "com.lorbedex.optimizer:wakelog"

    }
}
