package com.lorbedex.optimizer.screen.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.lorbedex.optimizer.screen.battery_saver.BatterySaverFragment
import com.lorbedex.optimizer.screen.cleaning.CleaningFragment
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifFragment
import com.lorbedex.optimizer.screen.cooler.CoolerFragment
import com.lorbedex.optimizer.screen.lock.LockFragment
import com.lorbedex.optimizer.screen.safety.SafetyFragment
import com.lorbedex.optimizer.screen.speed.SpeedTestFragment
import com.lorbedex.optimizer.screen.speed_up.SpeedUpFragment

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches onResume; neighbours
 * stay started.
 */
class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Must match the branches in getItem: positions 0 to 7, so eight pages.
     */
    override fun getCount(): Int {
        return 8
    }

    /**
     * Position 0 and any position outside 1 to 7 fall through to SpeedUpFragment.
     */
    override fun getItem(position: Int): Fragment {
        when(position)
        {
            1->return CleaningFragment()
            2->return CoolerFragment()
            3->return BatterySaverFragment()
            4->return SpeedTestFragment()
            5->return SafetyFragment()
            6->return LockFragment()
            7->return ClearNotifFragment()
        }
        return SpeedUpFragment()
    }
}
