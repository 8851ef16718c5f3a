/*
 * One speed-test reading: a whole-number transfer rate and whether it was a download or an upload.
 */
package com.lorbedex.optimizer.model

data class Speed(var speed: Long, var isDownload: Boolean)
