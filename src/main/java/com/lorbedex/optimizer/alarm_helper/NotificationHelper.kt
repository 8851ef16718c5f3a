/*
 * Schedules and cancels the hourly AlarmReceiver broadcast and toggles BootReceiver. Scheduling
 * stores the AlarmManager and PendingIntent in this object's fields, and cancelling reads them
 * back. So cancelling only works in the same process after a schedule call.
 */
package com.lorbedex.optimizer.alarm_helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import java.util.Calendar

object NotificationHelper {

    /**Тип требования (объекта) */
    var ALARM_TYPE_ELAPSED = 101
    /**Менеджер тревоги */
    private var alarmManagerElapsed: AlarmManager? = null
    /**Построитель намерения тревоги */
    private var alarmIntentElapsed: PendingIntent? = null

    /**Метод срабатывающий каждый час*/
    fun scheduleRepeatingElapsedNotification(context: Context) {
        // The first trigger is the next whole hour on the UTC epoch clock. For example, 12_600_000
        // ms / 3_600_000 = 3, plus 1 is 4, giving 14_400_000.
        val c = Calendar.getInstance()
        c.timeInMillis = System.currentTimeMillis()
        // Начало следующего полного часа
        c.timeInMillis = (System.currentTimeMillis() / AlarmManager.INTERVAL_HOUR + 1).toInt() * AlarmManager.INTERVAL_HOUR

        val intent = Intent(context, AlarmReceiver::class.java)
        // The same request code with FLAG_UPDATE_CURRENT gives an equal PendingIntent on repeat
        // calls. setRepeating then replaces the earlier alarm instead of adding one.
        alarmIntentElapsed = PendingIntent.getBroadcast(context, ALARM_TYPE_ELAPSED, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        alarmManagerElapsed = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP wakes the device. From API 19, repeating alarms are inexact, so delivery can
        // drift from the exact hour.
        alarmManagerElapsed!!.setRepeating(AlarmManager.RTC_WAKEUP, c.timeInMillis, AlarmManager.INTERVAL_HOUR,
                alarmIntentElapsed)
    }

    fun cancelAlarmElapsed() {
        // This stays null until scheduling runs in this process, so the cancel does nothing after
        // a restart.
        if (alarmManagerElapsed != null) {
            alarmManagerElapsed!!.cancel(alarmIntentElapsed)
        }
    }

    /**Обработчик позволяющий запускать уведомления после перезагрузки устройства */
    fun enableBootReceiver(context: Context) {
        val receiver = ComponentName(context, BootReceiver::class.java)
        // The component state persists across restarts, and DONT_KILL_APP keeps the running app
        // alive while it changes.
        context.packageManager.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP)
    }

    /**Отключение обработчика, запускающего уведомления после перезагрузки устройства */
    fun disableBootReceiver(context: Context) {
        val receiver = ComponentName(context, BootReceiver::class.java)
        context.packageManager.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP)
    }
}
