/*
 * Shows cleanup candidates as an expandable list: each FileGroupItem is a group row and each
 * FileItem in its fileItemList is a child row. Check boxes write straight into the model objects'
 * isChecked flags, so later readers of those objects see the user's choices. Ticking a group also
 * sets every child in it and redraws the list. Taps on a group row are passed to
 * ExpandableListener rather than handled here.
 */
package com.lorbedex.optimizer.screen.cleaning

import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.model.FileGroupItem
import com.lorbedex.optimizer.model.FileItem
import com.lorbedex.optimizer.utils.MemoryUtils
import com.lorbedex.optimizer.utils.glide.Images

class ExpandableAdapter(
    private val context: Context,
    private val expandableListener: ExpandableListener,
    private val fileGroupItems: List<FileGroupItem>
) : BaseExpandableListAdapter() {

    private val pm: PackageManager = context.packageManager

    /**
     * The host decides whether to expand or collapse; isExpanded is the row's state when it was
     * last bound.
     */
    interface ExpandableListener {
        fun expandGroupEvent(groupPosition: Int, isExpanded: Boolean)
    }


    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // Every group must hold a non-null fileItemList or the !! throws; getChildrenCount and
        // checkedGroup rely on the same rule.
        return fileGroupItems[groupPosition].fileItemList!![childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val child = getChild(groupPosition, childPosition) as FileItem
        // A recycled row keeps its old contents, so every text, image, check state and listener
        // below is set again on each bind.
        if (view == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.item_file, null)
        }
        val tvName: TextView = view!!.findViewById(R.id.tvName)
        val tvSize: TextView = view.findViewById(R.id.tvSize)
        val imageView: AppCompatImageView = view.findViewById(R.id.ivIcon)
        val cBox: CheckBox = view.findViewById(R.id.cbDel)
        tvName.text = child.name
        tvSize.text = MemoryUtils.humanReadableByteCount(child.size, true)

        // Items without applicationInfo get a plain gray drawable, which also replaces an icon
        // left on a recycled row.
        if (child.applicationInfo != null) {
            Images.loadImageFromAppInfo(imageView, child.applicationInfo)
        } else {
            imageView.setImageResource(R.drawable.bg_gray)
        }

        cBox.isChecked = child.isChecked
        // The check box already flips its own display on a tap, so only the model flag is toggled
        // here, with no redraw; the group flag is left as it was.
        cBox.setOnClickListener { child.isChecked = !child.isChecked }
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return fileGroupItems[groupPosition].fileItemList!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return fileGroupItems[groupPosition]
    }

    override fun getGroupCount(): Int {
        return fileGroupItems.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpand: Boolean, convertView: View?, parent: ViewGroup): View {
        val group = getGroup(groupPosition) as FileGroupItem
        var view = convertView

        if (view == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.item_group_files, null)
        }
        val tvName: TextView = view!!.findViewById(R.id.tvName)
        val tvSize: TextView = view.findViewById(R.id.tvSize)
        val cBox: CheckBox = view.findViewById(R.id.cbDel)
        tvName.text = group.name
        tvSize.text = MemoryUtils.humanReadableByteCount(group.size, true)
        cBox.isChecked = group.isChecked
        // The group's new state is copied to all its children, then the list redraws so their
        // boxes match.
        cBox.setOnClickListener {
            group.isChecked = !group.isChecked
            checkedGroup(groupPosition, group.isChecked)
        }
        // The whole row reports the isExpand value captured when it was bound.
        view.setOnClickListener { expandableListener.expandGroupEvent(groupPosition, isExpand) }
        return view
    }

    private fun checkedGroup(position: Int, isChecked: Boolean) {
        val fileGroup = getGroup(position) as FileGroupItem
        for (fileItem in fileGroup.fileItemList!!) {
            fileItem.isChecked = isChecked
        }
        // Redraws so any expanded child rows show the new flags.
        notifyDataSetChanged()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
