/*
 * Shows a pattern prompt over a locked app whose package name arrives in the launching intent.
 * onCreate reads that package, fills in its icon and label, and attaches the pattern listener.
 * Each completed pattern is turned into a string and compared with the one held by DataRepository.
 * A match broadcasts an unlock message naming the package and closes the screen. A mismatch shakes
 * the big icon and briefly shows the pattern as wrong. Back leads to the home screen rather than
 * to the locked app.
 */
package com.lorbedex.optimizer.screen.lock

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation

import androidx.appcompat.app.AppCompatActivity

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.service.app_locker.AppLockerService
import com.lorbedex.optimizer.utils.YandexHelper
import com.lorbedex.optimizer.utils.glide.Images

import kotlinx.android.synthetic.main.activity_lock.*

import javax.inject.Inject

class LockActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_PACKAGE = "package"

        /**
         * Метод создания интента для вызова данной активити
         * @param context - контекст, из которого вызывается
         * @param packageName - имя пакета приложения, который вызывает данную активити
         * @return готовый интент для запуска
         */
        fun makeIntent(context : Context, packageName: String) : Intent {
            // The package name is the only extra, and onCreate reads it back under EXTRA_PACKAGE.
            val intent = Intent(context, LockActivity::class.java)
            intent.putExtra(EXTRA_PACKAGE, packageName)

            return intent
        }
    }

    @Inject lateinit var dataRepository : DataRepository
    lateinit var translateAnimation : TranslateAnimation

    /**
     * Package of the guarded app: empty until onCreate copies it from the intent, and sent back in
     * the unlock broadcast.
     */
    var packageNameExtra = ""

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("Lock Screen")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lock)

        // The extra must name an installed package, because initUI passes it to
        // getApplicationInfo, which throws NameNotFoundException for unknown names.
        packageNameExtra = intent.getStringExtra(EXTRA_PACKAGE)

        // The listener is a property built during construction, so it already exists here.
        // translateAnimation is set only afterwards in makeAnimation, which works because the
        // listener needs it only after the user draws a pattern.
        patternV.addPatternLockListener(patternLockViewListener)

        initUI()
        makeAnimation()
    }

    /**
     * Создание анимации неудачи ввода пароля, результат будет храниться в translateAnimation
     */
    private fun makeAnimation() {
        // The four-float constructor uses absolute pixels, so the icon moves from 5 px left to 5
        // px right of its place.
        translateAnimation = TranslateAnimation(-5.0f,5.0f,0.0f,0.0f)
        translateAnimation.duration = 100
        // With 4 repeats, the 100 ms pass runs 5 times and reverses each time, so one shake lasts
        // about 500 ms.
        translateAnimation.repeatCount = 4
        translateAnimation.repeatMode = Animation.REVERSE
        translateAnimation.interpolator = OvershootInterpolator()
    }

    /**
     * Заполнение интерфейса информацией о пакете и задание иконки
     */
    private fun initUI() {
        val pInfo = packageManager.getApplicationInfo(packageNameExtra, PackageManager.GET_META_DATA)

        Images.loadImageFromAppInfo(iIcon, pInfo)
        Images.loadImageFromAppInfo(iIconBig, pInfo)

        tLabel.text = packageManager.getApplicationLabel(pInfo).toString()
    }

    private val patternLockViewListener = object : PatternLockViewListener {
        override fun onComplete(pattern: MutableList<PatternLockView.Dot>) {
            // patternToString encodes the dot sequence in the view's own format, so the stored
            // patternLock must use the same encoding to match.
            if (PatternLockUtils.patternToString(patternV, pattern) == dataRepository.patternLock) {
                val intentToLocker = Intent(AppLockerService.UNLOCK_ACTION)
                // The receiver gets the guarded package under LOCK_SERVICE_LASTAPP.
                intentToLocker.putExtra(AppLockerService.LOCK_SERVICE_LASTAPP, packageNameExtra)
                sendBroadcast(intentToLocker)

                //Задержка 500 мс
                patternV.postDelayed({finish()}, 500)
            } else {
                //запуск анимации
                iIconBig.startAnimation(translateAnimation)
                patternV.setViewMode(PatternLockView.PatternViewMode.WRONG)
                // Input stays off while the wrong pattern is on screen, so a new attempt can't
                // start before the 400 ms reset clears it. The shake, at about 500 ms, outlasts
                // that reset.
                patternV.isInputEnabled = false
                patternV.postDelayed({
                    patternV.setViewMode(PatternLockView.PatternViewMode.CORRECT)
                    patternV.clearPattern()
                    patternV.isInputEnabled = true
                }, 400)
            }
        }

        override fun onCleared() {}
        override fun onStarted() {}
        override fun onProgress(progressPattern: MutableList<PatternLockView.Dot>) {}
    }

    override fun onBackPressed() {
        //переход на экран "Домой"
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        // The home screen is opened as a new task, and finish() then drops this screen instead of
        // returning to the app behind it.
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
        finish()
    }
}
