package com.lorbedex.optimizer.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import android.text.format.DateUtils

import androidx.core.content.ContextCompat

import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils {

    const val WIFI = ConnectivityManager.TYPE_WIFI
    const val MOBILE = ConnectivityManager.TYPE_MOBILE

    /** Size in pixels of the app icons put into notifications. */
    private const val ICON_SIZE = 96

    /**
     * Milliseconds a TCP connection to the URL's host and port takes to open; throws when it cannot
     * be opened within five seconds.
     */
    fun ping(url: URL): Long {
        // A URL without an explicit port reports -1, so the scheme's default port is used, for
        // example 443 for https.
        val port = if (url.port != -1) url.port else url.defaultPort
        val start = System.currentTimeMillis()
        // use closes the socket even when connect throws. A timeout comes out as an exception,
        // never as a large return value.
        Socket().use { it.connect(InetSocketAddress(url.host, port), 5000) }
        return System.currentTimeMillis() - start
    }

    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    @Suppress("DEPRECATION")
    fun isConnect(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which counts as not connected.
        return cm.activeNetworkInfo?.isConnected == true
    }

    /** Whether a network of the given type (WIFI or MOBILE) is the connected one. */
    @Suppress("DEPRECATION")
    fun isConnectedToNetwork(context: Context, type: Int): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected && info.type == type
    }

    @Suppress("DEPRECATION")
    fun getWifiName(context: Context): String {
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Android returns the SSID wrapped in double quotes, and trim removes them. When there is
        // no connection info, the result is an empty string.
        return wm.connectionInfo?.ssid?.trim('"') ?: ""
    }

    fun getNetworkName(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.networkOperatorName ?: ""
    }

    /** "5 minutes ago" and the like, for a time in the past. */
    fun getTimeAgo(time: Long, context: Context): String =
        DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()

    /**
     * The format has day and month but no year. A new SimpleDateFormat per call is never shared
     * between threads, which that class does not support.
     */
    fun formatDate(time: Long): String = SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(Date(time))

    /**
     * Draws the drawable into a bitmap of its own size, or of icon size when isIcon is set, so that a
     * notification never carries a large bitmap.
     */
    fun drawableToBitmap(drawable: Drawable, isIcon: Boolean): Bitmap {
        // Without isIcon, a BitmapDrawable's own bitmap is returned rather than a copy, so drawing
        // on the result changes the drawable.
        if (!isIcon && drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // A drawable with no intrinsic size, such as a ColorDrawable, reports -1. It falls back to
        // 96 px because createBitmap rejects sizes of 0 or less.
        val width = if (isIcon || drawable.intrinsicWidth <= 0) ICON_SIZE else drawable.intrinsicWidth
        val height = if (isIcon || drawable.intrinsicHeight <= 0) ICON_SIZE else drawable.intrinsicHeight
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The bounds are set to the bitmap so the drawable is scaled to fill it. This also changes
        // the drawable's own bounds.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
