/*
 * Callback contract: implementers receive each Speed update.
 */
package com.lorbedex.optimizer.screen.speed

import com.lorbedex.optimizer.model.Speed

interface SpeedListener {
    fun onSpeedUpdate(speed: Speed)
}
