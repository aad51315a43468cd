/*
 * Shows a list of cash-out amounts with one entry drawn as selected. Each row shows the price in
 * yuan, a remark and an approximate coin equivalent. The constructor picks the first entry that
 * can be cashed out as the starting selection. onCreateViewHolder captures the Context used for
 * colors, and onBindViewHolder styles each row from selectedPosition and clickDisabled. A tap goes
 * to the registered OnItemClickListener and then every row is redrawn, so setOnItemClickListener
 * must run before any row can be tapped.
 */
package com.zalvebex.youyou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.DrawcashBean
import com.zalvebex.youyou.ui.adapter.listener.OnItemClickListener

class DrawcashAdapter(private val priceList: List<DrawcashBean.CashOutMoneyArrBean>, remark: String)
    : RecyclerView.Adapter<DrawcashAdapter.ViewHolder>() {
    /**
     * This is lateinit, so a tap before setOnItemClickListener has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mOnItemClickListener: OnItemClickListener
    /**
     * Set from the parent in onCreateViewHolder, which runs before any holder it returns is bound,
     * so onBindViewHolder can read it.
     */
    lateinit var context: Context
    var selectedPosition = 0
    var clickDisabled: Boolean = false
        private set

    /**
     * Picks the first entry with isCanCashOut set. With flags [false, true, true],
     * selectedPosition becomes 1. If no entry has the flag, or the list is empty, it stays 0.
     */
    init {
        if (priceList.size > 0) {
            for (i in 0 until priceList.size) {
                if (priceList.get(i).isCanCashOut) {
                    selectedPosition = i
                    break
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val bean = priceList[position]
        // Amounts of 1 yuan or more drop decimals via %.0f, so 5.0 shows as 5元 and 1.5 rounds to
        // 2元. Smaller amounts use Double.toString, so 0.3 shows as 0.3元.
        if (bean.money >= 1) {
            holder.cashView.text = String.format("%.0f", bean.money) + "元"
        } else {
            holder.cashView.text = bean.money.toString() + "元"
        }

        holder.hintView.text = bean.remark
        // The coin estimate is money times 10000 with no decimals, so 0.3 gives 约3000金币.
        holder.goldView.text = "约" + String.format("%.0f", bean.money * 10000) + "金币"

        // A new listener is set on every bind, so the position it reports is the one this holder
        // was last bound to.
        holder.itemLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!clickDisabled) {
                    mOnItemClickListener.onItemClick(holder.itemLayout, position)
                    // Rebinding all rows after the listener returns lets any change it made to
                    // selectedPosition show on every row at once.
                    notifyDataSetChanged()
                }
            }
        })

        if (!clickDisabled && bean.isCanCashOut) {
            if (selectedPosition == position) {
                holder.cashView.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.hintView.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.goldView.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.itemLayout.setBackgroundResource(R.drawable.shape_vip_adapter_none)
            } else {
                holder.cashView.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.hintView.setTextColor(ContextCompat.getColor(context, R.color.gray))
                holder.goldView.setTextColor(ContextCompat.getColor(context, R.color.gray))
                holder.itemLayout.setBackgroundResource(R.drawable.shape_vip_adapter)
            }
        } else {
            // This branch also covers clickDisabled being true, where every row gets the
            // unselected look: black amount, gray hint and coin text, and the shape_vip_adapter
            // background.
            holder.cashView.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.hintView.setTextColor(ContextCompat.getColor(context, R.color.gray))
            holder.goldView.setTextColor(ContextCompat.getColor(context, R.color.gray))
            holder.itemLayout.setBackgroundResource(R.drawable.shape_vip_adapter)
        }
        if (!clickDisabled) {
            if (selectedPosition == position) {
                holder.cashView.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.hintView.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.goldView.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.itemLayout.setBackgroundResource(R.drawable.shape_vip_adapter_none)
            } else {
                holder.cashView.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.hintView.setTextColor(ContextCompat.getColor(context, R.color.gray))
                holder.goldView.setTextColor(ContextCompat.getColor(context, R.color.gray))
                holder.itemLayout.setBackgroundResource(R.drawable.shape_vip_adapter)
            }
        }


        // Stores the bound position on the row view, so it can be read back from the View alone.
        holder.itemView.setTag(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        var v: View = LayoutInflater.from(context).inflate(R.layout.item_rv_drawcash, parent, false)
        return ViewHolder(v)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return priceList.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout = view.findViewById<LinearLayout>(R.id.llDrawItem)
        val hintView = view.findViewById<TextView>(R.id.tvDrawItemHint)
        val cashView = view.findViewById<TextView>(R.id.tvDrawItemCash)
        val goldView = view.findViewById<TextView>(R.id.tvDrawItemGold)
    }
}
