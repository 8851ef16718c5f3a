/*
 * Holds an installed app's label, ApplicationInfo and package name, with a mutable selection flag.
 */
package com.lorbedex.optimizer.model

import android.content.pm.ApplicationInfo

class App(val name: String, val applicationInfo: ApplicationInfo, val packageName:String, var isChecked: Boolean)
