/*
 * Shows a list of Notif records in a RecyclerView where each row can be clicked or ticked. The
 * caller replaces the whole list through changeDataSet. The ticked state lives on each Notif, so
 * checkList and the counts sent to the listener are read back from the list. onBindViewHolder
 * stores the Notif on the row's tag and the position on the checkbox's tag, which lets one shared
 * listener of each kind serve every row. Each row looks up the posting app by package name through
 * the PackageManager to show its icon.
 */
package com.lorbedex.optimizer.screen.clear_notification

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.model.Notif
import com.lorbedex.optimizer.utils.Utils
import com.lorbedex.optimizer.utils.glide.Images

class NotifAdapter(
    packManager: PackageManager,
    adapterListener: NotificationItemAdapterListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds its own copy of the items, so later changes to the caller's list do not reach the
     * adapter.
     */
    private val notificationItemList = ArrayList<Notif>()

    private var packManager: PackageManager? = null
    private var adapterListener: NotificationItemAdapterListener? = null

    /**
     * Clears the list, adds every new item, then redraws all rows; an empty list leaves zero rows.
     */
    fun changeDataSet(notifList: List<Notif>) {
        this.notificationItemList.clear()
        this.notificationItemList.addAll(notifList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        return NotificationItemHolder(view)
    }

    /**
     * Sets every item and then reports a count without counting: the list size when ticking, 0
     * when not, so five items ticked gives setCheckedCount(5).
     */
    fun changeAllCheck(isChecked: Boolean) {
        for (notif in notificationItemList) {
            notif.isChecked = isChecked
        }
        notifyDataSetChanged()
        if (isChecked) {
            adapterListener?.setCheckedCount(notificationItemList.size)
        } else {
            adapterListener?.setCheckedCount(0)
        }
    }

    /**
     * Filtered again on every read, so it includes checkbox clicks made since the last read.
     */
    val checkList: List<Notif>
        get() = this.notificationItemList.filter { it.isChecked }

    /**
     * Row tag and checkbox tag let the shared listeners find which item was touched.
     */
    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = baseHolder as NotificationItemHolder
        holder.bind(notificationItemList[position])
        holder.itemView.tag = notificationItemList[position]
        holder.itemView.setOnClickListener(internalListener)
        // Set again on every bind, because a recycled row moves to a new position.
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkSelect).tag = position
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkSelect)
            .setOnClickListener(internalCheckBoxListener)

        holder.bind(notificationItemList[position])
    }

    override fun getItemCount(): Int {
        return notificationItemList.size
    }

    inner class NotificationItemHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var ivIcon: AppCompatImageView
        var tvTitle: AppCompatTextView
        var tvMessage: AppCompatTextView
        var tvDate: AppCompatTextView
        var cbDel: AppCompatCheckBox

        init {
            ivIcon = itemView.findViewById(R.id.iIcon)
            tvTitle = itemView.findViewById(R.id.tLabel)
            tvMessage = itemView.findViewById(R.id.tvMessage)
            tvDate = itemView.findViewById(R.id.tvDate)
            cbDel = itemView.findViewById(R.id.checkSelect)
        }

        fun bind(notif: Notif) {

            var appInfo: ApplicationInfo? = null
            try {
                // An unknown package throws NameNotFoundException, which leaves appInfo null and
                // sends the row to the clearing branch below.
                appInfo = packManager!!.getApplicationInfo(
                    notif.packageName,
                    PackageManager.GET_META_DATA
                )
            } catch (e: PackageManager.NameNotFoundException) {
            }
            if (appInfo != null) {
                Images.loadImageFromAppInfo(ivIcon, appInfo)
            } else {
                // A removed app has no icon, so the recycled row drops the one it showed before.
                Glide.with(ivIcon.context).clear(ivIcon)
            }
            tvTitle.text = notif.name
            tvMessage.text = notif.text
            tvDate.text = Utils.formatDate(notif.postTime)
            // Taken from the model so a recycled row does not keep the previous item's tick.
            cbDel.isChecked = notif.isChecked
        }
    }

    /**
     * Reads the Notif that onBindViewHolder put on the row's tag.
     */
    private val internalListener =
        View.OnClickListener { v ->
            val item: Notif = v.tag as Notif
            adapterListener.onClickItem(item)
        }

    /**
     * Flips the flag at the tagged position, then counts all ticked items instead of adding or
     * subtracting one, so the total stays right after changeAllCheck; with 3 of 5 ticked,
     * unticking one reports 2.
     */
    private val internalCheckBoxListener =
        View.OnClickListener { v: View ->
            val position = v.tag as Int
            notificationItemList[position].isChecked = !notificationItemList[position].isChecked
            adapterListener.setCheckedCount(notificationItemList.count { it.isChecked })

        }

    /**
     * Callbacks for a row click and for every change in the ticked total.
     */
    interface NotificationItemAdapterListener {
        fun onClickItem(notif: Notif)
        fun setCheckedCount(count: Int)
    }

    /**
     * Copies the constructor arguments into the nullable fields, after the property initializers
     * above have run.
     */
    init {
        this.adapterListener = adapterListener
        this.packManager = packManager
    }
}
