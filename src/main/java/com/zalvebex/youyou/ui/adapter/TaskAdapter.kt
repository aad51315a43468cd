/*
 * Binds task entries to two row layouts chosen by isShCpd. SH rows carry an ad container fed with
 * the entry's coralAd, and CPD rows do not. Both holder types extend BaseViewHolder, so the icon,
 * title, coin text and a state-dependent button label are bound the same way. A click on a row or
 * its button first records selectedPosition, which redraws every row, and then reports the
 * position to the matching listener.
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
import com.tz.sdk.core.ui.ADContainer
import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.TzTaskBean
import com.zalvebex.youyou.ui.adapter.listener.OnItemChildClickListener
import com.zalvebex.youyou.ui.adapter.listener.OnItemClickListener
import common.ui.image.util.ImageLoader
import java.lang.ref.WeakReference

class TaskAdapter(
    private val dataList: List<TzTaskBean>, private val context: Context
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //SH+CPD任务的条目类型区分
    companion object {
        /**
         * These are the view types returned by getItemViewType and matched in onCreateViewHolder.
         */
        private const val ITEM_TYPE_SH = 0
        private const val ITEM_TYPE_CPD = 1
    }

    /**
     * Both listeners stay uninitialised until assigned. onBindViewHolder checks isInitialized, so
     * rows bound before assignment get no click handler until they are bound again.
     */
    lateinit var mOnItemClickListener: OnItemClickListener
    lateinit var mOnItemChildClickListener: OnItemChildClickListener

    //记录当前点击的item position
    var selectedPosition = 0
        /**
         * Every assignment calls notifyDataSetChanged, so each click rebinds all rows and
         * re-attaches their handlers with current positions.
         */
        private set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        mOnItemChildClickListener = listener
    }

    override fun getItemCount() = dataList.size

    override fun getItemViewType(position: Int): Int {
        val data = dataList[position]
        return when {
            // An entry with isShCpd true gets the SH layout with an ad container; every other
            // entry gets the CPD layout.
            data.isShCpd -> ITEM_TYPE_SH
            else -> ITEM_TYPE_CPD
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        val data = dataList[position]
        // SH rows first get their ad model. Both types are then bound through BaseViewHolder, a
        // cast that holds because both holders extend it.
        when (viewHolder) {
            is SHViewHolder -> {
                //加载广告
                viewHolder.adContainer.setAdModel(data.coralAd)
            }
        }

        (viewHolder as BaseViewHolder).run {

            ImageLoader.load(context, data.icon, avatar)
            title.text = data.title
            coinText.text = "+${data.coin}金币"
            //设置任务状态
            when (data.state) {
                // A state outside 0 to 4 leaves the label unchanged, so a recycled row keeps the
                // label of the item it last showed.
                0 -> submitButton.text = "立即下载"
                1 -> submitButton.text = "去试玩"
                2 -> submitButton.text = "立即领取"
                3 -> submitButton.text = "已完成"
                4 -> submitButton.text = "继续试玩"
            }

            if (::mOnItemClickListener.isInitialized) {
                itemView.setOnClickListener {
                    selectedPosition = position
                    mOnItemClickListener.onItemClick(it, position)
                }
            }
            // Only a visible button gets a handler. A hidden button has its handler cleared, so a
            // recycled row does not keep the previous item's handler.
            if (::mOnItemChildClickListener.isInitialized) {
                //只有可见的按钮才可点击
                if (submitButton.visibility == View.VISIBLE) {
                    submitButton.setOnClickListener {
                        selectedPosition = position
                        mOnItemChildClickListener.onItemChildClick(it, position)
                    }
                } else {
                    submitButton.setOnClickListener(null)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_TYPE_SH -> {
                val view = LayoutInflater.from(WeakReference(context).get())
                    .inflate(R.layout.item_task_recy, parent, false)
                SHViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_task_recy_cpd, parent, false)
                CPDViewHolder(view)
            }
        }
    }

    /**
     * Open so that both task row types share these lookups. Both layouts need all five ids, or
     * creating the holder fails when a null lookup is assigned to a non-null property.
     */
    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.item_iv_avatar)
        val title: TextView = view.findViewById(R.id.item_tv_title)
        val coinText: TextView = view.findViewById(R.id.item_tv_coin)
        val text: TextView = view.findViewById(R.id.item_tv_text)
        val submitButton: Button = view.findViewById(R.id.item_btn_submit)
    }
    //SH任务
    inner class SHViewHolder(view: View) : BaseViewHolder(view) {
        //广告容器
        val adContainer: ADContainer = view.findViewById(R.id.ad_container)
    }
    //CPD任务
    inner class CPDViewHolder(view: View) : BaseViewHolder(view)
}
