/*
 * Works as a pass-through launcher. It reads a task type from its intent and starts MainActivity
 * for that task with FLAG_ACTIVITY_CLEAR_TOP; for FLASHLIGHT it sends a broadcast instead. It then
 * finishes straight away. makeIntent builds the intent it expects.
 */
package com.lorbedex.optimizer.screen.blank

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lorbedex.optimizer.screen.base.BaseActivity
import com.lorbedex.optimizer.screen.main.MainActivity
import com.lorbedex.optimizer.service.general.GeneralService
import com.lorbedex.optimizer.utils.Utils

open class BlankActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_TYPE = "type"
        fun makeIntent(context: Context, type: Int): Intent {
            val intent = Intent(context, BlankActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stamping the shared time stops BaseActivity screens from opening the reopen screen for
        // the next 10 seconds.
        BaseActivity.lastReopenLaunchTime = System.currentTimeMillis()

        // A missing extra means BOOST. Unlisted types start nothing.
        val type = intent.getIntExtra(EXTRA_TYPE, MainActivity.BOOST)
        when (type) {
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
            // removed.
            MainActivity.BOOST -> {
                val intent = MainActivity.makeIntent(this, type, true)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            MainActivity.CLEAN -> {
                // CLEAN passes false only on API 23 and above when WRITE_EXTERNAL_STORAGE is not
                // granted. Below API 23 the permission needs no runtime grant, so true is passed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Utils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        val intentMainActivity = MainActivity.makeIntent(this, type, false)
                        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intentMainActivity)
                    } else {
                        val intent = MainActivity.makeIntent(this, type, true)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    }
                } else {
                    val intent = MainActivity.makeIntent(this, type, true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
            }
            MainActivity.COOLER, MainActivity.BATTERY -> {
                val intent = MainActivity.makeIntent(this, type, true)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            // APP_LOCK and CLEAR_NOTIFICATION always pass false.
            MainActivity.APP_LOCK -> {
                val intentMainActivity = MainActivity.makeIntent(this, type, false)
                intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intentMainActivity)
            }
            MainActivity.CLEAR_NOTIFICATION -> {
                val intentMainActivity = MainActivity.makeIntent(this, type, false)
                intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intentMainActivity)
            }
            MainActivity.FLASHLIGHT -> {
                // FLASHLIGHT only broadcasts the flashlight action. No screen opens.
                sendBroadcast(Intent(GeneralService.ACTION_FLASHLIGHT))
            }
        }
        // Runs for every type, including unlisted ones, so this activity never stays on screen.
        finish()
    }
}
