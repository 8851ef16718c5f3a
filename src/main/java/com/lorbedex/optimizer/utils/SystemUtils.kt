package com.lorbedex.optimizer.utils

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat

import java.io.File

object SystemUtils {

    /** Whether the user has granted this app usage access. */
    @Suppress("DEPRECATION")
    fun isStatAccessPermissionSet(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Only MODE_ALLOWED counts. MODE_DEFAULT and MODE_IGNORED both give false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
                AppOpsManager.MODE_ALLOWED
    }

    /** Whether the device has a settings screen where usage access is granted. */
    fun isHasOption(context: Context): Boolean =
        context.packageManager.queryIntentActivities(
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY
        ).isNotEmpty()

    /** Whether this app may listen to the notifications of other apps. */
    fun isHasAccessToNotification(context: Context): Boolean =
        NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)

    /** The number in the first line of a system file, or 0 when it cannot be read. */
    fun readSystemFileAsInt(path: String): Int = try {
        // An empty file gives 0 through the null line. A blank or non-numeric line throws on
        // toInt, and a missing file throws on open, so both also end as 0. A file that holds 0
        // looks the same.
        File(path).bufferedReader().use { it.readLine()?.trim()?.toInt() ?: 0 }
    } catch (e: Exception) {
        0
    }
}
