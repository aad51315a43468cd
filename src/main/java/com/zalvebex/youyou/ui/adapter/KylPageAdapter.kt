/*
 * Binds a list of items to a RecyclerView, showing each one either as a plain entry with text and
 * image or, when it carries a feed ad, as an ad row. getItemViewType picks the row type from
 * adBean, onCreateViewHolder inflates the matching layout and stores the parent context, and
 * onBindViewHolder fills the holder. Ad rows go through bindAdView, which wires the dislike
 * button, registers the row with the ad SDK and sets the action button by interaction type. For
 * download ads, a progress listener updates the button only while it is still the listener
 * recorded for that holder.
 */
package com.zalvebex.youyou.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import common.ui.image.util.ImageLoader
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTImage
import com.shehuan.niv.NiceImageView
import com.zalvebex.youyou.R
import com.zalvebex.youyou.mvp.model.KylBean
import java.util.WeakHashMap

class KylPageAdapter(private val kylPageList: MutableList<KylBean.Data>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned in onCreateViewHolder, so it is always set before any bind; bindAdView and
     * bindDislike read it to load icons and to get an Activity.
     */
    lateinit var context: Context
    /**
     * May never be assigned; the row click handler checks isInitialized, so rows just ignore
     * clicks until a listener is set.
     */
    lateinit var mOnItemClickListener: OnItemClickListener
    /**
     * Holds the latest download listener per ad holder; weak keys let holders that are no longer
     * referenced drop out of the map on their own.
     */
    private var downloadListeners: WeakHashMap<CsjAdHolder, TTAppDownloadListener> =
        WeakHashMap<CsjAdHolder, TTAppDownloadListener>()

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return kylPageList.size
    }

    /**
     * Returns 1 for rows with an ad and 0 for plain rows; onCreateViewHolder branches on these
     * same two values.
     */
    override fun getItemViewType(position: Int): Int {
        return if (kylPageList[position].adBean != null) 1 else 0
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: NiceImageView = view.findViewById(R.id.ivKylPage)
        val content: TextView = view.findViewById(R.id.tvKylPageContent)
    }

    /**
     * csj广告
     *
     */
    inner class CsjAdHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_listitem_ad_title)
        val creativeButton: Button = view.findViewById(R.id.btn_listitem_creative)
        val source: TextView = view.findViewById(R.id.tv_listitem_ad_source)
        val icon: ImageView = view.findViewById(R.id.iv_listitem_icon)
        val dislike: ImageView = view.findViewById(R.id.iv_listitem_dislike)
        /**
         * Looks up the same view id as creativeButton, so both fields refer to one Button.
         */
        val creativeButton2: Button = view.findViewById(R.id.btn_listitem_creative)
        /**
         * The ad layout reuses the plain row's image and text ids, so ad rows show the ad
         * description and picture in the same places.
         */
        val image: NiceImageView = view.findViewById(R.id.ivKylPage)
        val content: TextView = view.findViewById(R.id.tvKylPageContent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val kylBean = kylPageList[position]
        when (holder) {
            is ViewHolder -> {
                holder.content.text = kylBean.nm
                ImageLoader.load(
                    holder.itemView.context,
                    kylBean.pvurl,
                    holder.image
                )
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (this@KylPageAdapter::mOnItemClickListener.isInitialized) {
                            // Reports the position captured when this row was bound, not the row's
                            // current adapter position.
                            mOnItemClickListener.onItemClick(position)
                        }
                    }
                })
            }

            is CsjAdHolder -> {
                // Safe to unwrap because this holder type is created only for view type 1, which
                // getItemViewType returns only when adBean is non-null.
                val ad = kylBean.adBean!!
                holder.content.text = ad.description
                // The row image is handed to bindAdView as the first list of views passed to the
                // ad SDK registration.
                val clickViewList: MutableList<View?> = ArrayList()
                clickViewList.add(holder.image)
                bindAdView(holder, clickViewList, ad)

                var image: TTImage? = null
                // Only the first image is used, and only if the list exists, is not empty and that
                // image reports itself valid; otherwise the image view is left as is.
                if (ad.getImageList() != null) {
                    if (ad?.imageList!!.isNotEmpty()) image = ad.imageList[0]
                }
                if (image != null && image.isValid) {
                    ImageLoader.load(
                        holder.itemView.context,
                        image.imageUrl,
                        holder.image
                    )
                }
            }
        }
    }

    /**
     * Wires one ad row: dislike handling, SDK registration of the row's views, then the title,
     * description, source, icon and action button.
     */
    private fun bindAdView(holder: CsjAdHolder, clickViewList: List<View?>, ad: TTFeedAd) {
        bindDislike(holder.dislike, ad)
        //点击整个条目触发广告点击
        val itemViewList: MutableList<View?> = ArrayList()
        itemViewList.add(holder.itemView)

        //触发创意广告的view（点击下载或拨打电话）
        val creativeViewList: MutableList<View?> = ArrayList()
        creativeViewList.add(holder.creativeButton2)
        // Passes the row as container, then the image list, the whole-row list and the creative
        // button list, with the dislike view and a listener that ignores all callbacks.
        ad.registerViewForInteraction(
            holder.itemView as ViewGroup,
            clickViewList,
            itemViewList,
            creativeViewList,
            holder.dislike,
            AdInteractionHandler()
        )
        holder.title.text = ad.title
        holder.content.text = ad.description
        // Falls back to a fixed label when the ad gives no source.
        holder.source.text = if (ad.source == null) "广告来源" else ad.source
        val icon = ad.icon
        // The action button set-up below runs only when the icon is valid.
        if (icon != null && icon.isValid) {
            ImageLoader.load(context, icon.imageUrl, holder.icon)
            when (ad.interactionType) {
                TTAdConstant.INTERACTION_TYPE_DOWNLOAD -> {
                    // The ad gets an Activity for download handling only when the stored context
                    // is an Activity.
                    if (context is Activity) {
                        ad.setActivityForDownloadApp(context as Activity)
                    }
                    holder.creativeButton.visibility = View.VISIBLE
                    // Called before handleDownloadStatus so that this holder's progress listener
                    // is already registered with the ad and recorded in downloadListeners.
                    bindDownloadListener(holder.creativeButton, holder, ad)
                    handleDownloadStatus(holder, ad)
                }

                TTAdConstant.INTERACTION_TYPE_DIAL -> {
                    holder.creativeButton.visibility = View.VISIBLE
                    holder.creativeButton.text = "立即拨打"
                }

                TTAdConstant.INTERACTION_TYPE_LANDING_PAGE, TTAdConstant.INTERACTION_TYPE_BROWSER -> {
                    holder.creativeButton.visibility = View.VISIBLE
                    holder.creativeButton.text = "查看详情"
                }

                else -> holder.creativeButton.visibility = View.GONE
            }
        }
    }

    /**
     * Builds a listener that shows download state on the button, then registers it on the ad and
     * records it for the holder.
     */
    private fun bindDownloadListener(
        button: Button,
        holder: CsjAdHolder, ad: TTFeedAd
    ) {
        val downloadListener: TTAppDownloadListener = object : TTAppDownloadListener {
            override fun onIdle() {
                if (!isCurrentDownload()) {
                    return
                }
                button.text = "开始下载"
            }

            /**
             * @param totalBytes 总字节数
             * @param currBytes  已经下载的字节数
             * @param fileName   文件名
             * @param appName    app名字
             */
            @SuppressLint("SetTextI18n")
            override fun onDownloadActive(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
                if (!isCurrentDownload()) {
                    return
                }
                if (totalBytes <= 0L) {
                    button.text = "0%"
                } else {
                    // Integer percentage that rounds down, e.g. 512 of 2048 bytes gives 51200 /
                    // 2048 = 25, shown as "25%"; a non-positive total is caught above to avoid
                    // dividing by zero.
                    button.text = (currBytes * 100 / totalBytes).toString() + "%"
                }
            }

            /**
             * @param totalBytes 总字节数
             * @param currBytes  已经下载的字节数
             * @param fileName   文件名
             * @param appName    app名字
             */
            @SuppressLint("SetTextI18n")
            override fun onDownloadPaused(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
                if (!isCurrentDownload()) {
                    return
                }
                if (totalBytes <= 0L) {
                    button.text = "0%"
                } else {
                    button.text = (currBytes * 100 / totalBytes).toString() + "%"
                }
            }

            override fun onDownloadFailed(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
                if (!isCurrentDownload()) {
                    return
                }
                button.text = "重新下载"
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                if (!isCurrentDownload()) {
                    return
                }
                button.text = "点击安装"
            }

            override fun onInstalled(fileName: String, appName: String) {
                if (!isCurrentDownload()) {
                    return
                }
                button.text = "点击打开"
            }

            // Identity check against the map: once the holder is bound to another ad, a newer
            // listener replaces this one, so the old ad's callbacks stop touching the button.
            private fun isCurrentDownload() = this === downloadListeners[holder]
        }
        //给download状态监听器,一个广告一个listener
        ad.setDownloadListener(downloadListener) // 注册下载监听器
        // Overwrites any earlier listener for this holder, which is what makes the previous
        // listener's isCurrentDownload return false.
        downloadListeners[holder] = downloadListener // 记录该holder当前的下载监听器
    }

    private fun handleDownloadStatus(holder: CsjAdHolder, ad: TTFeedAd) {
        //仅获取下载状态控制器，暂不处理
        ad.downloadStatusController
    }

    /**
     * Gets the SDK's default dislike dialog for the ad and sets it to open when the dislike view
     * is clicked.
     */
    private fun bindDislike(dislikeView: View, ad: TTFeedAd) {
        //使用默认dislike弹出样式
        val dislikeDialog: TTAdDislike? = ad.getDislikeDialog(context as Activity?)

        if (dislikeDialog != null) {
            ad.getDislikeDialog(context as Activity?)
                .setDislikeInteractionCallback(DislikeHandler())
        }
        // The click listener gets the dialog from the first lookup, which may be null.
        dislikeView.setOnClickListener(DislikeClickListener(dislikeDialog))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Refreshed on every holder creation, so the adapter keeps the context of the most recent
        // parent.
        context = parent.context
        // View type 0 inflates the plain item layout; any other value inflates the ad layout.
        return if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.item_rv_kyl_page, parent, false
            )
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(
                R.layout.item_rv_csj_page, parent, false
            )
            CsjAdHolder(view)
        }
    }

    /**
     * Called with the bound position when a plain row is clicked; ad rows never call it.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

}
