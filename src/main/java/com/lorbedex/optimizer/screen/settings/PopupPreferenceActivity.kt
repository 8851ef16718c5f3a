/*
 * Hosts a preference fragment, built from an XML resource, inside a layout with a title and a back
 * button, and reports the screen on each resume. The fragment hides the icon space on two
 * switches. Only the popup switch has a listener. On every change it schedules the repeating
 * notification and enables the boot receiver, then cancels the alarm when the new value is not
 * true.
 */
package com.lorbedex.optimizer.screen.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.alarm_helper.NotificationHelper
import com.lorbedex.optimizer.utils.YandexHelper
import kotlinx.android.synthetic.main.activity_lock_settings.*

class PopupPreferenceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_settings)

        tLabel.setText(R.string.settings_popup)
        iBack.setOnClickListener { onBackPressed() }
        // replace() removes whatever fragment already sits in the container before adding the new
        // one.
        supportFragmentManager
                .beginTransaction().replace(R.id.container, MyPreferenceFragment())
                .commit()
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("PopupPreference Screen")
    }

    class MyPreferenceFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.popup_preference)

            val isPopupEnabled = findPreference<SwitchPreferenceCompat>("is_popup_enabled")
            val isUninstallDialogEnabled = findPreference<SwitchPreferenceCompat>("is_uninstall_dialog_enabled")

            // Safe calls are needed because findPreference returns null when the key is missing
            // from the XML.
            isPopupEnabled?.isIconSpaceReserved = false
            isUninstallDialogEnabled?.isIconSpaceReserved = false


            isPopupEnabled?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    // These two calls run on every change, switching off included. activity!!
                    // throws if the fragment is detached.
                    NotificationHelper.scheduleRepeatingElapsedNotification(activity!!.applicationContext)
                    NotificationHelper.enableBootReceiver(activity!!.applicationContext)

                    // Only a Boolean true gives true. Switching off gives false, which leads to
                    // the cancel below. A null value throws.
                    val newValueVal = newValue?.equals(true)
                                      ?: throw NullPointerException()
                    if (!newValueVal) {
                        NotificationHelper.cancelAlarmElapsed()
                    }
                    // Returning true lets the switch store the new value.
                    return true
                }

            }

        }

    }
}
