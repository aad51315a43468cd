/*
 * Binds a list of task entries to rows that all use one layout. Each row shows a title, a
 * description, coin text, an action button and an optional progress bar with a caption.
 * onBindViewHolder reads baseConfig for the texts and otherConfig for the button style and
 * progress. It wires row clicks and button clicks to listeners that receive the bound position:
 * row clicks go to onItemClickListener and button clicks to onItemChildClickListener, and only the
 * latter has a setter here. The list is fixed at construction, and a null list counts as empty.
 */
package com.zalvebex.youyou.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.MyInfo
import com.zalvebex.youyou.ui.adapter.listener.OnItemChildClickListener
import com.zalvebex.youyou.ui.adapter.listener.OnItemClickListener

class MainMyAdapter(
    private var context: Context,
    taskData: List<MyInfo.AutoListBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable, so getItemCount reports 0 rows and onBindViewHolder binds nothing when it is null.
     */
    private var taskList: List<MyInfo.AutoListBean>? = taskData
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemChildClickListener: OnItemChildClickListener? = null

    /**
     * The button lambdas read this field only when clicked, so setting it after rows are bound
     * still routes their clicks here.
     */
    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        onItemChildClickListener = listener
    }

    override fun getItemCount(): Int {
        return taskList?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The row handler is replaced on every bind so a recycled row reports its current
        // position; that position is captured at bind time, not read when the click happens.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(it, position)
        }
        taskList?.let {
            val data = it[position]
            // onCreateViewHolder only ever creates MyTaskViewHolder, so this check passes for
            // every row.
            if (holder is MyTaskViewHolder) {
                //按钮
                holder.actionText.setOnClickListener {
                    onItemChildClickListener?.onItemChildClick(it, position)
                }
                holder.title.text = data.baseConfig.title
                holder.content.text = data.baseConfig.context
                holder.actionText.text = data.baseConfig.buttonText
                holder.money.text = " " + data.baseConfig.coinText

                // A null button text hides the button and skips styling; any non-null text shows
                // it and picks a style below.
                if (data.baseConfig.buttonText == null) {
                    holder.actionText.visibility = View.GONE
                } else {
                    holder.actionText.visibility = View.VISIBLE
                    // Without otherConfig there is no status, so the button falls back to the same
                    // orange style used for status 0.
                    if (data.otherConfig != null) {
                        // Status 0 uses the orange style and 1 the completed style. Status 2 is
                        // grey only for the two listed task ids. Any other status gives
                        // APP_HiGH_ACTIVITY the completed style and other tasks the orange one.
                        when (data.otherConfig.status) {
                            0 -> {
                                holder.actionText.setBackgroundResource(R.drawable.shape_btn_orange)
                                holder.actionText.setTextColor(context.resources.getColor(R.color.color_FB560C))
                            }
                            1 -> {
                                holder.actionText.setBackgroundResource(R.drawable.shape_btn_orange_complete)
                                holder.actionText.setTextColor(Color.WHITE)
                            }
                            2 -> {
                                if (data.baseConfig.taskId == "APP_VEDIO" || data.baseConfig.taskId == "APP_HiGH_ACTIVITY") {
                                    holder.actionText.setBackgroundResource(R.drawable.shape_btn_gury)
                                    holder.actionText.setTextColor(Color.WHITE)
                                } else {
                                    holder.actionText.setBackgroundResource(R.drawable.shape_btn_orange)
                                    holder.actionText.setTextColor(context.resources.getColor(R.color.color_FB560C))
                                }
                            }
                            else -> {
                                if (data.baseConfig.taskId == "APP_HiGH_ACTIVITY") {
                                    holder.actionText.setBackgroundResource(R.drawable.shape_btn_orange_complete)
                                    holder.actionText.setTextColor(Color.WHITE)
                                } else {
                                    holder.actionText.setBackgroundResource(R.drawable.shape_btn_orange)
                                    holder.actionText.setTextColor(context.resources.getColor(R.color.color_FB560C))
                                }
                            }
                        }
                    } else {
                        holder.actionText.setBackgroundResource(R.drawable.shape_btn_orange)
                        holder.actionText.setTextColor(context.resources.getColor(R.color.color_FB560C))
                    }
                }

                // The bar appears only when otherConfig exists and its max is non-zero; with max 5
                // and complete 3 it shows 3 of 5. Each branch sets visibility explicitly, so a
                // recycled row never keeps the previous item's bar.
                if (data.otherConfig != null && data.baseConfig != null) {
                    if (data.otherConfig.max != 0) {
                        holder.progressBar.visibility = View.VISIBLE
                        holder.progressBar.max = data.otherConfig.max
                        holder.progressBar.progress = data.otherConfig.complete
                    } else {
                        holder.progressBar.visibility = View.GONE
                    }
                } else {
                    holder.progressBar.visibility = View.GONE
                }
                // The caption follows the same max rule as the bar and also needs runingText; with
                // max 5 but a null runingText the bar shows while the caption stays hidden.
                if (data.baseConfig.runingText != null && data.otherConfig != null && data.otherConfig.max != 0) {
                    holder.progress.visibility = View.VISIBLE
                    holder.progress.text = data.baseConfig.runingText
                } else {
                    holder.progress.visibility = View.GONE
                }
            }
        }
    }

    /**
     * viewType is ignored, so every row is inflated from item_fragment_main_my_task.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        return MyTaskViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_fragment_main_my_task, parent, false)
        )
    }

    /**
     * Looks up the six child views once per inflated row so that binding does not search the view
     * hierarchy again.
     */
    private inner class MyTaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.item_task_title)
        val money: TextView = itemView.findViewById(R.id.item_task_money)
        val progress: TextView = itemView.findViewById(R.id.item_task_progress)
        val actionText: TextView = itemView.findViewById(R.id.item_task_click)
        val content: TextView = itemView.findViewById(R.id.item_task_content)
        val progressBar: ProgressBar = itemView.findViewById(R.id.item_task_pb)
    }
}
