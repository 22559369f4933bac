/*
 * Drives a login screen where the user signs in either with a phone number and an SMS code or
 * through a QQ or WeChat account via JShareInterface. Phone login validates the fields, then posts
 * account and code to loginPhone. Third-party login first authorizes, then fetches the platform
 * profile, then posts it to loginThird. Both paths end in completeLogin, which stores the session
 * and profile, records the method in LastLoginInfo for the next visit, and closes the screen. The
 * mutable platName is shared state: the path that started last sets it, and completeLogin and the
 * auth listener read it.
 */
package com.norvedex.waxs.page.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import cn.jiguang.share.android.api.AuthListener
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.model.AccessTokenInfo
import cn.jiguang.share.android.model.BaseResponseInfo
import cn.jiguang.share.android.model.UserInfo
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.wechat.Wechat

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.Constant
import com.norvedex.waxs.R
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.BaseBean
import com.norvedex.waxs.bean.LastLoginInfo
import com.norvedex.waxs.bean.LoginResp
import com.norvedex.waxs.bean.UserInfoResp
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.manager.EventPoster
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.page.website.WebsiteActivity
import com.norvedex.waxs.utils.AdLogger
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.DialogUtils
import com.norvedex.waxs.utils.Logger
import com.norvedex.waxs.utils.NetworkUtil
import com.norvedex.waxs.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {

    // Created on the first successful code send and reused after that; finish cancels it so no
    // countdown outlives the screen.
    private var timer: TimerCount? = null
    // Blocks a second sendVerifyCode while a send request is in flight; every response path of
    // that request sets it back to true.
    var canClick = true
    // Holds "Phone" or a JShareInterface platform name; completeLogin saves it as the last-used
    // method, and mAuthListener uses it to pick the platform_type sent to the server.
    var platName: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun getPageName(): String {
        return "登录页面"
    }

    override fun configViews() {
        getCodeBt.setOnClickListener(this)
        mLoginBtn.setOnClickListener(this)
        wechatLoginIv.setOnClickListener(this)
        qqLoginIv.setOnClickListener(this)
        mLoginTitleTv.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                KeyboardUtils.hideSoftInput(this@LoginActivity)
                finish()
            }
        })
        // The two links are located by character position in this string rather than by fixed
        // offsets, so the text can change as long as the first 《 opens the terms link and 及
        // separates the two links.
        val str = "登录代表您同意[${com.blankj.utilcode.util.AppUtils.getAppName()}]的《使用条款》及《隐私政策》"
        val spannableString = SpannableString(str)
        val clickServiceTermSpan = LinkSpan(Constant.AGREEMENTURL, "使用条款")
        val clickPrivacySpan = LinkSpan(Constant.PRIVACYURL, "隐私政策")
        val serviceForegroundSpan = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
        val privacyForegroundSpan = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
        // Only the first 《 and the first 及 are used; the terms span runs from that 《 up to, but
        // not including, 及, and the privacy span runs from the character after 及 to the end of the
        // string.
        val postStartIndex = str.indexOf("《")
        val postEndIndex = str.indexOf("及")
        spannableString.setSpan(serviceForegroundSpan, postStartIndex, postEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(privacyForegroundSpan, postEndIndex + 1, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(clickServiceTermSpan, postStartIndex, postEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(clickPrivacySpan, postEndIndex + 1, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without it
        // the links would be coloured but inert.
        bottomTip.movementMethod = LinkMovementMethod.getInstance()
        bottomTip.highlightColor = Color.parseColor("#36969696")
        bottomTip.text = spannableString
    }

    // Restores a hint about how the user last signed in; only the phone case also refills the
    // number field, since the other methods need no typed input.
    override fun initDatas() {

        val lastLoginInfo = PrefsManager.getLastLoginInfo()
        if (lastLoginInfo == null) {
            llLastTip.visibility = View.GONE
        } else {
            if (lastLoginInfo.platName == QQ.Name) {
                viewloginType.setBackgroundResource(R.drawable.ic_login_qq)
            } else if (lastLoginInfo.platName == Wechat.Name) {
                viewloginType.setBackgroundResource(R.drawable.ic_login_wechat)
            } else {
                viewloginType.setBackgroundResource(R.drawable.ic_login_phone)
                mLoginTelEt.setText(lastLoginInfo.tel)
            }

            llLastTip.visibility = View.VISIBLE
        }
    }

    // Checks run in a fixed order and stop at the first failure, so the user sees one toast at a
    // time: empty number, empty code, malformed number, then no network.
    fun checkLoginValid(): Boolean {
        val telNumber = mLoginTelEt.text.toString()
        val code = mLoginCodeEt.text.toString()

        if (TextUtils.isEmpty(telNumber)) {
            ToastUtil.show("手机号为空")
            return false
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("验证码为空")
            return false
        }
        if (!RegexUtils.isMobileExact(telNumber)) {
            ToastUtil.show("不是有效的手机号码")
            return false
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show("网络不给力")
            return false
        }
        return true
    }


    /**
     * 手机号登录
     */
    private fun loginByPhone(map: HashMap<String, String>) {
        platName = "Phone"
        showLoading()
        BookApi.getInstance().loginPhone(map).subscribe(object : ResponseSubscriber<LoginResp>() {
            override fun onSuccess(resp: LoginResp?) {
                if (AppUtils.isSuccess(resp?.code)) {
                    if (resp?.result?.login_type == 1) {
                        completeLogin(resp)
                    } else if (resp?.result?.login_type == 2) {
                        DialogUtils.showConfirm(this@LoginActivity, object : DialogUtils.OnConfirmListener {
                            override fun onConfirm() {
                                // The same map is modified and sent again, so the retry carries
                                // the original account and verify_code plus the new flag.
                                map["is_replace"] = "1"
                                loginByPhone(map)
                                ToastUtil.show(resp?.message)
                            }
                        })
                    }
                } else {
                    ToastUtil.show(resp?.message)
                }
            }

            override fun onFail(message: String?) {
                ToastUtil.show("登录失败")
            }

            // Runs for every outcome, so the loading indicator shown above is always dismissed,
            // including before a confirmation dialog.
            override fun onFinish(success: Boolean, resp: LoginResp?, e: Throwable?) {
                hideLoading()
            }

        })
    }

    // Stores the login result first, then fetches the profile. Only the profile's onSuccess posts
    // the login event, saves LastLoginInfo and closes the screen.
    fun completeLogin(resp: LoginResp?) {
        UserManager.userLogin(resp?.result)
        BookApi.getInstance().getUserInfo().subscribe(object : ResponseSubscriber<UserInfoResp>() {

            override fun onSuccess(t: UserInfoResp) {
                UserManager.saveUserInfo(t.result)
                EventPoster.postLoginInOrOut(true)
                ToastUtil.show("登录成功")
                AdLogger.report()
                val info = LastLoginInfo()
                info.platName = platName
                // The number is read from the phone field whatever platName is, so for third-party
                // logins it holds whatever the field contains.
                info.tel = mLoginTelEt.text.toString()
                t.result?.nickname?.let {
                    info.userName = it
                }
                t.result?.avatar?.let {
                    info.userAvater = it
                }
                PrefsManager.saveLastLoginInfo(info)
                finish()
            }
        })
    }

    // Mirrors loginByPhone's login_type handling, and name is passed through so a confirmed retry
    // keeps the same platform.
    private fun thirdPartyLogin(map: HashMap<String, String>, name: String) {
        BookApi.getInstance().loginThird(map).subscribe(object : ResponseSubscriber<LoginResp>() {

            override fun onSuccess(resp: LoginResp?) {
                // The code is compared directly with AppUtils.SUCCESS_CODE instead of going
                // through AppUtils.isSuccess as in the phone path.
                if (resp?.code == AppUtils.SUCCESS_CODE) {
                    if (resp?.result?.login_type == 1) {
                        completeLogin(resp)
                    } else if (resp?.result?.login_type == 2) {
                        DialogUtils.showConfirm(this@LoginActivity, object : DialogUtils.OnConfirmListener {
                            override fun onConfirm() {
                                map["is_replace"] = "1"
                                thirdPartyLogin(map, name)
                            }
                        })
                    }
                } else {
                    ToastUtil.show(resp?.message)
                }
            }

            override fun onFail(message: String?) {
                ToastUtil.show("登录失败")
            }

            override fun onFinish(success: Boolean, resp: LoginResp?, e: Throwable?) {
                hideLoading()
            }
        })
    }

    /**
     * Desc: 发送验证码  避免重复发送
     */
    private fun sendVerifyCode(isVoice: Boolean = false) {
        if (!canClick) {
            return
        }
        // The button label equals TimerCount.TEXT_GET_CODE only when no countdown is showing, so a
        // tap during the 60-second wait does nothing.
        if (getCodeBt.text.toString() != TimerCount.TEXT_GET_CODE) {
            return
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show("网络不给力")
            return
        }
        val telNumber = mLoginTelEt.text.toString()
        if (TextUtils.isEmpty(telNumber)) {
            ToastUtil.show("手机号为空")
            return
        }
        if (!RegexUtils.isMobileExact(telNumber)) {
            ToastUtil.show("不是有效的手机号码")
            return
        }
        // Set before the request and restored on success, on a server rejection or in onError, so
        // only one send can be in flight at a time.
        canClick = false
        mLoginTelEt.clearFocus()
        mLoginCodeEt.requestFocus()
        BookApi.getInstance().sendCode(telNumber, if (isVoice) "2" else "1").subscribe(
                object : ResponseSubscriber<BaseBean>() {
                    override fun onSuccess(bean: BaseBean?) {
                        if (AppUtils.isSuccess(bean?.code)) {
                            // Label, colour and timer are changed on the main thread because the
                            // subscriber callback is not guaranteed to run there.
                            runOnUiThread {
                                ToastUtil.show("验证码发送成功")
                                getCodeBt.text = "重新发送60s"
                                canClick = true
                                getCodeBt.setTextColor(Color.parseColor("#888887"))
                                if (timer == null) {
                                    // TimerCount receives a 60000 ms total with a 1000 ms interval
                                    // together with the button it is tied to.
                                    timer = TimerCount(
                                        60000, 1000,
                                        getCodeBt
                                    )
                                }
                                timer?.start()
                            }
                        } else {
                            bean?.message?.let {
                                ToastUtil.show(it)
                            }
                            canClick = true
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        canClick = true
                    }
                }
        )
    }

    // Routes taps to phone login, code sending or third-party login. The phone-login tracking
    // event fires on every tap, even when validation fails.
    override fun onClick(v: View?) {
        if (v == mLoginBtn) {
            if (checkLoginValid()) {
                val params =
                    HashMap<String, String>()
                params["account"] = mLoginTelEt.text.toString()
                params["verify_code"] = mLoginCodeEt.text.toString()
                loginByPhone(params)
            }
            XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.phoneLogin)
        } else if (v == getCodeBt) {
            sendVerifyCode()
        } else if (v == qqLoginIv) {
            thirdLogin(QQ.Name)
            XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.qqLogin)
        } else if (v == wechatLoginIv) {
            thirdLogin(Wechat.Name)
            XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.wechatLogin)

        }
    }

    // Called twice in a normal third-party flow: first it starts authorization; then mAuthListener
    // calls it again after authorization succeeds, and the now-authorized branch shows the loading
    // indicator and requests the user's profile.
    fun thirdLogin(name: String) {
        platName = name
        Logger.e(platName)
        if (!JShareInterface.isAuthorize(platName)) {
            JShareInterface.authorize(platName, mAuthListener)
        } else {
            //授权成功获取个人信息
            showLoading()
            JShareInterface.getUserInfo(platName, mAuthListener)
        }
    }


    // Handles callbacks for both stages of third-party login. Action 1 re-enters thirdLogin to
    // fetch the profile, and action 8 turns the profile into the loginThird request.
    internal var mAuthListener: AuthListener = object : AuthListener {
        override fun onComplete(platform: Platform, action: Int, data: BaseResponseInfo) {
            var str = ""
            // 1: authorizing, 8: fetching user info
            if (action == 1) {
                if (data is AccessTokenInfo) {
                    val token = data.token
                    val expiration = data.expiresIn
                    val refresh_token = data.refeshToken
                    val openid = data.openid
                    val originData = data.originData
                    str = "授权成功:$data"
                    Logger.e("openid:$openid,expiration:$expiration")
                    thirdLogin(platName)
                }
            } else if (action == 8) {
                if (data is UserInfo) {
                    val name = data.name
                    val openid = data.openid
                    val headUrl = data.imageUrl
                    val gender = data.gender
                    val originData = data.originData
                    str = "获取个人信息成功:$data"
                    val params = HashMap<String, String>()
                    params["icon"] = headUrl
                    params["userID"] = openid
                    params["gender"] = gender.toString()
                    params["nickname"] = name
                    // Maps the stored platform name to the server's platform_type: QQ becomes 2,
                    // WeChat becomes 1, and anything else becomes 0.
                    val platId = if (platName == QQ.Name) {
                        2
                    } else if (platName == Wechat.Name) {
                        1
                    } else {
                        0
                    }
                    params["platform_type"] = platId.toString()
                    params["book_brief"] = originData
                    thirdPartyLogin(params, platName)
                }
            }
        }


        // Any action other than 1, 8 or 7 leaves str null, which is still passed to toast. The
        // loading indicator is hidden in every case.
        override fun onError(platform: Platform, action: Int, errorCode: Int, error: Throwable?) {
            Logger.e("onError:$platform,action:$action,error:$error")
            var str: String? = null
            // 1: authorizing, 8: fetching user info, 7: removing authorization
            if (action == 1) {
                str = "授权失败"
            } else if (action == 8) {
                str = "获取个人信息失败"
            } else if (action == 7) {
                str = "删除授权失败"
            }
            toast(str)
            hideLoading()
        }

        // Only actions 1 and 8 get a message; for any other action the toast receives null.
        override fun onCancel(platform: Platform, action: Int) {
            Logger.e("onCancel:$platform,action:$action")
            var str: String? = null
            if (action == 1) {
                str = "取消授权"
            } else if (action == 8) {
                str = "取消获取个人信息"
            }
            toast(str)
            hideLoading()
        }
    }

    // Posts to the UI thread so the JShareInterface callbacks above can show messages from
    // whatever thread they run on.
    fun toast(content: String?) {
        runOnUiThread {
            ToastUtil.show(content)
        }
    }

    // Opens the given page in WebsiteActivity when tapped. updateDrawState does not call super, so
    // ClickableSpan's default link colour and underline are skipped, and the ForegroundColorSpan
    // set in configViews supplies the colour.
    inner class LinkSpan(private val url: String, private val title: String) : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            WebsiteActivity.start(this@LoginActivity, url, title)
        }
    }

    // Cancels the countdown and plays the slide-out animation that pairs with the slide-in used by
    // start and invokeCoupon.
    override fun finish() {
        super.finish()
        timer?.let {
            it.cancel()
        }
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    companion object {
        /**
         * Kept in the companion object, so it survives across activity instances. Each launch sets
         * it: start sets false and invokeCoupon sets true.
         */
        var isCoupon = false

        /**
         * Does nothing when activity is null; otherwise clears isCoupon before launching.
         */
        fun start(activity: Activity?) {
            activity?.let {
                isCoupon = false
                it.startActivity(Intent(it, LoginActivity::class.java))
                it.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }

        /**
         * Same launch as start, except that it sets isCoupon to true first.
         */
        fun invokeCoupon(activity: Activity?) {
            activity?.let {
                isCoupon = true
                it.startActivity(Intent(it, LoginActivity::class.java))
                it.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

}
