/*
 * Gives the app's screens one place for stored settings, storage scans, the installed-app list,
 * network speed tests and the notification table. Settings are properties over the default
 * SharedPreferences, except the premium state, which lives in SecureSharedPreferences. The scans,
 * the app listing, the ping and the speed test each run in a Single on the io scheduler and
 * deliver their result on the main thread, but their progress callbacks are not moved to the main
 * thread. The speed test keeps its socket in a field, so stopLoading halts the run that getSpeed
 * started last. Notification writes go to the database DAO on a new thread per call.
 */
package com.lorbedex.optimizer.repository

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Environment

import androidx.preference.PreferenceManager

import com.github.rtoshiro.secure.SecureSharedPreferences
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.db.AppDatabase
import com.lorbedex.optimizer.model.App
import com.lorbedex.optimizer.model.FileGroupItem
import com.lorbedex.optimizer.model.FileItem
import com.lorbedex.optimizer.model.Notif
import com.lorbedex.optimizer.model.Speed
import com.lorbedex.optimizer.screen.cleaning.SizeChangeListener
import com.lorbedex.optimizer.screen.speed.SpeedListener
import com.lorbedex.optimizer.utils.Utils

import fr.bmartel.speedtest.SpeedTestReport
import fr.bmartel.speedtest.SpeedTestSocket
import fr.bmartel.speedtest.inter.ISpeedTestListener
import fr.bmartel.speedtest.model.SpeedTestError
import fr.bmartel.speedtest.utils.SpeedTestUtils

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URL

/**
 * Only KEY_SPEED_TEST_SERVER is read through its constant; the accessors below spell the other
 * keys as literals, so renaming a key means changing both the constant and the literal.
 */
const val KEY_APPS_NOT_CLEAR_NOTIFICATION = "apps_not_clear_notification"
const val KEY_DIALOG_NOTIF_CLEAR_SHOWN = "dialog_lock_notif_shown"
const val KEY_CLEAR_NOTIF_ENABLED = "clear_notif_enabled"
const val KEY_LOCK_AFTER_CLOSE = "lock_after_close"
const val KEY_IS_PREMIUM = "is_premium"
const val KEY_PREMIUM_NEED_UPDATE = "premium_need_update"
const val KEY_TIME_LAST_SAFETY_SCAN = "time_last_sfet_scan"
const val KEY_TIME_VIDEO_PREMIUM = "time_video_premium"

const val KEY_AMOUNT_SCAN = "amount_scan"
const val KEY_AMOUNT_NOTIFICATION = "amount_notification"

const val KEY_PATTERN_LOCK = "pattern_lock"
const val KEY_APPS_LOCK_ENABLED = "apps_lock_enabled"
const val KEY_APPS_LOCKED = "apps_locked"
const val KEY_DIALOG_APPS_LOCKED_SHOWN = "dialog_lock_app_shown"

const val KEY_IS_UNINSTALL_DIALOG_ENABLED = "is_uninstall_dialog_enabled"

const val KEY_IS_POPUP_ENABLED = "is_popup_enabled"

const val KEY_APP_COUNT_LAUNCH = "app_count_launch"

const val KEY_SPEED_TEST_SERVER = "speed_test_server"

class DataRepository(private val appDatabase: AppDatabase, private val context: Context) {

    /**
     * Plain settings live here; the premium flag and its timestamps are read from secureSp
     * instead, so those keys must not be looked up in sp.
     */
    val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    var secureSp: SecureSharedPreferences = SecureSharedPreferences(context)

    /**
     * Kept only so getAppItems can leave this app out of its list.
     */
    private var packageName = context.packageName
    /**
     * Replaced by every getSpeed call and never cleared, so it holds the latest test's socket, or
     * null before the first test.
     */
    internal var speedTestSocket: SpeedTestSocket? = null

