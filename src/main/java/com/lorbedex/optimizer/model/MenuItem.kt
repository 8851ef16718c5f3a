/*
 * Builds the fixed main-menu list of eight entries. Each entry pairs a localized title and
 * drawable with a position id from MenuItemKt, and the entries are placed in the slot order those
 * ids give.
 */
package com.lorbedex.optimizer.model

import android.content.Context

import com.lorbedex.optimizer.R

data class MenuItem(val title: String, val imageResId: Int, val position: Int) {

    companion object {
        fun values(context: Context): Array<MenuItem> {

            // arrayOfNulls gives Array<MenuItem?>, and requireNoNulls turns it into
            // Array<MenuItem>. It throws IllegalArgumentException if any slot is left empty, so
            // raising the size without filling the new slot fails at runtime. Each slot index
            // equals its position, e.g. this[4] holds SPEEDTEST = 4. Titles come from
            // context.getString, so they follow the current locale.
            return arrayOfNulls<MenuItem>(8).apply {
                this[0] =
                    MenuItem(context.getString(R.string.main_boost), R.drawable.ic_rocket, SPEED_UP)
                this[1] =
                    MenuItem(context.getString(R.string.main_clean), R.drawable.ic_backet, CLEANING)
                this[2] =
                    MenuItem(context.getString(R.string.main_cpu), R.drawable.ic_thermometer, COOLER)
                this[3] =
                    MenuItem(context.getString(R.string.main_battery), R.drawable.ic_battery, BATTERY_SAVER)
                this[4] =
                    MenuItem(context.getString(R.string.main_speedtest), R.drawable.ic_speedtest, SPEEDTEST)
                this[5] =
                    MenuItem(context.getString(R.string.main_antivirus), R.drawable.ic_shield, ANTIVIRUS)
                this[6] =
                    MenuItem(context.getString(R.string.main_lock), R.drawable.ic_pattern, APP_LOCKER)
                this[7] =
                    MenuItem(context.getString(R.string.main_notification), R.drawable.ic_notif, CLEAR_NOTIF)
            }.requireNoNulls()
        }
    }
}
