/*
 * Lists apps with an icon, a name and a checkbox, and keeps each App's isChecked in step with its
 * checkbox. Each bound checkbox is tagged with its row position, and one shared click listener
 * uses that tag to flip isChecked in appList.
 */
package com.lorbedex.optimizer.screen.lock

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

import java.util.ArrayList

class LockAppAdapter(private val layout: Int, private val appList: ArrayList<App>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val internalListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            // The tag set in onBindViewHolder gives the row. For example, a tap on row 3 flips
            // appList[3].isChecked, while the checkbox toggles its own display.
            val i: Int = view!!.tag as Int
            appList[i].isChecked = !appList[i].isChecked
        }
    }

    /**
     * Возвращает новый холдер
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row layout comes from the constructor and must contain iIcon, tName and checkSelect
        // for AppHolder to find.
        val v: View = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return AppHolder(v)
    }

    /**
     * Заполняет уже существующий холдер данными
     */
    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {

        val holder = baseHolder as AppHolder
        val currentApp = appList[position]

        holder.bind(currentApp)

        // The checkbox is retagged on every bind, since a recycled holder may now show a different
        // position.
        holder.cbDel.tag = position
        holder.cbDel.setOnClickListener(internalListener)
    }

    override fun getItemCount(): Int {
        return appList.size
    }

    //Видимое содержимое элемента списка
    inner class AppHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivIcon = itemView.findViewById<AppCompatImageView>(R.id.iIcon)
        var tvName = itemView.findViewById<AppCompatTextView>(R.id.tName)
        var cbDel = itemView.findViewById<AppCompatCheckBox>(R.id.checkSelect)

        fun bind(app: App) {
            tvName.text = app.name
            Images.loadImageFromAppInfo(ivIcon, app.applicationInfo)
            // Set from the model on each bind, so a recycled checkbox doesn't keep the previous
            // app's state.
            cbDel.isChecked = app.isChecked
        }
    }
}
