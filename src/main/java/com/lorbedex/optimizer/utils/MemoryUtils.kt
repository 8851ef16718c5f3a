package com.lorbedex.optimizer.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs

import java.util.Locale

object MemoryUtils {

    /**
     * "1.5 MB", "0.3 kB": always a number, a space and a two-letter unit (si: kB, MB, GB by
     * 1000; else KB, MB, GB by 1024), so callers can split the unit off the end.
     */
    fun humanReadableByteCount(bytes: Long, si: Boolean): String {
        val unit = if (si) 1000.0 else 1024.0
        var exp = 1
        // exp starts at 1, so counts below one unit still show in kB or KB: 300 bytes gives "0.3
        // kB". The cap at 6 stops at E, which a Long never exceeds.
        while (exp < 6 && bytes >= Math.pow(unit, (exp + 1).toDouble())) exp++
        val prefix = (if (si) "kMGTPE" else "KMGTPE")[exp - 1]
        // For 1,500,000 with si, exp is 2 and the result is "1.5 MB". For 1536 without si, the
        // result is "1.5 KB". Locale.US keeps the decimal point a dot.
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp.toDouble()), prefix)
    }

    /**
     * A transfer rate as its number and its unit: si takes bytes per second by 1000 (kB/s, MB/s),
     * else bits per second by 1024 (Kb/s, Mb/s).
     */
    fun getArrayReadableByteCountPerSecond(value: Long, si: Boolean): Array<String> {
        val unit = if (si) 1000.0 else 1024.0
        val suffix = if (si) "B/s" else "b/s"
        // Below one unit the raw number is returned, so 500 with si gives "500" and "B/s".
        if (value < unit) return arrayOf(value.toString(), suffix)
        var exp = 1
        while (exp < 6 && value >= Math.pow(unit, (exp + 1).toDouble())) exp++
        val prefix = (if (si) "kMGTPE" else "KMGTPE")[exp - 1]
        // 2,500,000 with si gives "2.5" and "MB/s".
        return arrayOf(String.format(Locale.US, "%.1f", value / Math.pow(unit, exp.toDouble())), "$prefix$suffix")
    }

    fun getTotalRamMemorySize(context: Context): Long = memoryInfo(context).totalMem

    fun getFreeRamMemorySize(context: Context): Long = memoryInfo(context).availMem

    fun getTotalInternalMemorySize(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        // Both factors are Long, so the product in bytes does not overflow Int on large storage.
        return stat.blockCountLong * stat.blockSizeLong
    }

    fun getAvailableInternalMemorySize(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        return stat.availableBlocksLong * stat.blockSizeLong
    }

    private fun memoryInfo(context: Context): ActivityManager.MemoryInfo {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info
    }
}
