/*
 * Requests one native ad from the KsAdSDK load manager and turns it into a ready-made view for the
 * registered callback. loadAd sends the request, and on success createAdViewByType picks a layout
 * from the ad's material type. Each create method inflates that layout, wraps it in a holder that
 * finds the child views, and calls bindAdView to fill the shared text, click area and download or
 * H5 section. The listener field is the only shared state, so setListener must run before an ad
 * arrives or the ad is never delivered.
 */
package com.zalvebex.youyou.config

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsAdVideoPlayConfig
import com.kwad.sdk.api.KsAppDownloadListener
import com.kwad.sdk.api.KsImage
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene
import com.zalvebex.youyou.R
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.utils.LogUtils

object KsExpressAdHelper {

    /**
     * While this is null, a loaded ad is not even turned into a view, because the safe call in
     * onNativeAdLoad skips evaluating its argument.
     */
    private var listener: ViewCallback? = null
    /**
     * Read once on first use of the object; all inflation and Glide requests use this application
     * context, not the parent's.
     */
    private val application = ZalvebexApplication.getInstance()

    /**
     * 绑定广告的点击区域
     */
    private fun bindAdView(container: ViewGroup, holder: BaseAdHolder, data: KsNativeAd) {
        // The whole inflated card is the only click view, so a tap anywhere on it counts as an ad
        // click.
        val clickViews: MutableList<View> = ArrayList()
        clickViews.add(container)
        // Registering hands click and impression tracking to the SDK; both callbacks have empty
        // bodies, so this code adds no handling of its own.
        data.registerViewForInteraction(container, clickViews, object : KsNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View, ad: KsNativeAd) {

            }

            override fun onAdShow(ad: KsNativeAd) {

            }
        })

        //所有广告类型都有的广告简介
        holder.adDesc.text = data.adDescription
        // Apart from the app name, these values are only written to logcat under the AppInfo tag
        // and are never shown in the card.
        Log.d("AppInfo", "应用名字 = " + data.appName)
        Log.d("AppInfo", "应用包名 = " + data.appPackageName)

        Log.d("AppInfo", "应用版本 = " + data.appVersion)
        Log.d("AppInfo", "开发者 = " + data.corporationName)
        Log.d("AppInfo", "包大小 = " + data.appPackageSize)
        Log.d("AppInfo", "隐私条款链接 = " + data.appPrivacyUrl)
        Log.d("AppInfo", "权限信息 = " + data.permissionInfo)
        Log.d("AppInfo", "应用评分 = " + data.appScore)
        Log.d("AppInfo", "app下载次数文案 = " + data.appDownloadCountDes)
        //根据广告类型处理交互
        when (data.interactionType) {
            //下载类广告
            1 -> {
                // TextUtils.isEmpty treats null and "" alike, so either one hides the icon instead
                // of loading nothing into it.
                if (TextUtils.isEmpty(data.appIconUrl)) {
                    holder.appIcon.visibility = View.GONE
                } else {
                    holder.appIcon.visibility = View.VISIBLE
                    Glide.with(ZalvebexApplication.getInstance()).load(data.appIconUrl)
                            .into(holder.appIcon)
                }

                // As with the icon, a null or empty name hides the title view.
                if (!TextUtils.isEmpty(data.appName)) {
                    holder.appTitle.visibility = View.VISIBLE
                    holder.appTitle.text = data.appName
                } else {
                    holder.appTitle.visibility = View.GONE
                }
                holder.appDesc.text = data.adDescription
                holder.downloadBtn.text = data.actionDescription
                // The button starts with the action text, and the download listener rewrites it as
                // the download state changes.
                bindDownloadListener(holder, data)
                // Only one of the two sections is shown per ad; interaction types other than 1 and
                // 2 change neither, so both keep the layout's default visibility.
                holder.downloadContainer.visibility = View.VISIBLE
                holder.h5Container.visibility = View.GONE
            }

            //H5类广告
            2 -> {
                // H5 ads show the same description and action text, but in the H5 section.
                holder.h5Desc.text = data.adDescription
                holder.h5OpenBtn.text = data.actionDescription
                holder.downloadContainer.visibility = View.GONE
                holder.h5Container.visibility = View.VISIBLE
            }

        }

        //信息流dislike
        holder.dislikeBtn.setOnClickListener { }
    }

    /**
     * 监听下载进度
     */
    private fun bindDownloadListener(holder: BaseAdHolder, data: KsNativeAd) {
        // Each state replaces the button label: a progress of 42 shows "42/100", then finished and
        // installed set fixed labels, while idle and failure fall back to the ad's own action
        // text.
        data.setDownloadListener(object : KsAppDownloadListener {

            override fun onIdle() {
                holder.downloadBtn.text = data.actionDescription
            }

            override fun onDownloadStarted() {
                holder.downloadBtn.text = "开始下载"
            }

            override fun onProgressUpdate(percent: Int) {
                // %s prints the int unpadded, so 5 percent shows "5/100".
                holder.downloadBtn.text = String.format("%s/100", percent)
            }

            override fun onInstalled() {
                holder.downloadBtn.text = "立即打开"
            }

            override fun onDownloadFinished() {
                holder.downloadBtn.text = "立即安装"
            }

            override fun onDownloadFailed() {
                holder.downloadBtn.text = data.actionDescription
            }

        })
    }

    /**
     * Builds the placeholder for material types this helper cannot render; it only sets the text,
     * with no ad binding or click registration.
     */
    @SuppressLint("DefaultLocale")
    private fun createEmptyView(container: ViewGroup): View {

        val convertView: View = LayoutInflater.from(application).inflate(
                R.layout.native_item_normal,
                container,
                false
        )
        val viewHolder = EmptyAdHolder(convertView)
        viewHolder.textView.text = "没有广告"
        return convertView
    }


    /**
     * Binds the shared fields first, then loads up to three images into the left, middle and right
     * slots.
     */
    private fun createThreeImageView(container: ViewGroup, adData: KsNativeAd): View {
        val convertView: View = LayoutInflater.from(application).inflate(
                R.layout.native_item_group_image, container, false
        )
        val viewHolder = ThreeImageHolder(convertView)
        bindAdView(convertView as ViewGroup, viewHolder, adData)

        val imageList: List<KsImage>? = adData.imageList
        if (imageList != null && imageList.isNotEmpty()) {
            // The list index picks the slot, so a null or invalid image leaves its own slot empty
            // rather than shifting later images left, and images past the third are ignored;
            // [valid, invalid, valid, valid] fills left and right only.
            for (i in imageList.indices) {
                val image = adData.imageList!![i]
                if (null == image || !image.isValid) {
                    continue
                }
                when (i) {
                    0 -> {
                        Glide.with(application).load(image.imageUrl).into(viewHolder.leftImage)
                    }
                    1 -> {
                        Glide.with(application).load(image.imageUrl).into(viewHolder.midImage)
                    }
                    2 -> {
                        Glide.with(application).load(image.imageUrl).into(viewHolder.rightImage)
                    }
                    else -> {
                    }
                }
            }
        }

        return convertView
    }

    /**
     * Only the first list entry is used, and only if it is non-null and valid; otherwise the image
     * view keeps its inflated state.
     */
    private fun createSingleImageView(container: ViewGroup, adData: KsNativeAd): View {
        val convertView: View = LayoutInflater.from(application).inflate(
                R.layout.native_item_single_image,
                container,
                false
        )
        val viewHolder = SingleImageHolder(convertView)
        bindAdView(convertView as ViewGroup, viewHolder, adData)

        if (adData.imageList != null && !adData.imageList.isEmpty()) {
            val image = adData.imageList[0]
            if (null != image && image.isValid) {
                Glide.with(application).load(image.imageUrl).into(viewHolder.imageView)
            }
        }

        return convertView
    }


    /**
     * Binds the shared fields, then places the SDK's own player view inside the holder's video
     * container.
     */
    private fun createVideoView(container: ViewGroup, adData: KsNativeAd): View {
        val convertView: View = LayoutInflater.from(application).inflate(
                R.layout.native_item_video,
                container,
                false
        )
        val viewHolder = VideoHolder(convertView)
        bindAdView(convertView as ViewGroup, viewHolder, adData)
        adData.setVideoPlayListener(object : KsNativeAd.VideoPlayListener {
            override fun onVideoPlayComplete() {
            }

            // Playback errors are only logged, under the KsPreLoadExpressManager tag.
            override fun onVideoPlayError(id: Int, extra: Int) {
                LogUtils.debug(
                    "KsPreLoadExpressManager", "id=$id  extra=$extra"
                )
            }

            override fun onVideoPlayStart() {
            }
        })
        // Sound is enabled and dataFlowAutoStart is turned off.
        val videoPlayConfig = KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(true)
                .dataFlowAutoStart(false)
                .build()

        val adVideoView: View? = adData.getVideoView(application, videoPlayConfig)
        // addView throws for a view that already has a parent, so such a view is skipped and the
        // container keeps its contents; otherwise it is cleared first so it holds one video view.
        if (adVideoView != null && adVideoView.parent == null) {
            viewHolder.container.removeAllViews()
            viewHolder.container.addView(adVideoView)
        }
        return convertView
    }

    /**
     * Any materialType outside 1 to 3 falls through to the placeholder.
     */
    private fun createAdViewByType(container: ViewGroup, adData: KsNativeAd): View {
        //1: 视频广告 ,
        //2: 1张大图 ,
        //3: 3张小图 ,
        //4: 未知类型 ,
        return when (adData.materialType) {
            1 -> createVideoView(container, adData)
            2 -> createSingleImageView(container, adData)
            3 -> createThreeImageView(container, adData)
            else -> createEmptyView(container)
        }
    }

    /**
     *  加载广告
     */
    fun loadAd(parent: ViewGroup) {
        // The try covers only building and sending the request; exceptions thrown later inside the
        // callbacks are not caught here.
        try {
            var feedAd: KsNativeAd? = null
            // Asks for a single ad (adNum 1), so onNativeAdLoad only needs the first entry.
            val scene: KsScene = KsScene.Builder(0).adNum(1).build()
            KsAdSDK.getLoadManager().loadNativeAd(scene, object : KsLoadManager.NativeAdListener {
                // Errors are only logged and the listener is not called, so the caller receives no
                // view.
                override fun onError(code: Int, msg: String?) {
                    LogUtils.log("$code -> $msg")
                }

                override fun onNativeAdLoad(datas: List<KsNativeAd>?) {
                    feedAd = datas?.firstOrNull()
                    // The view is inflated against parent only for layout params. It is not
                    // attached here; attaching is left to the listener. An empty list, like an
                    // error, gives the listener nothing.
                    feedAd?.let { listener?.onViewReady(createAdViewByType(parent, it)) }
                }
            })
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Has no body, so the listener and any loaded ad stay as they are.
     */
    fun release() {
    }

    fun setListener(listener: ViewCallback?) {
        // Replaces any earlier callback; passing null stops delivery.
        this.listener = listener
    }

    /**
     * Looks up the views that every ad layout shares; each cast is to a non-null type, so a layout
     * missing one of these ids throws when the holder is created.
     */
    private abstract class BaseAdHolder(convertView: View) {
        val adDesc: TextView = convertView.findViewById<View>(R.id.ad_desc) as TextView
        val downloadContainer: ViewGroup =
                convertView.findViewById<View>(R.id.ad_download_container) as ViewGroup
        val appIcon: ImageView = convertView.findViewById<View>(R.id.app_icon) as ImageView
        val appTitle: TextView = convertView.findViewById<View>(R.id.app_title) as TextView
        val appDesc: TextView = convertView.findViewById<View>(R.id.app_desc) as TextView
        val downloadBtn: TextView = convertView.findViewById<View>(R.id.app_download_btn) as TextView
        val h5Container: ViewGroup = convertView.findViewById<View>(R.id.ad_h5_container) as ViewGroup
        val h5Desc: TextView = convertView.findViewById<View>(R.id.h5_desc) as TextView
        val h5OpenBtn: TextView = convertView.findViewById<View>(R.id.h5_open_btn) as TextView
        val dislikeBtn: ImageView = convertView.findViewById<View>(R.id.ad_dislike) as ImageView
    }

    /**
     * Adds the three image slots filled by createThreeImageView.
     */
    private class ThreeImageHolder(convertView: View) :
            BaseAdHolder(convertView) {
        val leftImage: ImageView = convertView.findViewById<View>(R.id.ad_image_left)
                as ImageView
        val midImage: ImageView = convertView.findViewById<View>(R.id.ad_image_mid)
                as ImageView
        val rightImage: ImageView = convertView.findViewById<View>(R.id.ad_image_right)
                as ImageView
    }

    /**
     * Adds the single image view filled by createSingleImageView.
     */
    private class SingleImageHolder(convertView: View) :
            BaseAdHolder(convertView) {
        val imageView: ImageView = convertView.findViewById<View>(R.id.ad_image)
                as ImageView
    }

    /**
     * Adds the FrameLayout that receives the SDK video view.
     */
    private class VideoHolder(convertView: View) :
            BaseAdHolder(convertView) {
        val container: FrameLayout = convertView.findViewById<View>(R.id.video_container)
                as FrameLayout
    }


    /**
     * Not derived from BaseAdHolder, so the placeholder layout needs only the tv text view.
     */
    private class EmptyAdHolder(convertView: View) {
        val textView: TextView = convertView.findViewById<View>(R.id.tv) as TextView
    }

}
