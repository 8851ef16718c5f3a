/*
 * Lists four feature shortcuts. Each one ties title, description and icon resources plus a plain
 * label to an Intent from BlankActivity.makeIntent, which is given a MenuItemKt position id.
 */
package com.lorbedex.optimizer.model

import android.content.Context
import android.content.Intent

import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.screen.blank.BlankActivity

class NotifEnum(val titleRes: Int, val descRes: Int, val icon: Int, val desc: String, val intent: Intent) {

    companion object {
        /**
         * Builds a new array on each call, so makeIntent runs four times per call. Only SPEED_UP,
         * CLEANING, COOLER and BATTERY_SAVER (ids 0 to 3) are covered, in that order. desc is a
         * fixed English string, separate from the localized descRes.
         */
        fun getLauncherClasses(context: Context): Array<NotifEnum> {
            return arrayOf(
                NotifEnum(
                    R.string.notf_boost,
                    R.string.notf_boost_desc,
                    R.drawable.ic_rocket,
                    "Boost",
                    BlankActivity.makeIntent(context, SPEED_UP)
                ),
                NotifEnum(
                    R.string.notf_clean,
                    R.string.notf_clean_desc,
                    R.drawable.ic_backet,
                    "Clean",
                    BlankActivity.makeIntent(context, CLEANING)
                ),
                NotifEnum(
                    R.string.notf_cpu,
                    R.string.notf_cpu_desc,
                    R.drawable.ic_thermometer,
                    "Cooler",
                    BlankActivity.makeIntent(context, COOLER)
                ),
                NotifEnum(
                    R.string.notf_battery,
                    R.string.notf_battery_desc,
                    R.drawable.ic_battery,
                    "Battery",
                    BlankActivity.makeIntent(context, BATTERY_SAVER)
                )
            )
        }
    }
}
