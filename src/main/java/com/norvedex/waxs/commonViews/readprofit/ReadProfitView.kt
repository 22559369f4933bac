/*
 * Draws a reading-reward ring that a Handler on the constructing thread advances in 100 ms ticks
 * over a 20 s cycle. The handler pauses at each quarter and setTouch resumes it, so the ring moves
 * only while the reader keeps interacting; startLaunchTimer must be called once to send the first
 * tick. At three quarters a logged-in user's reward is requested from BookApi. At full, the coin
 * text briefly replaces the image before the ring resets. A frozen flag on XsApp, set by one
 * response code, pins the ring at full and blocks touches and visibility changes.
 */
package com.norvedex.waxs.commonViews.readprofit

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.norvedex.waxs.R
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.ReadRewardResp
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.ImageLoader

class ReadProfitView : FrameLayout{

    /**
     * Created on first lookup; maps view ids to findViewById results.
     */
    private var viewCache: HashMap<Int, View?>? = null
    lateinit var progressView: PrizeProgressView
    lateinit var profitImg : ImageView
    lateinit var coinText : TextView
    /**
     * Running total of coins from successful reward responses; nothing in this view resets it.
     */
    var deltaIntegral = 0
    lateinit var minehandler: MineHandler

    /**
     * Set when the cycle reaches full with no login, so the next setTouch knows the timer stopped
     * there even though timerRunning is still true.
     */
    var checkComplePause = false
    /**
     * Guards startLaunchTimer so the first tick is scheduled only once per view.
     */
    var lauchSuccess = false
    /**
     * Tick step in ms, also used as the message what value. The quarter checks compare by
     * equality, so timePeriod/4 must be a multiple of it.
     */
    val timeUnit = 100
    // 整个周期
    val timePeriod = 1000 * 20
    // 当前进度时间
    var currentTime = 0
    /**
     * Starts true, so setTouch schedules nothing until startLaunchTimer has sent the first tick.
     */
    var timerRunning = true
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet? , defStyle: Int) : super(context, attrs, defStyle) {
        progressView = PrizeProgressView(context)
        var params =  LayoutParams(-1,-1)
        params.gravity = Gravity.CENTER
        progressView.layoutParams = params
        addView(progressView)

        profitImg = ImageView(context)
        var imgparams = LayoutParams(SizeUtils.dp2px(28f),SizeUtils.dp2px(28f))
        imgparams.gravity = Gravity.CENTER
        profitImg.layoutParams = imgparams
        addView(profitImg)
        ImageLoader.loadImage(profitImg, R.mipmap.gif_profit)

        coinText = TextView(context).apply {
            setTextColor(Color.parseColor("#FF0000"))
            textSize = SizeUtils.sp2px(3f).toFloat()
        }
        var coinparams = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        coinparams.gravity = Gravity.CENTER
        coinText.layoutParams = coinparams

        coinText.text = "+5积分"
        coinText.visibility = View.GONE
        addView(coinText)


        minehandler = MineHandler()
        if (XsApp.getInstance().isReadRewardFrozen){
            progressView.setProgress(1f)
        }
    }

    inner class MineHandler: Handler(){
        /**
         * Runs for tick messages and also for the Runnable posted below, since postDelayed here
         * goes through this handler. The Runnable sets timerRunning false first, so its pass
         * through the tick body returns early.
         */
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            // While the reward is frozen, progress stays full and no tick counts.
            if (XsApp.getInstance().isReadRewardFrozen){
                progressView.setProgress(1f)
                return
            }
            if (!timerRunning){
                return
            }

            // A cycle that ended at full restarts from zero, so progress goes from 1.0 back to
            // 0.005.
            if (currentTime == timePeriod) currentTime = 0
            currentTime += timeUnit
            val pro = currentTime.toFloat()/timePeriod
            progressView.setProgress(pro)

            // At 5000 and 10000 ms (progress 0.25 and 0.5) no next tick is sent, so the ring waits
            // for setTouch.
            if (currentTime == timePeriod/4 || currentTime == timePeriod*2/4){
                timerRunning = false
            }
            else if (currentTime == timePeriod*3/4){
                timerRunning = false
                if (UserManager.isLogin())getReadReward()
            }
            else if (currentTime == timePeriod){
                // Without login the ring holds at full and no further tick is sent.
                if (!UserManager.isLogin()){
                    checkComplePause = true
                    return
                }

                // The coin text shows for 1.5 s. timerRunning stays true meanwhile, so setTouch
                // cannot restart the cycle early.
                updateCoinView(true)
                postDelayed(Runnable{
                    timerRunning = false
                    updateCoinView(false)
                    progressView.setProgress(0f)
                },1500)
            }
            else{
                // Every other tick schedules the next one in 100 ms; 200 ticks take the ring from
                // 0 to 20000.
                minehandler.sendEmptyMessageDelayed(timeUnit,100)
            }

        }
    }

    fun startLaunchTimer(){
        if (!lauchSuccess){
            minehandler.sendEmptyMessageDelayed(timeUnit, 2 * 1000)
            lauchSuccess = true
        }
    }

    fun setTouch(){
        if (XsApp.getInstance().isReadRewardFrozen){
            return
        }

        // Clearing the flag and setting timerRunning false turns the stalled full-cycle state into
        // an ordinary pause.
        if (checkComplePause){
            timerRunning = false
            checkComplePause = false
        }

        if (!timerRunning){
            if (!UserManager.isLogin()){
                // A logged-out user stays at full; after login the next touch restarts the cycle
                // from zero.
                if(currentTime == timePeriod){
                    return
                }
            }

            timerRunning = true
            minehandler.sendEmptyMessageDelayed(timeUnit, 100)
        }
    }

    /**
     * The reading screen is gone: its pending ticks and the coin runnable are dropped with it.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        minehandler.removeCallbacksAndMessages(null)
    }

    private fun updateCoinView(showCoin: Boolean){
        // The image and the coin text swap places, so only one of them is visible.
        profitImg.visibility = if (showCoin) View.GONE else View.VISIBLE
        coinText.visibility = if (showCoin) View.VISIBLE else View.GONE

    }

    /**
     * Visibility changes are dropped while the reward is frozen.
     */
    override fun setVisibility(visibility: Int) {
        if (!XsApp.getInstance().isReadRewardFrozen){
            super.setVisibility(visibility)
        }
    }

    fun getReadReward(){
        BookApi.getInstance().getReadReward().subscribe(object : ResponseSubscriber<ReadRewardResp>(){
            override fun onSuccess(resp: ReadRewardResp?) {
                super.onSuccess(resp)
                if (AppUtils.isSuccess(resp?.code)){
                    // A missing coin value adds 0 and shows "+0积分".
                    deltaIntegral += resp?.result?.coin ?: 0
                    coinText.text = "+${resp?.result?.coin ?: 0}积分"
                }else if(resp?.code == 90011){
                    // This code freezes the reward, which keeps the ring at full and locks
                    // visibility.
                    XsApp.getInstance().isReadRewardFrozen = true
                    progressView.setProgress(1f)
                }
            }
        })
    }

    /**
     * 查找各View并缓存
     */
    fun getCachedView(id: Int): View? {
        if(viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        // A null findViewById result is stored but reads back as null, so a missing id is looked
        // up again on each call.
        val cached = viewCache?.get(id)
        if(cached != null) {
            return cached
        } else {
            val view = findViewById<View>(id)
            viewCache?.put(id, view)
            return view
        }
    }

    /**
     * 清除View缓存
     */
    fun clearViewCache() {
        viewCache?.clear()
    }


}
