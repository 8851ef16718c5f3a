/*
 * Turns a camera torch on and off; Factory supplies the implementation.
 */
package com.lorbedex.optimizer.utils.flash

interface Flashlight {
    fun turnFlashOn()
    fun turnFlashOff()
}