    /** Host, or host:port, of the FTP server that the speed test pings and transfers with. */
    var speedTestServer: String
        get() = sp.getString(KEY_SPEED_TEST_SERVER, "speedtest.tele2.net")!!
        set(server) {
            // apply() saves in the background, but the getter already returns the new host, which
            // the next ping or speed test uses to build its URL.
            sp.edit().putString(KEY_SPEED_TEST_SERVER, server).apply()
        }

    /**
     * Reads 0 until first written.
     */
    var appCountLaunch: Int
        get() = sp.getInt("app_count_launch", 0)
        set(number) {
            sp.edit().putInt("app_count_launch", number).apply()
        }

    /**
     * Each text gets its own counter under "amount_notification" followed by text; for example,
     * text "abc" is stored under "amount_notificationabc".
     */
    fun setAmountNotification(context: Context, number: Int, text: String) {
        sp.edit().putInt("amount_notification" + text, number).apply()
    }

    //количество уведомлений от приложения text
    fun getAmountNotification(context: Context, text: String): Int {
        // Returns 0 for a text that has never been counted.
        return sp.getInt("amount_notification" + text, 0)
    }

    var amountScan: Int
        get() = sp.getInt("amount_scan", 0)
        set(amount) {
            sp.edit().putInt("amount_scan", amount).apply()
        }

    /**
     * Defaults to true, so popups count as enabled until they are turned off.
     */
    var isPopEnabled: Boolean
        get() = sp.getBoolean("is_popup_enabled", true)
        set(flag) {
            sp.edit().putBoolean("is_popup_enabled", flag).apply()
        }

    var isUninstallDgEnabled: Boolean
        get() = sp.getBoolean("is_uninstall_dialog_enabled", true)
        set(flag) {
            sp.edit().putBoolean("is_uninstall_dialog_enabled", flag).apply()
        }

    /**
     * Reads as an empty string when no pattern has been saved.
     */
    var patternLock: String
        get() = sp.getString("pattern_lock", "")!!
        set(strPin) {
            sp.edit().putString("pattern_lock", strPin).apply()
        }

    /**
     * The copy made by toMutableSet lets callers add or remove entries without touching the set
     * handed out by SharedPreferences; changes are stored only when the set is assigned back. Null
     * means nothing is stored, and assigning null removes the key.
     */
    var appsLocked: MutableSet<String>?
        get() = sp.getStringSet("apps_locked", null)?.toMutableSet()
        set(apps) {
            sp.edit().putStringSet("apps_locked", apps).apply()
        }

    /**
     * Same copy and null rules as appsLocked.
     */
    var appsNotClearNotification: MutableSet<String>?
        get() = sp.getStringSet("apps_not_clear_notification", null)?.toMutableSet()
        set(apps) {
            sp.edit().putStringSet("apps_not_clear_notification", apps).apply()
        }

    var isAppsLockEnabled: Boolean
        get() = sp.getBoolean("apps_lock_enabled", false)
        set(flag) {
            sp.edit().putBoolean("apps_lock_enabled", flag).apply()
        }

    /**
     * Stored as the string "1" or "2". Only "1" reads as true, and a missing value defaults to
     * "1", so locking after close is on until it is set false.
     */
    var lockAfterCloseApp: Boolean
        get() = sp.getString("lock_after_close", "1") == "1"
        set(enable) {
            sp.edit().putString("lock_after_close", if (enable) "1" else "2").apply()
        }

    var isClearNotifAppsEnabled: Boolean
        get() = sp.getBoolean("clear_notif_enabled", false)
        set(flag) {
            sp.edit().putBoolean("clear_notif_enabled", flag).apply()
        }

    /**
     * Reads 0 when no scan has been recorded.
     */
    var timeLastSafetyScan: Long
        get() = sp.getLong("time_last_sfet_scan", 0L)
        set(time) {
            sp.edit().putLong("time_last_sfet_scan", time).apply()
        }

