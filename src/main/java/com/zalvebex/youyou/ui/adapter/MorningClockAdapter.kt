/*
 * Shows one row per consecutive check-in target, with the required day count, the coin reward and
 * a status message taken directly from each bean.
 */
package com.zalvebex.youyou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.MorningClockBean

class MorningClockAdapter(morningClockList: List<MorningClockBean.MorningClockTargetBean>) :

    RecyclerView.Adapter<MorningClockAdapter.ViewHolder>() {

    /**
     * Assigned from the parent in onCreateViewHolder, so reading it before the first row is
     * created throws.
     */
    lateinit var context: Context

    private val targets = morningClockList

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val dayText: TextView

        val coinText: TextView

        val statusText: TextView

        init {
            dayText = view.findViewById(R.id.tvMorningClockItemDay)
            coinText = view.findViewById(R.id.tvMorningClockItemCoin)
            statusText = view.findViewById(R.id.tvMorningClockItemStatus)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = targets[position]

        holder.run {
            // For needDays 7 this shows "7天" on one line and "连续打卡" beneath it.
            dayText.text = "${bean.needDays}天\n连续打卡"
            coinText.text = "${bean.coin}金币"
            statusText.text = bean.buttonMsg
            // Stores the bound position on the row view as its tag, rewritten on each bind so a
            // recycled row carries its current position.
            itemView.tag = position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_rv_morning_clock, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return targets.count()
    }
}
