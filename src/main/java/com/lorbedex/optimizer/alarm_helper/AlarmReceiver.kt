/*
 * Turns an alarm broadcast into a notification picked by the current hour. It then counts the
 * show, reports it to analytics and posts it with a custom layout. The repository comes from the
 * Delegate component, so injection must run before any other step. Because NotificationHelper
 * fires every hour, most broadcasts fall outside the five listed hours and return at once without
 * counting or posting anything.
 */
package com.lorbedex.optimizer.alarm_helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.model.NotifEnum
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.utils.YandexHelper
import java.util.Calendar
import javax.inject.Inject

/**
 * Работа с уведомлениями
 */
class AlarmReceiver : BroadcastReceiver() {

    /**
     * This field is filled by component.inject at the start of onReceive, and reading it earlier
     * throws.
     */
    @Inject lateinit var dataRepository: DataRepository

    override fun onReceive(context: Context, intent: Intent) {
        (context.applicationContext as Delegate).component.inject(this)

        // Calendar uses the device's default time zone, so hour 20 covers 20:00 to 20:59 local
        // time.
        val c = Calendar.getInstance()
        c.timeInMillis = System.currentTimeMillis()
        val hour = c[Calendar.HOUR_OF_DAY]

        // The indices below need at least four entries in this list.
        val notifications = NotifEnum.getLauncherClasses(context)

        var notifEnum: NotifEnum
        // Only these five hours produce a notification. Hour 20 reuses the first entry, so that
        // one is shown twice a day.
        when (hour) {
            8 -> notifEnum = notifications[0]
            11 -> notifEnum = notifications[1]
            14 -> notifEnum = notifications[2]
            17 -> notifEnum = notifications[3]
            20 -> notifEnum = notifications[0]
            else -> return
        }

        // The counter is kept per notifEnum.desc. For example, a stored value of 2 is saved as 3
        // and reported as "show 3".
        val amount = dataRepository.getAmountNotification(context, notifEnum.desc)
        dataRepository.setAmountNotification(context, amount + 1, notifEnum.desc)

        // With desc "X" and amount 2, the message is {"Notification X":{"show 3": "1"}}.
        val message = "{\"Notification " + notifEnum.desc +
                "\":{\"show " + (amount + 1) + "\": \"1\"}}"
        YandexHelper.reportNotification(message)

        sendCustomViewNotification(context, notifEnum)
    }

    private fun sendCustomViewNotification(context: Context, notifEnum: NotifEnum) {

        val intent = notifEnum.intent
        // These flags start the target activity in a fresh task and clear any existing one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, so the newest intent replaces the earlier one.
        val resultPendingIntent = PendingIntent.getActivities(context, 0, arrayOf(intent),
                PendingIntent.FLAG_UPDATE_CURRENT)

        val remoteViews = RemoteViews(context.packageName, R.layout.notif_optimizer)
        remoteViews.setOnClickPendingIntent(R.id.llRoot, resultPendingIntent)
        remoteViews.setImageViewResource(R.id.ivImage, notifEnum.icon)
        remoteViews.setTextViewText(R.id.tvTitle, context.getString(notifEnum.titleRes))
        remoteViews.setTextViewText(R.id.tvDescription, context.getString(notifEnum.descRes))

        // The content intent also covers taps outside llRoot, and auto-cancel dismisses the
        // notification once it is tapped.
        val mBuilder = NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(notifEnum.icon)
                .setContent(remoteViews)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)

        val mNotificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, posting needs a channel. Creating one with an existing id only
            // updates its name and description.
            val name = context.getString(R.string.channel_name)
            val description = context.getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
            mChannel.description = description
            mNotificationManager?.createNotificationChannel(mChannel)
        }

        // The fixed id 4 makes each new notification replace the previous one instead of stacking.
        mNotificationManager!!.notify(4, mBuilder.build())
    }

    companion object {
        const val CHANNEL_ID = "Optimizer"
    }
}
