package com.lorbedex.optimizer.repository

/**
 * Some string values do not mirror their constant names. Only the string value is the key, so edit
 * values with care.
 */
const val KEY_APPS_NOT_CLEAR_NOTIFICATION = "apps_not_clear_notification"
const val KEY_DIALOG_NOTIF_CLER_SHOWN = "dialog_lock_notif_shown"
const val KEY_CLEAR_NOTIF_ENABLED = "clear_notif_enabled"
const val KEY_LOCK_AFTER_CLOSE = "lock_after_close"
const val KEY_IS_PREMIUM = "is_premium"
const val KEY_PREMIUM_NEED_UPDATE = "premium_need_update"
const val KEY_TIME_LAST_SAFETY_SCAN = "time_last_sfet_scan"
const val KEY_TIME_VIDEO_PREMIUM = "time_video_premium"

const val KEY_AMOUNT_SCAN = "amount_scan"
const val KEY_AMOUNT_NOTIFICATION = "amount_notification"

const val KEY_PATTERN_LOCK = "pattern_lock"
const val KEY_APPS_LOCK_ENABLED = "apps_lock_enabled"
const val KEY_APPS_LOCKED = "apps_locked"
const val KEY_DIALOG_APPS_LOCKED_SHOWN = "dialog_lock_app_shown"

const val KEY_IS_UNINSTALL_DIALOG_ENABLED = "is_uninstall_dialog_enabled"

const val KEY_IS_POPUP_ENABLED = "is_popup_enabled"

const val KEY_APP_COUNT_LAUNCH = "app_count_launch"
