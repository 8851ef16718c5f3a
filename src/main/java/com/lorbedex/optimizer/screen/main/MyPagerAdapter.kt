/*
 * Supplies the pages of the main screen's pager and builds a new feature fragment for each
 * position. Positions are matched against the model's screen constants. Any position left
 * unmatched, SPEED_UP included, gets SpeedUpFragment.
 */
package com.lorbedex.optimizer.screen.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.lorbedex.optimizer.model.ANTIVIRUS
import com.lorbedex.optimizer.model.APP_LOCKER
import com.lorbedex.optimizer.model.BATTERY_SAVER
import com.lorbedex.optimizer.model.CLEANING
import com.lorbedex.optimizer.model.CLEAR_NOTIF
import com.lorbedex.optimizer.model.COOLER
import com.lorbedex.optimizer.model.SPEEDTEST
import com.lorbedex.optimizer.screen.battery_saver.BatterySaverFragment
import com.lorbedex.optimizer.screen.cleaning.CleaningFragment
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifFragment
import com.lorbedex.optimizer.screen.cooler.CoolerFragment
import com.lorbedex.optimizer.screen.lock.LockFragment
import com.lorbedex.optimizer.screen.safety.SafetyFragment
import com.lorbedex.optimizer.screen.speed.SpeedTestFragment
import com.lorbedex.optimizer.screen.speed_up.SpeedUpFragment

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches RESUMED and the
 * others stop at STARTED, so each page's onResume work runs only when that page is shown.
 */
class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The when in getItem names seven constants and falls back to SpeedUpFragment, which makes
     * eight kinds of page; adding a screen means raising this number.
     */
    override fun getCount(): Int {
        return 8
    }

    /**
     * SPEED_UP and any position outside CLEANING to CLEAR_NOTIF fall through to SpeedUpFragment.
     */
    override fun getItem(position: Int): Fragment {
        // The state adapter discards pages that go off screen and calls getItem again later, so
        // each call must return a fresh instance.
        when(position)
        {
            CLEANING->return CleaningFragment()
            COOLER->return CoolerFragment()
            BATTERY_SAVER->return BatterySaverFragment()
            SPEEDTEST->return SpeedTestFragment()
            ANTIVIRUS->return SafetyFragment()
            APP_LOCKER->return LockFragment()
            CLEAR_NOTIF->return ClearNotifFragment()
        }
        return SpeedUpFragment()
    }
}
