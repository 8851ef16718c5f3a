/*
 * Callback that passes a size as a Long when a file is added.
 */
package com.lorbedex.optimizer.screen.cleaning

interface SizeChangeListener {
    fun onAddFile(size: Long)
}
