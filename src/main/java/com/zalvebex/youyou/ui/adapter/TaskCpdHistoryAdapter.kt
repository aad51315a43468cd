/*
 * Shows a list of TzTaskBean tasks, each row with an icon, title, coin reward, a hint about how
 * many seconds to try the app, and a button whose label depends on the task state.
 * onCreateViewHolder inflates one row layout into a CPDViewHolder, and onBindViewHolder reads the
 * row's views through BaseViewHolder. A row click or button click first stores the tapped position
 * through selectPosition, which redraws the list, and then passes the position to the matching
 * listener. Listeners are attached only to rows bound after they are set, so set them before the
 * list is first shown.
 */
package com.zalvebex.youyou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.TzTaskBean
import com.zalvebex.youyou.ui.adapter.listener.OnItemChildClickListener
import com.zalvebex.youyou.ui.adapter.listener.OnItemClickListener
import common.ui.image.util.ImageLoader

class TaskCpdHistoryAdapter(
    private val dataList: List<TzTaskBean>,
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional; rows bound before this is assigned get no row click handler.
     */
    lateinit var mOnItemClickListener: OnItemClickListener
    lateinit var mOnItemChildClickListener: OnItemChildClickListener
    /**
     * Index of the last clicked row, 0 until a click happens; only selectPosition changes it.
     */
    var selectedPosition: Int = 0
        private set
    /**
     * Used only when a row is bound, so a change shows on visible rows only after they are bound
     * again.
     */
    var experienceSeconds: Int = 30

    /**
     * notifyDataSetChanged makes every visible row bind again, not only the clicked one.
     */
    private fun selectPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val bean = dataList[position]
        // This cast holds because onCreateViewHolder only returns CPDViewHolder, a subclass of
        // BaseViewHolder.
        val holder = viewHolder as BaseViewHolder
        ImageLoader.load(context, bean.icon, holder.iconView, R.mipmap.ic_cpd, R.mipmap.ic_cpd)
        holder.titleView.text = bean.title
        // Example: a coin value of 50 is shown as +50 followed by the coin label.
        holder.coinView.text = "+${bean.coin}金币"
        holder.descView.text = "打开应用体验${experienceSeconds}秒，返回领取"

        // States 1 to 4 each set a label; any other value leaves the text the recycled holder
        // showed before.
        when (bean.state) {
            1 -> holder.submitButton.text = "去试玩"
            2 -> holder.submitButton.text = "立即领取"
            3 -> holder.submitButton.text = "已完成"
            4 -> holder.submitButton.text = "继续试玩"
        }

        if (::mOnItemClickListener.isInitialized) {
            holder.itemView.setOnClickListener(View.OnClickListener {
                selectPosition(position)
                mOnItemClickListener.onItemClick(it, position)
            })
        }

        if (::mOnItemChildClickListener.isInitialized) {
            // A hidden button has its listener removed, so a listener from an earlier binding does
            // not stay on it.
            if (holder.submitButton.visibility == View.VISIBLE) {
                holder.submitButton.setOnClickListener(View.OnClickListener {
                    selectPosition(position)
                    mOnItemChildClickListener.onItemChildClick(it, position)
                })
            } else {
                holder.submitButton.setOnClickListener(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_task_recy_cpd_history, parent, false)
        return CPDViewHolder(view)
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        this.mOnItemChildClickListener = listener
    }

    inner class CPDViewHolder(itemView: View) : BaseViewHolder(itemView)
    inner class SHViewHolder protected constructor() : BaseViewHolder(null!!)

    /**
     * Each view is looked up once per holder, and the layout must contain all five ids.
     */
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.item_iv_avatar)
        val titleView: TextView = itemView.findViewById(R.id.item_tv_title)
        val coinView: TextView = itemView.findViewById(R.id.item_tv_coin)
        val descView: TextView = itemView.findViewById(R.id.item_tv_text)
        val submitButton: Button = itemView.findViewById(R.id.item_btn_submit)
    }
}