    var isDialogAppsLockedShown: Boolean
        get() = sp.getBoolean("dialog_lock_app_shown", false)
        set(flag) {
            sp.edit().putBoolean("dialog_lock_app_shown", flag).apply()
        }

    var isDialogNotifClearShown: Boolean
        get() = sp.getBoolean("dialog_lock_notif_shown", false)
        set(flag) {
            sp.edit().putBoolean("dialog_lock_notif_shown", flag).apply()
        }

    /**
     * True while the stored flag is set, or for 24 hours (86,400,000 ms) after timeVideoPremium.
     * For example, a stamp at time T gives premium at T+23h but not at T+25h. The default stamp of
     * 0 is far in the past, so on its own it never grants premium.
     */
    var isPremium: Boolean
        get() {
            return secureSp.getBoolean("is_premium", false)
                    || (System.currentTimeMillis() - timeVideoPremium < 24 * 60 * 60 * 1000L)
        }
        set(flag) {
            // Writes the flag and stamps premium_need_update with the current time in one edit,
            // which restarts the 24-hour window that isNeedUpdatePremium checks.
            secureSp.edit().putLong("premium_need_update", System.currentTimeMillis()).putBoolean("is_premium", flag).apply()
        }

    var timeVideoPremium: Long
        get() = secureSp.getLong("time_video_premium", 0L)
        set(time) {
            secureSp.edit().putLong("time_video_premium", time).apply()
        }

    /**
     * True when more than 24 hours have passed since isPremium was last set, or when the clock
     * reads earlier than that stamp. With nothing stored, the default stamp of 1 is long past, so
     * the result is true.
     */
    val isNeedUpdatePremium: Boolean
        get() = System.currentTimeMillis() - secureSp.getLong("premium_need_update", 1) > 86400000L || System.currentTimeMillis() < secureSp.getLong("premium_need_update", 1)


