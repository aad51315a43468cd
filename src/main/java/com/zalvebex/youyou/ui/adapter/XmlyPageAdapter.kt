/*
 * Shows album cards from a fixed Album list, each with its recommendation text, a formatted play
 * count and a cover image. context is taken from the parent in onCreateViewHolder, so it stays
 * unset until the first holder is created. A tap on a card passes the bound position to the nested
 * OnItemClickListener, if one has been set.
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
import com.ximalaya.ting.android.opensdk.model.album.Album
import common.ui.image.util.ImageLoader

class XmlyPageAdapter(private val albumList: List<Album>) : RecyclerView.Adapter<XmlyPageAdapter.ViewHolder>() {
    /**
     * Reassigned in every onCreateViewHolder; reading it before the first holder exists throws.
     */
    lateinit var context: Context
    lateinit var mOnItemClickListener: OnItemClickListener


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_xmly_page, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return albumList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val xmlyPage = albumList[position]
        holder.contentView.text = xmlyPage.recommendReason
        holder.countView.text = CoinConverter.format(xmlyPage.playCount.toString(), false)
        ImageLoader.load(holder.itemView.context, xmlyPage.coverUrlLarge, holder.coverView)
        // The listener is checked when the tap happens, not during binding, so a listener set
        // after binding still gets taps.
        holder.itemView.setOnClickListener {
            if (::mOnItemClickListener.isInitialized) {
                mOnItemClickListener.onItemClick(position)
            }
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverView: ImageView = itemView.findViewById(R.id.ivXmlyPage)
        val countView: TextView = itemView.findViewById(R.id.tvXmlyPagecount)
        val contentView: TextView = itemView.findViewById(R.id.tvXmlyPageContent)
    }

    /**
     * Receives only the position, unlike the shared listener used by TaskCpdHistoryAdapter, which
     * also receives the clicked view.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

}
