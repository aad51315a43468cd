/*
 * Feeds a RecyclerView with a ranked list of FriendHallMsgBean.ListBean entries, or with one
 * placeholder row when the list is empty. getItemCount and getItemViewType both depend on whether
 * the list is empty. onCreateViewHolder maps that type to an EmptyHolder or an InvitedHolder, and
 * onBindViewHolder fills in only InvitedHolder rows. Each row shows a medal or number for its
 * rank, an avatar, a name and the entry's createTime in the coin field.
 */
package com.zalvebex.youyou.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.FriendHallMsgBean
import com.zalvebex.youyou.ui.adapter.listener.OnItemClickListener

import common.ui.image.util.ImageLoader

/**
 *
 * 好友 邀请
 *
 */
class FriendsInvitedAdapter(private val context: Context, invitedData: MutableList<FriendHallMsgBean.ListBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the caller's own list rather than a copy, so changes the caller makes show up on later
     * binds once the adapter is notified.
     */
    private var invitedItems = invitedData
    private var clickListener: OnItemClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                return EmptyHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recy_invited, parent, false)
                return InvitedHolder(view)
            }
        }

        // Only reached for a view type other than 0 or 1, which getItemViewType never returns, and
        // it falls back to a normal row.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recy_invited, parent, false)
        return InvitedHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // The placeholder has nothing to fill. Returning here also keeps invitedItems[position]
        // from being read on an empty list.
        if (viewHolder is EmptyHolder) {
            return
        } else {
            viewHolder as InvitedHolder

            // Every branch sets both numText and rankingImage visibility, because recycled holders
            // keep their old state. Positions 0 to 2 get a medal image, and later positions get
            // their one-based rank, so position 3 shows "4".
            when (position) {
                0 -> {
                    viewHolder.numText.visibility = View.GONE
                    viewHolder.rankingImage.visibility = View.VISIBLE
                    viewHolder.rankingImage.setImageResource(R.mipmap.icon_ranking_first)
                }
                1 -> {
                    viewHolder.numText.visibility = View.GONE
                    viewHolder.rankingImage.visibility = View.VISIBLE
                    viewHolder.rankingImage.setImageResource(R.mipmap.icon_ranking_second)
                }
                2 -> {
                    viewHolder.numText.visibility = View.GONE
                    viewHolder.rankingImage.visibility = View.VISIBLE
                    viewHolder.rankingImage.setImageResource(R.mipmap.icon_ranking_third)
                }
                else -> {
                    viewHolder.numText.visibility = View.VISIBLE
                    viewHolder.rankingImage.visibility = View.GONE
                    viewHolder.numText.text = "" + ((position + 1))

                }
            }

            val listBean = invitedItems[position]

            ImageLoader.load(context, listBean.head, viewHolder.avatarImage, R.mipmap.ic_avatar_ph, R.mipmap.ic_avatar_ph)
            viewHolder.nameText.text = listBean.name
            // The coin field holds createTime here, restyled to size 16 and gray, and the unit
            // text is hidden on every bind.
            viewHolder.coinText.text = "" + listBean.createTime
            viewHolder.coinText.setTextSize(16f)
            viewHolder.coinText.setTextColor(context.resources.getColor(R.color.gray))
            viewHolder.unitText.visibility=View.GONE
            viewHolder.itemView.setOnClickListener {
                clickListener?.onItemClick(viewHolder.itemView, position)
            }
        }
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row so the placeholder can appear, while a list of 5
        // entries reports 5.
        return if (invitedItems.isEmpty()) 1 else invitedItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (invitedItems.isEmpty()) {
            0
        } else {
            1
        }
    }

    inner class InvitedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val numText: TextView = itemView.findViewById(R.id.item_invited_tv_num)

        val avatarImage: ImageView = itemView.findViewById(R.id.item_invited_iv_avatar)

        val rankingImage: ImageView = itemView.findViewById(R.id.item_invite_iv_ranking)

        val nameText: TextView = itemView.findViewById(R.id.item_invited_tv_name)

        val coinText: TextView = itemView.findViewById(R.id.item_invited_tv_coin)

        val unitText: TextView = itemView.findViewById(R.id.item_invited_tv_str)

    }


    inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
