/*
 * Builds the app's three ongoing notifications, each a custom RemoteViews layout whose tap targets
 * open BlankActivity with a screen constant or send a flashlight broadcast. The general one
 * carries five click areas, the app locker one a single tap area, and the notification-listener
 * one shows icons of up to five apps that posted notifications. All three share the same builder
 * step: on Android O and later getNotificationBuilder registers the channel first, while older
 * versions build directly because channels do not exist there. Each notification is ongoing and
 * not auto-cancelled, so a swipe or tap does not remove it.
 */
package com.lorbedex.optimizer.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.model.APP_LOCKER
import com.lorbedex.optimizer.model.BATTERY_SAVER
import com.lorbedex.optimizer.model.CLEANING
import com.lorbedex.optimizer.model.CLEAR_NOTIF
import com.lorbedex.optimizer.model.COOLER
import com.lorbedex.optimizer.model.Notif
import com.lorbedex.optimizer.model.SPEED_UP
import com.lorbedex.optimizer.screen.blank.BlankActivity
import com.lorbedex.optimizer.service.app_locker.AppLockerService
import com.lorbedex.optimizer.service.general.GeneralService
import com.lorbedex.optimizer.utils.Utils

object NotificationHelper {

	fun getGeneralNotification(context: Context): Notification {
		val boostIntent = BlankActivity.makeIntent(context, SPEED_UP)
		val profileIntent = BlankActivity.makeIntent(context, CLEANING)
		val cpuInfoIntent = BlankActivity.makeIntent(context, COOLER)
		val batteryInfoIntent = BlankActivity.makeIntent(context, BATTERY_SAVER)

		val mFlashlightIntent = Intent()
		mFlashlightIntent.action = GeneralService.ACTION_FLASHLIGHT

		// SINGLE_TOP with CLEAR_TASK makes each tap replace the task's activities with
		// BlankActivity, not stack a new copy on top.
		boostIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
		profileIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
		cpuInfoIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
		batteryInfoIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

		// Request codes 5 to 9 give each click area its own PendingIntent, so FLAG_UPDATE_CURRENT
		// does not let one area's intent overwrite another's.
		val boostPendingIntent: PendingIntent = PendingIntent.getActivities(context, 5, arrayOf(boostIntent), PendingIntent.FLAG_UPDATE_CURRENT)
		val profilePendingIntent: PendingIntent = PendingIntent.getActivities(context, 6, arrayOf(profileIntent), PendingIntent.FLAG_UPDATE_CURRENT)
		val cpuInfoPendingIntent: PendingIntent = PendingIntent.getActivities(context, 7, arrayOf(cpuInfoIntent), PendingIntent.FLAG_UPDATE_CURRENT)
		val batteryInfoPendingIntent: PendingIntent = PendingIntent.getActivities(context, 8, arrayOf(batteryInfoIntent), PendingIntent.FLAG_UPDATE_CURRENT)
		// A broadcast, not an activity, so tapping the flashlight area does not open any screen.
		val flashlightPendingIntent: PendingIntent = PendingIntent.getBroadcast(context, 9, mFlashlightIntent, PendingIntent.FLAG_UPDATE_CURRENT)

		val content = RemoteViews(context.packageName, R.layout.notif_main)
		content.setOnClickPendingIntent(R.id.llBoost, boostPendingIntent)
		content.setOnClickPendingIntent(R.id.llProfile, profilePendingIntent)
		content.setOnClickPendingIntent(R.id.llCpu, cpuInfoPendingIntent)
		content.setOnClickPendingIntent(R.id.llBattery, batteryInfoPendingIntent)
		content.setOnClickPendingIntent(R.id.llFlash, flashlightPendingIntent)
		val channelId = GeneralService.channelId
		// Channels exist only from Android O; below it the compat builder ignores the channel id.
		val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getNotificationBuilder(context, channelId)
		} else {
			NotificationCompat.Builder(context, channelId)
		}
		notificationBuilder
				.setSmallIcon(R.drawable.clean)
				.setContent(content)
				.setAutoCancel(false)
				.setOngoing(true)
		return notificationBuilder.build()
	}

	/**
	 * One tap target covers the whole layout and is also the notification's content intent, so
	 * both open the app locker screen.
	 */
	fun getAppLockerNotification(context: Context): Notification {
		val newClean = BlankActivity.makeIntent(context, APP_LOCKER)
		newClean.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
		val newCleanIntent = PendingIntent.getActivities(context, 5, arrayOf(newClean), PendingIntent.FLAG_UPDATE_CURRENT)

		val content = RemoteViews(context.packageName, R.layout.notif_bg_clear)
		content.setOnClickPendingIntent(R.id.llRoot, newCleanIntent)

		// Reads the channel id from AppLockerService, the service that shows this notification in
		// the foreground.
		val channelId = AppLockerService.channelId
		val notificationBuilder: NotificationCompat.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getNotificationBuilder(context, channelId)
		} else {
			NotificationCompat.Builder(context, AppLockerService.channelId)
		}
		notificationBuilder
				.setSmallIcon(R.drawable.ic_pattern)
				.setContent(content)
				.setContentIntent(newCleanIntent)
				.setAutoCancel(false)
				.setOngoing(true)

		return notificationBuilder.build()
	}

	fun getNotificationListenerNotification(context: Context, packageManager: PackageManager, notifList: List<Notif>): Notification {
		val newClean = BlankActivity.makeIntent(context, CLEAR_NOTIF)
		newClean.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
		val newCleanIntent = PendingIntent.getActivities(context, 1, arrayOf(newClean), PendingIntent.FLAG_UPDATE_CURRENT)
		// Create remoteView and insert icons of up to five distinct apps.
		val content = RemoteViews(context.packageName, R.layout.notif_lock_notif)
		// Keeps the first-seen order and skips repeats, e.g. packages [a, b, a, c] give apps [a,
		// b, c].
		val apps = mutableListOf<String>()
		for (item in notifList) {
			if (apps.contains(item.packageName)) continue
			apps.add(item.packageName)
			if (apps.size == 5) break
		}

		val ivIds = arrayOf(R.id.ivIcon1, R.id.ivIcon2, R.id.ivIcon3, R.id.ivIcon4, R.id.ivIcon5)
		// if notification list has empty
		if (apps.isEmpty()) {
			// With no apps, all five slots are cleared; otherwise only the first apps.size slots
			// are set and the rest keep their layout image.
			ivIds.forEach { content.setImageViewResource(it, R.drawable.transparent) }
		} else {
			for (i in 0 until apps.size) {
				// apps.size is at most 5, so i always indexes within ivIds.
				setIcon(content, packageManager, ivIds[i], apps[i])
			}
		}

		// The same string also becomes the channel's visible name in getNotificationBuilder.
		val channelId = "Clear Notification"
		val notificationBuilder: NotificationCompat.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getNotificationBuilder(context, channelId)
		} else {
			NotificationCompat.Builder(context, channelId)
		}
		notificationBuilder
				.setSmallIcon(R.drawable.ic_notif)
				.setContent(content)
				.setContentIntent(newCleanIntent)
				.setAutoCancel(false)
				.setOngoing(true)

		return notificationBuilder.build()
	}

	private fun setIcon(remoteViews: RemoteViews, packageManager: PackageManager, id: Int, packageName: String) {
		try {
			// getApplicationIcon throws for a package that is no longer installed; the catch then
			// shows a transparent slot instead of failing the whole notification.
			val drawable: Drawable = packageManager.getApplicationIcon(packageName)
			remoteViews.setImageViewBitmap(id, Utils.drawableToBitmap(drawable, true))
		} catch (e: Exception) {
			remoteViews.setImageViewResource(id, R.drawable.transparent)
		}
	}


	// -- Notification Channels -- //
	fun getNotificationBuilder(context: Context, channelId: String): NotificationCompat.Builder {
		// Creating a channel whose id already exists does not add a second one, so calling this on
		// every build is harmless; the id doubles as the user-visible name, at default importance.
		val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		notificationManager.createNotificationChannel(NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT))
		return NotificationCompat.Builder(context, channelId)
	}

}
