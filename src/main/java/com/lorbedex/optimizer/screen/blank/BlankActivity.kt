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

/**
 * This routes by the type extra and finishes within the same onCreate, so it never stays on the
 * back stack.
 */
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
        // Stamping this time makes BaseActivity skip its reopen screen for the next 10 s.
        BaseActivity.lastReopenLaunchTime = System.currentTimeMillis()

        // A missing extra means type 0. Unlisted types start nothing.
        val type = intent.getIntExtra(EXTRA_TYPE, 0)
        when (type) {
            0 -> {
                val intent = MainActivity.makeIntent(this, type, true)
                // CLEAR_TOP reuses a MainActivity already in the task, clearing activities above
                // it rather than stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            1 -> {
                // Below API 23 permissions are granted at install, so only newer versions check
                // storage access before choosing the flag.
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
            2,3 -> {
                val intent = MainActivity.makeIntent(this, type, true)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            6 -> {
                val intentMainActivity = MainActivity.makeIntent(this, type, false)
                intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intentMainActivity)
            }
            7 -> {
                val intentMainActivity = MainActivity.makeIntent(this, type, false)
                intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intentMainActivity)
            }
            8 -> {
                // Type 8 only broadcasts the flashlight action. No screen opens.
                sendBroadcast(Intent(GeneralService.ACTION_FLASHLIGHT))
            }
        }
        // This runs for every type, including those that start nothing.
        finish()
    }
}
