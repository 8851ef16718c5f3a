/*
 * One file entry with name, path, size, an optional ApplicationInfo, an icon resource and a
 * selection flag.
 */
package com.lorbedex.optimizer.model

import android.content.pm.ApplicationInfo

class FileItem(val name: String, val path: String, var size: Long, val applicationInfo: ApplicationInfo?, val drawableResId: Int, var isChecked: Boolean)
