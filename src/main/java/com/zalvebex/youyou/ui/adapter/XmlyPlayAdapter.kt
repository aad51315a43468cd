/*
 * Lists an album's tracks, each row with a 1-based index, title, play count and a lock icon.
 * unlockList holds unlocked episode numbers, counted from 1 and stored as strings. During binding
 * each row gets the locked icon first and switches to the unlocked icon when its episode number is
 * in unlockList. A tap passes the position to the nested listener, which is checked at tap time.
 */
package com.zalvebex.youyou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvebex.youyou.R
import com.zalvebex.youyou.utils.CoinConverter
import com.ximalaya.ting.android.opensdk.model.track.Track

class XmlyPlayAdapter(private val trackList: List<Track>,private  val unlockList: List<String>) : RecyclerView.Adapter<XmlyPlayAdapter.ViewHolder>() {
    /**
     * Set when the first holder is created, and not before.
     */
    lateinit var context: Context
    lateinit var mOnItemClickListener: OnItemClickListener


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_xmly_play, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return trackList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val track = trackList[position]
        // Position 0 is shown as 1.
        holder.indexView.text = (position+1).toString()
        holder.titleView.text = track.trackTitle
        holder.countView.text = CoinConverter.format(track.playCount.toString(), false)
        // Resetting to the locked icon first stops a recycled holder from keeping an earlier
        // unlock icon. Example: the entry "3" matches position 2, the third row. Every entry must
        // parse as an integer, or toInt throws.
        holder.lockView.setImageResource(R.mipmap.icon_lock)
        // 已解锁的集数显示解锁图标
        unlockList.forEach { unlock ->
            if(position >= unlock.toInt()-1 && unlock.toInt()-1 == position){ holder.lockView.setImageResource(R.mipmap.icon_unlock)}
        }


        // The position used here is the one captured when this row was bound.
        holder.itemView.setOnClickListener {
            if (::mOnItemClickListener.isInitialized) {
                mOnItemClickListener.onItemClick(position)
            }
        }

    }
    /**
     * The row layout must contain all four ids.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val indexView: TextView = itemView.findViewById(R.id.tv_index)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val countView: TextView = itemView.findViewById(R.id.tv_count)
        val lockView: ImageView = itemView.findViewById(R.id.iv_islock)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

}
