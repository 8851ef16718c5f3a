/*
 * Shows the lock settings screen: a title, a back arrow and a PreferenceFragmentCompat built from
 * R.xml.lock_preference. The fragment sends clicks on pref_reset_pass to resetPass, and changes to
 * lock_after_close to sendUpdatePref, which broadcasts AppLockerService.CHANGE_PREF.
 */
package com.lorbedex.optimizer.screen.lock

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.service.app_locker.AppLockerService
import com.lorbedex.optimizer.utils.YandexHelper

class LockPreferenceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_settings)
        findViewById<TextView>(R.id.tLabel).setText(R.string.lock_sett_block_settings)
        findViewById<AppCompatImageView>(R.id.iBack).setOnClickListener {
            onBackPressed()
        }
        // The container is replaced with a new fragment on every onCreate.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, MyPreferenceFragment())
            .commit()
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("LockPreference Screen")
    }

    /**
     * Reopens pattern creation in RESET mode so the user can set a new lock pattern.
     */
    fun resetPass() {
        startActivity(LockCreateActivity.makeIntent(this, LockCreateActivity.RESET))
    }

    fun sendUpdatePref(){
        val sendBrIntent = Intent(AppLockerService.CHANGE_PREF)
        sendBroadcast(sendBrIntent)
    }

    /**
     * Casts its activity to LockPreferenceActivity, so it can only be hosted there.
     */
    class MyPreferenceFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.lock_preference)
            val button = findPreference<Preference>("pref_reset_pass")
            val ctvAfterClose = findPreference<ListPreference>("lock_after_close")

            button?.setOnPreferenceClickListener {
                (activity as LockPreferenceActivity).resetPass()
                // Returning true marks the click as handled.
                true
            }

            ctvAfterClose?.setOnPreferenceChangeListener { preference, newValue ->
                (activity as LockPreferenceActivity).sendUpdatePref()
                // Returning true lets the preference save the new value.
                true
            }
        }
    }
}
