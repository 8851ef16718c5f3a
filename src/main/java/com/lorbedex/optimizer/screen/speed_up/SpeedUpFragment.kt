/*
 * Shows current RAM usage as "used/total" text and a whole-number percentage on a circular
 * progress view. It refreshes those figures on every onResume, so returning from SpeedUpActivity
 * shows new values. The boost button first calls initAdHelper on the application object with three
 * ad string ids, then starts SpeedUpActivity.
 */
package com.lorbedex.optimizer.screen.speed_up

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.utils.MemoryUtils
import com.lorbedex.optimizer.utils.YandexHelper
import kotlinx.android.synthetic.main.fragment_speed_up.view.*

class SpeedUpFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_speed_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_center)
        requireView().iLines.startAnimation(rotate)

        // The view exists here, so the fragment is attached and context!! is non-null.
        requireView().cpbPercent.progressColor = ContextCompat.getColor(context!!, R.color.orange)
        requireView().cpbPercent.progressWidth = resources.getDimension(R.dimen.progress_width).toInt()
        // initAdHelper runs before SpeedUpActivity is started.
        requireView().btnBoost.setOnClickListener {
            (context!!.applicationContext as Delegate).initAdHelper(activity!!,
                R.string.ad_inter_boost1,
                R.string.ad_inter_boost2,
                R.string.ad_inter_boost3)
            startActivity(Intent(context, SpeedUpActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        updateProgress()
        YandexHelper.reportScreen("StartSpeedUp Screen")
    }

    private fun updateProgress()
    {
        val context = context!!
        val totalRamMemorySize = MemoryUtils.getTotalRamMemorySize(context)

        val freeRamMemorySize = MemoryUtils.getFreeRamMemorySize(context)

        val usedRamMemorySize = totalRamMemorySize - freeRamMemorySize

        // Example: total 4 GB and free 1 GB give used 3 GB and 75.0. toInt truncates, so 74.9
        // would show 74.
        val percent = (usedRamMemorySize.toDouble() / totalRamMemorySize.toDouble()) * 100.0

        requireView().tvUsing.text = MemoryUtils.humanReadableByteCount(usedRamMemorySize, true) + "/" + MemoryUtils.humanReadableByteCount(totalRamMemorySize, true)
        requireView().tValue.text = percent.toInt().toString()
        requireView().cpbPercent.progress = percent.toInt()
    }
}
