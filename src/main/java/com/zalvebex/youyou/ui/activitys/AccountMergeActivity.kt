package com.zalvebex.youyou.ui.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalvebex.youyou.R
import com.zalvebex.youyou.presenter.KeepOneAccountPresenter
import com.zalvebex.youyou.presentation.view.AccountMergeView
import com.zalvebex.youyou.mvp.model.AccountMsgBean
import com.zalvebex.youyou.ui.activitys.base.BaseActivity
import com.zalvebex.youyou.ui.widgets.CircleImageView
import com.zalvebex.youyou.ui.widgets.CustomDialogAsApple
import com.zalvebex.youyou.ui.widgets.DialogListener
import com.zalvebex.youyou.utils.SpanUtils
import common.ui.image.util.ImageLoader

@SuppressLint("SetTextI18n")
class AccountMergeActivity : BaseActivity(), View.OnClickListener, AccountMergeView {
    /**
     * Holds the latest confirmation dialog. Each showKeepAccountDialog call replaces it, and the
     * dialog's listener reads this field to dismiss it.
     */
    private var dialog: CustomDialogAsApple? = null


    private val accountMergePresenter: KeepOneAccountPresenter by lazy { KeepOneAccountPresenter() }
    /**
     * Set only by showAccountInfo. While it is null, both keep buttons ignore taps.
     */
    private var toDoKey: String? = null
    /**
     * Filled by readExtras from merge_key and used once in initViews to fetch both accounts.
     */
    private var keepOneAccountKey: String? = null

    /**
     * keepType chooses which account survives: 1 keeps the mobile account and 2 keeps the WeChat
     * one, as the two buttons pass. platform only fills the red part of the message.
     */
    private fun showKeepAccountDialog(key: String, platform: String, keepType: Int) {
        // Builds the message with only the "{platform}账号" part in red. For example, "微信账号" is red
        // when the WeChat button was tapped.
        val builder =
            SpanUtils().append("保留后微信会跟手机号绑定\r\n仅保留").append("${platform}账号")
                .setForegroundColor(ContextCompat.getColor(activityContext, R.color.color_FF2326)).append("下的数据\r\n")
                .append("另一个账号的数据将会被删除").create()
        dialog = CustomDialogAsApple(activityContext, object : DialogListener {
            override fun onClick(view: View) {
                // Any dialog button dismisses the dialog first. Only dialog_btn_right, the confirm
                // button, goes on to save the choice.
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                }
                if (view.id == R.id.dialog_btn_right) {
                    accountMergePresenter.saveToDo(key, keepType)
                }
            }

        }).apply {
            setTitle("温馨提示")
            setContent(builder)
            setLeft("考虑一下")
            setRightDelay(
                "确认绑定",
                5
            )
        }
        dialog!!.show()
    }

    private fun setListeners() {
        val ivLeftIcon = findViewById(R.id.iv_left_icon) as ImageView
        ivLeftIcon.setOnClickListener(this)
        val btnLeft = findViewById(R.id.btn_invite_left) as Button
        btnLeft.setOnClickListener(this)
        val btnRight = findViewById(R.id.btn_invite_right) as Button
        btnRight.setOnClickListener(this)
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        extras?.let {
           extras.getString("merge_mobile", "")
           extras.getString("merge_wxopenid", "")
            // When the extras bundle is null, the key stays null and initViews makes no fetch. A
            // bundle without merge_key gives an empty string, which is still fetched.
            keepOneAccountKey = extras.getString("merge_key", "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_merge
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.btn_invite_left -> {
                if (toDoKey == null) {
                    return
                }
                // The left button sits over the WeChat column, so it keeps the WeChat account with
                // keepType 2.
                showKeepAccountDialog(toDoKey!!, "微信", 2)
            }
            R.id.btn_invite_right -> {
                if (toDoKey == null) {
                    return
                }
                // The right button sits over the mobile column and keeps the mobile account with
                // keepType 1.
                showKeepAccountDialog(toDoKey!!, "手机", 1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initViews.
        accountMergePresenter.detachView()
    }


    override fun onInitFinished() {}
    override fun onMergeSuccess() {
        showToast("账号合并成功！")
        openActivity(MainActivity::class.java)
    }

    override fun showAccountInfo(data: AccountMsgBean) {
        // Storing the key here is what lets the two keep buttons open the dialog.
        toDoKey = data.toDoKey

        ImageLoader.load(
            activityContext, data.wxUser.head,
            findViewById(R.id.civ_avatar_left) as CircleImageView, R.mipmap.ic_my, R.mipmap.ic_my
        )
        ImageLoader.load(
            activityContext, data.mobileUser.head,
            findViewById(R.id.civ_avatar_right) as CircleImageView, R.mipmap.ic_my, R.mipmap.ic_my
        )
        (findViewById(R.id.tv_name_left) as TextView).text = "${data.wxUser.account}"
        (findViewById(R.id.tv_coin_left) as TextView).text = "金币 ${data.wxUser.coin}"
        (findViewById(R.id.tv_bonus_left) as TextView).text = "贡献 ${data.wxUser.contribution}"
        (findViewById(R.id.tv_invited_left) as TextView).text = "亲友 ${data.wxUser.sons}"

        (findViewById(R.id.tv_name_right) as TextView).text = "${data.mobileUser.account}"
        (findViewById(R.id.tv_coin_right) as TextView).text = "金币 ${data.mobileUser.coin}"
        (findViewById(R.id.tv_bonus_right) as TextView).text = "贡献 ${data.mobileUser.contribution}"
        (findViewById(R.id.tv_invited_right) as TextView).text = "亲友 ${data.mobileUser.sons}"
    }

    override fun initViews() {
        val tvTitle = findViewById(R.id.tv_title) as TextView
        tvTitle.text = "账号合并"


        val ivLeftIcon = findViewById(R.id.iv_left_icon) as ImageView
        ivLeftIcon.visibility = View.VISIBLE
        ivLeftIcon.setImageResource(R.mipmap.ic_arrow_back)

        // The view is attached before fetchAccountMsg so that showAccountInfo can receive the
        // result. The key comes from readExtras, and a null key skips the fetch.
        accountMergePresenter.attachView(this)
        setListeners()
        keepOneAccountKey?.let {
            accountMergePresenter.fetchAccountMsg(it)
        }
    }

    override fun onDetach() {

    }
}
