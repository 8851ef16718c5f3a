/*
 * Checks that a cold start through AppLauncher, following the splash screen to wherever it leads,
 * ends on MainActivity with eight tabs in a fixed order. The other tests depend on these indexes
 * when they open tab 5 (Antivirus) or tab 6 (App lock).
 */
package com.lorbedex.optimizer

import com.google.android.material.tabs.TabLayout
import com.lorbedex.optimizer.screen.main.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun coldStartReachesMainActivityWithItsEightToolTabs() {
        val activity = AppLauncher.launchApp().get()

        assertTrue(activity is MainActivity)
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(8, tabs.tabCount)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        assertEquals(listOf("Boost", "Clean", "CPU", "Battery", "Speed test", "Antivirus", "App lock", "Notifications"), titles)
    }
}
