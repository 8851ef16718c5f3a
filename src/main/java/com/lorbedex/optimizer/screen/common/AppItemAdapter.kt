/*
 * Binds App items to rows of the given layout, showing each app's name, its icon and a checkbox
 * that mirrors App.isChecked. The list is held by reference, so the owner mutates it and then
 * calls notifyDataSetChanged. Every row's checkbox shares one listener. That listener reads the
 * row position from the tag set in bind, flips that item's flag and forwards the item to the
 * optional OnItemClick.
 */
package com.lorbedex.optimizer.screen.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.model.App
import com.lorbedex.optimizer.utils.glide.Images

class AppItemAdapter(private val layout: Int, private val appList: ArrayList<App>, private val onItemClick: OnItemClick? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return AppItemHolder(view)
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates AppItemHolder.
        val holder = baseHolder as AppItemHolder

        holder.bind(appList[position], position)
    }

    override fun getItemCount(): Int {
        return appList.size
    }


    /**
     * All flags are set first, followed by a single full redraw.
     */
    fun changeAllCheck(isChecked: Boolean) {
        appList.forEach {
            it.isChecked = isChecked
        }
        notifyDataSetChanged()
    }

    inner class AppItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivIcon: AppCompatImageView = itemView.findViewById(R.id.iIcon)

        var tvName: AppCompatTextView = itemView.findViewById(R.id.tName)

        var cbDel: AppCompatCheckBox = itemView.findViewById(R.id.checkSelect)

        fun bind(app: App, position: Int) {
            // The tag lets the shared listener find the item, and rebinding a recycled row updates
            // it to the new position.
            cbDel.tag = position

            tvName.text = app.name
            Images.loadImageFromAppInfo(ivIcon, app.applicationInfo)

            // Recycled rows would otherwise keep the previous item's checked state.
            cbDel.isChecked = app.isChecked


        }

        init {
            cbDel.setOnClickListener(internalListener)
        }

    }

    /**
     * The checkbox toggles its own visual state on click, and this listener flips the model to
     * match; for example, tag 3 flips appList[3].
     */
    private val internalListener = View.OnClickListener {
        val position = it.tag as Int

        appList[position].isChecked = !appList[position].isChecked
        onItemClick?.onItemClick(appList[position])
    }

    interface OnItemClick {
        fun onItemClick(app: App)
    }
}
