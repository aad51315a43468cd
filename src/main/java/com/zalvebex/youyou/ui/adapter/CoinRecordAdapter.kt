/*
 * Fills a RecyclerView with coin and diamond transaction rows from GoldRecordBean.ListBean
 * entries. getItemCount and getItemViewType decide between two modes. An empty list yields one
 * placeholder row of view type 0, inflated from item_empty and never bound. A non-empty list
 * yields one type-1 row per record. The adapter reads the caller's list directly, so edits to it
 * appear after a notify call.
 */
package com.zalvebex.youyou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.GoldRecordBean

class CoinRecordAdapter(private val context: Context, coinData: MutableList<GoldRecordBean.ListBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the same list object the caller passed, not a copy, so items the caller adds or
     * removes are what gets counted and bound.
     */
    private val records: MutableList<GoldRecordBean.ListBean> = coinData

    /**
     * Returns 1 for an empty list so the placeholder row still appears; with 3 records it returns
     * 3.
     */
    override fun getItemCount(): Int {
        if (records.isEmpty()) {
            return 1
        } else {
            return records.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (records.isEmpty()) {
            return 0
        } else {
            return 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyHolder) {
            //do nothing
        } else {
            val recordHolder = holder as ViewHolder
            val listBean = records[position]
            // Rows are recycled, so both visibility and the left icon are set on every bind;
            // skipping either would carry a previous record's date header into this row.
            if (listBean.isShowDay) {
                recordHolder.dateView.visibility = View.VISIBLE
                recordHolder.dateView.text = listBean.day
                // A day text beginning with 今 gets no left icon; any other day text gets the
                // ic_goldrecord_time icon.
                if (listBean.day.startsWith("今")) {
                    recordHolder.dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                } else {
                    recordHolder.dateView.setCompoundDrawablesWithIntrinsicBounds(context.resources.getDrawable(R.mipmap.ic_goldrecord_time), null, null, null)
                }
            } else {
                recordHolder.dateView.visibility = View.GONE
            }

            recordHolder.timeView.text = listBean.time
            recordHolder.contentView.text = listBean.goldText
            // A nonzero type is shown as spending: the amount gets a minus sign and color_4BB93F
            // whatever the currency, so unitCoin 50 shows as -50.
            if (listBean.type != 0) {
                if (listBean.rewardType == 0) {
                    recordHolder.cashTypeView.text = "金币"
                } else {
                    recordHolder.cashTypeView.text = "钻石"
                }
                recordHolder.cashView.text = "-" + listBean.unitCoin
                recordHolder.cashView.setTextColor(ContextCompat.getColor(context, R.color.color_4BB93F))
            } else {
                // Type 0 is shown as a gain: the color follows the currency, color_FF9837 for
                // rewardType 0 and color_63A0B9 otherwise, and unitCoin 50 shows as +50.
                var color: Int
                if (listBean.rewardType == 0) {
                    recordHolder.cashTypeView.text = "金币"
                    color = R.color.color_FF9837
                } else {
                    recordHolder.cashTypeView.text = "钻石"
                    color = R.color.color_63A0B9
                }
                recordHolder.cashView.setTextColor(ContextCompat.getColor(context, color))
                recordHolder.cashView.text = "+" + listBean.unitCoin
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_empty, parent, false)
            return EmptyHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_list_goldrecord, parent, false)
            return ViewHolder(view)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateView: TextView = view.findViewById(R.id.tv_goldrecord_date)
        val timeView: TextView = view.findViewById(R.id.tv_goldrecord_time)
        val contentView: TextView = view.findViewById(R.id.tv_goldrecord_content)
        val cashView: TextView = view.findViewById(R.id.tv_goldrecord_cash)
        val cashTypeView: TextView = view.findViewById(R.id.tv_goldrecord_cash_type)

    }

    inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }


}
