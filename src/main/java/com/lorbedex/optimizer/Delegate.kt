package com.lorbedex.optimizer

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.google.firebase.analytics.FirebaseAnalytics
import com.onesignal.OneSignal
import com.lorbedex.optimizer.di.AppComponent
import com.lorbedex.optimizer.di.DaggerAppComponent
import com.lorbedex.optimizer.di.DataModule
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.utils.ad.AdHelper
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import javax.inject.Inject

/**
 * Основной класс приложения
 */
class Delegate : MultiDexApplication() {

    /**Помощник в работе с рекламой*/
    var adHelper: AdHelper? = null
        private set

    /**Репозиторий предоствляющий данные*/
    @Inject lateinit var dataRepository: DataRepository

    /**Библиотека аналитики для создания событий*/
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**Компонент для работы с динамической инверсий зависимостей в проекте*/
    val component: AppComponent by lazy {
        // Built lazily on first access. Receivers call inject through this property, so it also
        // works if a receiver touches it before onCreate reaches component.inject.
        DaggerAppComponent.builder()
                .withApplication(this@Delegate)
                .dataModule(DataModule(this@Delegate))
                .build()
    }

    override fun onCreate() {
        super.onCreate()

        //Вызов метода аналитики для создания событий
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // From Android P, WebView refuses to share one data directory across processes. Secondary
        // processes get their own suffix, and the main process, whose name equals packageName,
        // keeps the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this@Delegate)
            if (packageName != processName) {
                // This must run before any WebView is created in this process, which is why it
                // precedes the other initialization.
                WebView.setDataDirectorySuffix(processName)
            }
        }


        //Вызов метода проникновения зависимостей
        component.inject(this)

        //Подписка на жизненный цикл процесса приложения
        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationObserver())
        // Adding the observer can replay ON_START/ON_STOP. The flag is reset afterwards so that a
        // fresh launch never counts as a return from background.
        ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false

        //Вызов метода аналитики событий
        installYandex()

        // Init OneSignal Push Services
        OneSignal.startInit(this).init()
    }

    /**
     * Returns null when context is null or no running process matches this pid. Passing null to
     * setDataDirectorySuffix is avoided because null never equals packageName only by chance, so
     * callers must keep the P branch guarded.
     */
    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == android.os.Process.myPid()) return processInfo.processName
        }
        return null

    }

    /**Метод инициализации AppMetrica для передачи событий аналитики */
    private fun installYandex() {
        // настройка YM
        // Создание объекта конфигурации библиотеки.
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex)).build()
        // Инициализация AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
        // Отслеживание активности пользователей.
        YandexMetrica.enableActivityAutoTracking(this)
    }

    /**Метод инициализации и создания целевых зависимостей*/
    fun initAdHelper(activity: Activity, firstId: Int,
                     secondId: Int,
                     thirdId: Int) {
        // Premium users never get an AdHelper. The field is cleared without destroy, so an
        // existing helper is dropped as is.
        if (!dataRepository.isPremium) {
            if (adHelper != null) {
                // The previous helper is destroyed before it is replaced, so only one set of
                // interstitials stays alive.
                adHelper!!.destroy()
            }
            Log.d(TAG, "initAdHelper")
            adHelper = AdHelper(false)
            adHelper!!.initInterAds(activity, null, firstId, secondId, thirdId)
        } else {
            adHelper = null
        }

    }

    /**Уничтожение помощника рекламы */
    fun destroyAd() {
        Log.d(TAG, "destroyAd")

        if (adHelper != null) {
            adHelper!!.destroy()
        }
        // The field is always null after this call, even when no helper existed.
        adHelper = null

    }

    companion object {
        /**Имя класа */
        val TAG = Delegate::class.java.simpleName
        /**Ключ девайса для тестирования */
        const val TEST_DEVICE = "D7390CFFA000D88CE1DE2A3C373B8F55"
    }
}
