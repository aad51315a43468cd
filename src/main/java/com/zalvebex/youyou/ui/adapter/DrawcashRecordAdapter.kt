/*
 * Lists withdrawal records, one row per record. Each row shows the order number, creation time,
 * amount, payout channel, status and any failure reason. When the list is empty, getItemCount
 * reports one row and getItemViewType reports type 0; that row comes from item_empty and
 * onBindViewHolder leaves it untouched. Otherwise each record gets a type-1 row from
 * item_list_drawcashrecord. The caller's list is used directly, so its changes appear after a
 * notify call.
 */
package com.zalvebex.youyou.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.DrawcashRecordBean
import com.zalvebex.youyou.utils.TimeUtils

import java.util.Date

class DrawcashRecordAdapter(private val context: Context, recordData: MutableList<DrawcashRecordBean.RecordsBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the caller's list object itself rather than a copy.
     */
    private val records: MutableList<DrawcashRecordBean.RecordsBean> = recordData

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
            return
        } else {

            var recordHolder = holder as ViewHolder
            var record = records[position]
            recordHolder.applyNoView.text = "订单号:" + record.cashId
            // createTime is read by java.util.Date as epoch milliseconds, then formatted with
            // TimeUtils.DATE_PATTERN.
            recordHolder.dateView.text = TimeUtils.formatDate(Date(record.createTime), TimeUtils.DATE_PATTERN)
            // Always uses two decimals, so cash 12.5 shows as ￥12.50元.
            recordHolder.moneyView.text = "￥" + String.format("%.2f", record.cash) + "元"

            // TextUtils.equals accepts null. A null channel, or any value other than ALIPAY, is
            // labeled 微信 in color_4BB93F.
            if (TextUtils.equals(record.payChannel, "ALIPAY")) {
                recordHolder.accountView.text = "提现账户：支付宝"
                recordHolder.accountView.setTextColor(ContextCompat.getColor(context, R.color.color_7EE2FF))
            } else {
                recordHolder.accountView.text = "提现账户：微信"
                recordHolder.accountView.setTextColor(ContextCompat.getColor(context, R.color.color_4BB93F))
            }

            var errormsg = record.errormsg
            // The failure line is hidden when errormsg is null or empty and shown otherwise. Both
            // branches set visibility because a recycled row may still show an earlier record's
            // reason.
            if (TextUtils.isEmpty(errormsg)) {
                recordHolder.failView.visibility = View.GONE
            } else {
                recordHolder.failView.visibility = View.VISIBLE
                recordHolder.failView.text = "失败原因:" + errormsg
            }
            // Status codes map to four outcomes. Codes 0 and 1 are in progress, 2 is paid out, and
            // 3 and 4 failed. Any other code, such as 5, shows 未知 in the same color as
            // in-progress.
            when (record.status) {
                0, 1 -> {
                    recordHolder.statusView.text = "处理中"
                    recordHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.color_454A69))
                }
                2 -> {
                    recordHolder.statusView.text = "已提现"
                    recordHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.color_BEC2CC))
                }
                4, 3 -> {
                    recordHolder.statusView.text = "提现失败"
                    recordHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.color_FF5E5E))
                }
                else -> {
                    recordHolder.statusView.text = "未知"
                    recordHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.color_454A69))
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType and is 0 only for the single placeholder shown when
        // the list is empty.
        if (viewType == 0) {
            val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_empty, parent, false)
            return EmptyHolder(view)
        } else {
            val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_list_drawcashrecord, parent, false)
            return ViewHolder(view)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val applyNoView: TextView = view.findViewById(R.id.tv_drawcashrecord_applyno)
        val dateView: TextView = view.findViewById(R.id.tv_drawcashrecord_date)
        val moneyView: TextView = view.findViewById(R.id.tv_drawcashrecord_money)
        val statusView: TextView = view.findViewById(R.id.tv_drawcashrecord_status)
        val accountView: TextView = view.findViewById(R.id.tv_drawcashrecord_account)
        val failView: TextView = view.findViewById(R.id.tv_drawcashrecord_fail)
    }

    inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