    /**
     * Sums the cache folder of every installed app and returns them as one group, largest first.
     * onAddFile is called on the io thread once for each app whose cache is not empty.
     */
    fun getFileGroupItemCache(sizeChangeListener: SizeChangeListener): Single<FileGroupItem> {
        return Single.fromCallable<FileGroupItem> {

            val fileItems = ArrayList<FileItem>()
            val fileGroupItem = FileGroupItem(context.getString(R.string.cleaning_cache), 0, fileItems)
            val pm = context.packageManager

            val packageInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA)

            // Without an external cache dir the loop is skipped, and an empty group of size 0 is
            // returned.
            if (context.externalCacheDir != null) {
                // externalCacheDir is .../Android/data/<this package>/cache, so going up two
                // levels gives .../Android/data; each package name and "/cache/" are then appended
                // to it.
                val cachePath = context.externalCacheDir!!.parentFile!!.parent

                for (packageInfo in packageInfos) {
                    if (packageInfo == null) continue
                    val cache = cachePath + "/" + packageInfo.packageName + "/cache/"
                    val file = File(cache)
                    if (file.exists()) {
                        // Size starts at 0, and fillSize adds the bytes of every file below the
                        // folder.
                        val fileItem = FileItem(packageInfo.loadLabel(pm).toString(), cache, 0, packageInfo, 0, true)
                        fillSize(file, fileItem)
                        // Folders that exist but hold no bytes are left out and not reported.
                        if (fileItem.size > 0) {
                            fileItems.add(fileItem)
                            fileGroupItem.size += fileItem.size
                            sizeChangeListener.onAddFile(fileItem.size)
                        }
                    }
                }
            }

            // Replaces the list with a sorted copy, largest first; sizes 5, 20 and 1 come out as
            // 20, 5, 1.
            fileGroupItem.fileItemList = fileItems.sortedByDescending { it.size }
            fileGroupItem
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun getPing(): Single<Long> {
        return Single.fromCallable {
            Utils.ping(URL("http://$speedTestServer/"))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Each call makes a new socket and stores it for stopLoading. Interim rates go to
     * speedListener during the transfer, and the final rate is emitted on completion. A library
     * error ends the Single with a plain Throwable.
     */
    fun getSpeed(isDownload: Boolean, speedListener: SpeedListener): Single<Speed> {
        return Single.create<Speed> { e: SingleEmitter<Speed> ->
            speedTestSocket = SpeedTestSocket()
            speedTestSocket!!.addSpeedTestListener(object : ISpeedTestListener {
                override fun onCompletion(report: SpeedTestReport) {
                    // toLong drops any fractional part of the bit rate in the report.
                    e.onSuccess(Speed(report.transferRateBit.toLong(), isDownload))
                }

                override fun onError(speedTestError: SpeedTestError, errorMessage: String) {
                    e.onError(Throwable())
                }

                override fun onProgress(percent: Float, report: SpeedTestReport) {
                    // This callback comes from the socket's own thread. observeOn moves only the
                    // Single's final result, so the listener is not called on the main thread.
                    speedListener.onSpeedUpdate(Speed(report.transferRateBit.toLong(), isDownload))
                }
            })

            if (isDownload) {
                // Downloads 100MB.zip for at most 7000 ms and reports progress every 100 ms.
                speedTestSocket!!.startFixedDownload("ftp://$speedTestServer/100MB.zip", 7000, 100)
            } else {
                // Uploads 1,000,000 bytes under a generated file name in /upload/, with the same
                // 7000 ms limit and 100 ms reports.
                speedTestSocket!!.startFixedUpload("ftp://$speedTestServer/upload/" + SpeedTestUtils.generateFileName() + ".txt", 1000000, 7000, 100)
                speedTestSocket!!.uploadSetupTime = 7000
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Does nothing before the first test; otherwise it stops the socket from the latest getSpeed
     * call.
     */
    fun stopLoading() {
        if (speedTestSocket != null) {
            speedTestSocket!!.forceStopTask()
        }
    }

    /**
     * Adds the length of every file under parentDir, at any depth, to fileItem.size; a directory
     * that cannot be listed adds nothing.
     */
    private fun fillSize(parentDir: File, fileItem: FileItem) {
        val files = parentDir.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                    fillSize(file, fileItem)
                } else {
                    fileItem.size += file.length()
                }
            }
        }
    }

    /**
     * Walks the whole external storage tree once and returns two groups: index 0 holds APK files
     * and index 1 holds .log files.
     */
    fun getFileGroupItemArray(sizeChangeListener: SizeChangeListener): Single<Array<FileGroupItem>> {
        return Single.fromCallable<Array<FileGroupItem>> {
            val pm = context.packageManager

            val fileItemsApk = ArrayList<FileItem>()
            val fileItemsTemp = ArrayList<FileItem>()
            val fileGroupItems = arrayOf(
                FileGroupItem(context.getString(R.string.cleaning_apk), 0, fileItemsApk),
                FileGroupItem(context.getString(R.string.cleaning_temp), 0, fileItemsTemp)
            )

            // onAddFile fires on the io thread for every file added.
            fillChildItemLists(pm, Environment.getExternalStorageDirectory(), fileGroupItems, sizeChangeListener)

            // The walk adds to the ArrayLists created above; these lines then replace them with
            // copies sorted largest first.
            fileGroupItems[0].fileItemList = fileGroupItems[0].fileItemList?.sortedByDescending { it.size }
            fileGroupItems[1].fileItemList = fileGroupItems[1].fileItemList?.sortedByDescending { it.size }

            fileGroupItems
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    //Поиск файлов и наполнение списка файлов
    private fun fillChildItemLists(packageManager: PackageManager, parentDir: File, fileGroupItems: Array<FileGroupItem>, sizeChangeListener: SizeChangeListener) {

        // listFiles returns null for folders that cannot be read, and those are skipped.
        val files = parentDir.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                    fillChildItemLists(packageManager, file, fileGroupItems, sizeChangeListener)
                } else {
                    val name = file.name
                    // Matching is case-sensitive, so a name ending in ".APK" is not counted. An
                    // .apk is listed only when the package manager can read both its package info
                    // and its application info.
                    if (name.endsWith(".apk")) {
                        val fullPath = file.absolutePath
                        val size = file.length()
                        val pi = packageManager.getPackageArchiveInfo(fullPath, 0)
                        if (pi != null) {
                            val appInfo = pi.applicationInfo
                            if (appInfo != null) {
                                val fileItem = FileItem(name, fullPath, size, appInfo, 0, true)
                                (fileGroupItems[0].fileItemList as ArrayList<FileItem>).add(fileItem)
                                fileGroupItems[0].size += size
                                sizeChangeListener.onAddFile(size)
                            }
                        }
                    } else if (name.endsWith(".log")) {
                        val fullPath = file.absolutePath
                        val size = file.length()
                        val fileItem = FileItem(name, fullPath, size, null, 0, true)
                        (fileGroupItems[1].fileItemList as ArrayList<FileItem>).add(fileItem)
                        fileGroupItems[1].size += size
                        sizeChangeListener.onAddFile(size)
                    }
                }
            }
        }
    }

    /**
     * The PackageManager is fetched on the calling thread, and the query runs on the io scheduler.
     * The method lists launcher activities and drops this app, system apps unless isIncludeSystem
     * is set, and activities whose filter declares the home category.
     */
    fun getAppItems(isIncludeSystem: Boolean): Single<List<App>> {
        val pm = context.packageManager
        return Single.fromCallable<List<App>> {
            val appItemList = ArrayList<App>()
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            val appList = pm.queryIntentActivities(mainIntent, PackageManager.GET_RESOLVED_FILTER)

            for (info in appList) {
                // A package with several launcher activities comes back once for each of them; it
                // is listed once.
                val appInfo = info.activityInfo.applicationInfo
                if (appInfo != null) {
                    // Compares against the field; the local packageName declared below shadows it
                    // only inside the innermost block.
                    if (appInfo.packageName != packageName) {
                        // ApplicationInfo.FLAG_SYSTEM == 1 - system, 0 - user
                        if (isIncludeSystem || (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                            // GET_RESOLVED_FILTER asks for the filter to be filled in; a null
                            // filter is treated as not home.
                            if (info.filter == null || !info.filter.hasCategory(Intent.CATEGORY_HOME)) {
                                val appName = appInfo.loadLabel(pm).toString()
                                val packageName = appInfo.packageName
                                val app = App(appName, appInfo, packageName, true)
                                appItemList.add(app)
                            }
                        }
                    }
                }
            }

            // Plain String order is case-sensitive, so "Zoom" sorts before "alarm".
            appItemList.sortBy { it.name }
            // distinctBy returns a new list that keeps the first entry per package, so the sort
            // order survives.
            appItemList.distinctBy { it.packageName }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Subscribes on io and delivers each emitted list on the main thread.
     */
    fun getNotificationItemList(): Flowable<List<Notif>> {
        return appDatabase.dataDao().notificationItemList.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun addNotificationItems(notifList: List<Notif>) {
        // Each call starts its own thread and passes no result or error back. Nothing orders
        // separate calls, so a clear followed at once by an add may run in either order.
        Thread { appDatabase.dataDao().insertNotificationItems(notifList) }.start()
    }

    fun clearNotificationItemList() {
        Thread { appDatabase.dataDao().clearNotificationItemList() }.start()
    }

    fun removeNotificationItem(notif: Notif){
        Thread { appDatabase.dataDao().removeNotificationItem(notif) }.start()
    }

    fun removeNotificationItemList(notifList: List<Notif>) {
        Thread { appDatabase.dataDao().removeNotificationItemList(notifList) }.start()
    }
}
