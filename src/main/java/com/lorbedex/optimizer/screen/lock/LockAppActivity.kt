/*
 * Sets up app locking. It hosts LockFragment, sends the user to create a pattern and to grant
 * usage-stats access, and starts AppLockerService once both are in place. onResume checks the
 * setup: if access is granted, or the device reports no such option, and a pattern is stored,
 * locking is switched on, the service is started and the screen closes. A warning dialog requested
 * after pattern creation is deferred to onResume through isNeedShowDialog.
 */
package com.lorbedex.optimizer.screen.lock

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.base.BaseActivity
import com.lorbedex.optimizer.service.app_locker.AppLockerService
import com.lorbedex.optimizer.utils.SystemUtils

import javax.inject.Inject

class LockAppActivity : BaseActivity(), LockFragment.OnFragmentListener, LockWarningDialog.OnDialogListener {

    companion object {
        /**
         * These are the request codes passed to startActivityForResult, and only RC_CREATE_LOCK is
         * checked in onActivityResult.
         */
        private var RESULT_ACTION_USAGE_ACCESS_SETTINGS = 1
        private var RC_CREATE_LOCK = 2
    }

    @Inject
    lateinit var dataRepository: DataRepository

    private var canShowDialog = false
    /**
     * Set in onActivityResult when the warning is due. onResume, which runs after
     * onActivityResult, shows the dialog and clears the flag.
     */
    private var isNeedShowDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_app)

        supportFragmentManager.beginTransaction().replace(R.id.container, LockFragment()).commit()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return, including from the usage access settings opened by onEnableClick,
        // so granting access there completes setup without another tap.
        if (SystemUtils.isStatAccessPermissionSet(this) || !SystemUtils.isHasOption(this)) {
            // закрываем и идем к списку
            if (!TextUtils.isEmpty(dataRepository.patternLock)) {
                dataRepository.isAppsLockEnabled = true

                //запускаем сервис
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    // On Android O and later, the service is started through
                    // startForegroundService.
                    startForegroundService(Intent(this, AppLockerService::class.java))
                else
                    startService(Intent(this, AppLockerService::class.java))

                finish()
            }

        }

        canShowDialog = true
        if (isNeedShowDialog) {
            isNeedShowDialog = false
            showLockWarningDialog()
        }

    }

    private fun showLockWarningDialog() {
        LockWarningDialog().show(supportFragmentManager, LockWarningDialog.TAG)
    }

    override fun openWarningScreen() {
        showLockWarningDialog()
    }

    override fun showCreateLock() {
        startActivityForResult(LockCreateActivity.makeIntent(this, LockCreateActivity.CREATE), RC_CREATE_LOCK)

    }

    override fun onPause() {
        super.onPause()
        canShowDialog = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_CREATE_LOCK && resultCode == Activity.RESULT_OK) {

            // After a pattern is created, the warning is needed only if usage access is still
            // missing on a device that offers it.
            if (!SystemUtils.isStatAccessPermissionSet(this) && SystemUtils.isHasOption(this)) {
                isNeedShowDialog = true
            }

        }

    }

    override fun onEnableClick() {
        startActivityForResult(Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), RESULT_ACTION_USAGE_ACCESS_SETTINGS)

    }
}
