/*
 * Re-arms the hourly notification alarm after the device boots, because AlarmManager alarms do not
 * survive a reboot. It only does this when the repository's isPopEnabled is true.
 * NotificationHelper can switch this receiver on or off.
 */
package com.lorbedex.optimizer.alarm_helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.repository.DataRepository
import javax.inject.Inject

class BootReceiver : BroadcastReceiver() {

    @Inject lateinit var dataRepository: DataRepository

    override fun onReceive(context: Context, intent: Intent) {
        (context.applicationContext as Delegate).component.inject(this)

        if (intent.action == "android.intent.action.BOOT_COMPLETED") {
            // Set the alarm here.
            if (dataRepository.isPopEnabled) {
                NotificationHelper.scheduleRepeatingElapsedNotification(context)
            }
        }
    }
}
