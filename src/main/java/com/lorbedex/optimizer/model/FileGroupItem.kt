/*
 * Named group of files with a size and an optional item list, selected by default.
 */
package com.lorbedex.optimizer.model

class FileGroupItem(var name: String, var size: Long, var fileItemList: List<FileItem>?, var isChecked: Boolean = true)
