/*
 * Position ids for the menu features; each value equals its slot index in MenuItem.values.
 */
@file:JvmName("MenuItemKt")

package com.lorbedex.optimizer.model

val SPEED_UP = 0
val CLEANING = 1
val COOLER = 2
val BATTERY_SAVER = 3
val SPEEDTEST = 4
val ANTIVIRUS = 5
val APP_LOCKER = 6
val CLEAR_NOTIF = 7
