/*
 * Shows the signed-in user's profile and lets them edit the nickname, birthday, sex and avatar. On
 * load, getUserInfo fills the row views from BookApi. The nickname row opens an editor whose
 * result comes back through onActivityResult, while birthday and sex use picker dialogs, and the
 * save button sends whatever the rows currently show. The avatar path runs from a bottom dialog
 * through a permission check, PhotoPicker capture or gallery pick, cropping and an upload, then
 * calls updateUserInfo again with only the returned file path. The rows' desc text is the shared
 * state: what is displayed is what gets saved, and a successful save is cached in UserManager and
 * announced through EventPoster.
 */
package com.norvedex.waxs.page.userinfo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.support.v4.app.ActivityCompat
import android.view.View
import com.baidu.tts.tools.FileTools
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.UserInfoResp
import com.norvedex.waxs.commonViews.BottomDialog
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.manager.EventPoster
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.page.login.LoginActivity
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.PhotoPicker
import com.norvedex.waxs.utils.ToastUtil
import com.norvedex.waxs.utils.ImageLoader
import kotlinx.android.synthetic.main.activity_userinfo.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Acts as its own click listener and bottom-menu listener, so onClick and onBottomMenuItemClick
 * each dispatch on the view that was tapped.
 */
class UserInfoActivity : BaseActivity(), View.OnClickListener, BottomDialog.OnBottomMenuItemClickListener {
    /**
     * Request codes are matched in onRequestPermissionsResult: 1 is used by the gallery request
     * (storage only), and 2 by the camera request (camera plus storage).
     */
    val REQUEST_PERMISSION_GRANTED = 1
    val REQUEST_PERMISSION_STORAGE = 2
    /**
     * Holds the path of the most recent cropped image and is set in onCropped.
     */
    private var pathUrl: String? = null

    override fun configViews() {
        mBirthdayTv.setOnClickListener(this)
        mSexTv.setOnClickListener(this)
        mNameTv.setOnClickListener(this)
        mSaveBtn.setOnClickListener(this)
        mHeadLayout.setOnClickListener(this)
        // The left title button closes the page without saving any pending edits.
        title_bar.setOnClickLeftListener(object : TitleView.OnClickLeftListener{
            override fun onClickLeft() { finish() }
        })
    }

    override fun initDatas() { getUserInfo() }

    override fun onClick(v: View?) {
        when (v) {
            // Passes 11 as the request code together with the current nickname, and
            // onActivityResult reads the edited text back under that code.
            mNameTv -> UpDateUserInfoActivity.start(this, 11, mNameTv.desc)
            mBirthdayTv -> showBrithday()
            mSexTv -> showSex()
            // Calls updateUserInfo with its default empty url, which selects the profile-fields
            // mode rather than the avatar mode.
            mSaveBtn -> {
                updateUserInfo()
            }
            mHeadLayout -> {
                // The three ids are the menu items that onBottomMenuItemClick routes to camera,
                // gallery or dismiss.
                val dialog = BottomDialog(this, R.layout.dialog_bottom_layout, intArrayOf(R.id.tv_open_phone, R.id.tv_open_gallery, R.id.tv_cancel))
                dialog.setOnBottomMenuItemClickListener(this)
                dialog.show()
            }
        }
    }

    override fun onBottomMenuItemClick(dialog: BottomDialog?, view: View?) {
        when (view?.id) {
            R.id.tv_open_phone ->  checkCameraPermission()
            R.id.tv_open_gallery ->  checkGalleryPermission()
            R.id.tv_cancel -> dialog?.dismiss()
        }
    }

    private fun getUserInfo() {
        BookApi.getInstance().getUserInfo().subscribe(object: ResponseSubscriber<UserInfoResp>(){
            override fun onSuccess(t: UserInfoResp) {
                // The views are filled only when a result exists and AppUtils.isSuccess accepts
                // the code; otherwise they keep their layout text.
                if (null != t.result && AppUtils.isSuccess(t.code)) {
                    val userInfo: UserInfoResp.UserInfo? = t.result
                    mNameTv.desc = userInfo?.nickname ?: "未设置"
                    mIDTv.desc = userInfo?.uid.toString()
                    mBirthdayTv.desc = userInfo?.birthday ?: "未设置"
                    // Sex 0 and 1 map to the two labels, and any other value, including null,
                    // shows the placeholder, which updateUserInfo later omits from the request.
                    mSexTv.desc = when(userInfo?.sex) {
                        0 -> "女"
                        1 -> "男"
                        else -> "未设置"
                    }
                    ImageLoader.loadImage(mImg, userInfo?.avatar)
                }
            }
        })
    }

    /**
     * The url picks one of two requests. Empty sends nickname, birthday and sex from the views,
     * for example {nickname, birthday=1990-05-12, sex=1}. Non-empty sends only {avatar=url}.
     */
    private fun updateUserInfo(url: String = "") {
        val params: HashMap<String, String> = HashMap()
        when {
            url.isEmpty() -> {
                // An empty nickname stops the save before any request is made.
                if (mNameTv.desc.isNullOrEmpty()) {
                    ToastUtils.showShort("昵称不能为空")
                    return
                }

                params["nickname"] = mNameTv.desc
                // The placeholder birthday is left out, so the server value is not overwritten
                // with the placeholder text.
                if ("未设置" != mBirthdayTv.desc) params["birthday"] = mBirthdayTv.desc
                // The two labels map to "1" and "0", the reverse of the mapping in getUserInfo,
                // and the placeholder sends no sex key.
                when (mSexTv.desc) {
                    "男" -> params["sex"] = "1"
                    "女" -> params["sex"] = "0"
                }
            }

            else -> params["avatar"] = url
        }
        BookApi.getInstance().updateUserInfo(params).subscribe(object: ResponseSubscriber<UserInfoResp>(){
            override fun onSuccess(t: UserInfoResp) {
                val userInfo = t.result
                // With a null result, nothing is shown or saved, even if the code is a success.
                if (null != userInfo) {
                    if (AppUtils.isSuccess(t.code)) {
                        when {
                            // A profile save closes the page, while an avatar save keeps it open
                            // and reloads the image from the avatar URL the server returns.
                            url.isEmpty() -> {
                                ToastUtils.showShort("修改成功")
                                finish()
                            }
                            else -> {
                                ToastUtils.showShort("头像上传成功")
                                ImageLoader.loadImage(mImg, userInfo.avatar)
                            }
                        }
                        // Both modes refresh the cached user and post the account-change event so
                        // that other screens can update.
                        UserManager.saveUserInfo(userInfo)
                        EventPoster.postAccChange()
                    } else {
                        ToastUtils.showShort(t.message)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is first offered to PhotoPicker. Captured and picked images are
        // both sent to cropping, and the cropped file arrives in onCropped.
        PhotoPicker.getInstance().onActivityResult(this, requestCode, resultCode, data, object: PhotoPicker.PhotoPickerCallback {
            override fun onCaptured(uri: String?) {
                PhotoPicker.getInstance().startCrop(this@UserInfoActivity, uri)
            }

            override fun onPicked(uri: String?) {
                PhotoPicker.getInstance().startCrop(this@UserInfoActivity, uri)
            }

            override fun onCropped(files: String?) {
                pathUrl = files
                val file = File(files)
                // The upload starts only if the cropped file exists, and the local file is shown
                // as a preview before the server responds.
                if (file.exists()) {
                    if (!pathUrl.isNullOrEmpty() && FileTools.isFileExist(pathUrl!!)) {
                        ImageLoader.loadImage(mImg, pathUrl)
                    }
                    showLoading()
                    // The upload uses a separate API instance. On success, the returned filepath
                    // becomes the url for updateUserInfo, so the second request carries only the
                    // avatar.
                    BookApi.getUploadInstance().uploadAvatar(file).subscribe(object: ResponseSubscriber<UserInfoResp>(){
                        override fun onSuccess(resp: UserInfoResp?) {
                            if (AppUtils.isSuccess(resp?.code)) {
                                val postUrl = resp?.result?.filepath
                                if (null != postUrl) {
                                    this@UserInfoActivity.updateUserInfo(postUrl)
                                }
                            } else {
                                ToastUtils.showShort(resp?.message)
                            }
                        }

                        override fun onFail(msg: String?) {
                            ToastUtil.show("头像上传失败")
                        }

                        // Hides the loading indicator that was shown just before the upload began.
                        override fun onFinish(success: Boolean, t: UserInfoResp?, throwable: Throwable?) {
                            this@UserInfoActivity.hideLoading()
                        }
                    })
                }
            }
        })

        // 11 is both the request and the result code of the nickname editor
        if (requestCode == 11 && resultCode == 11) {
            mNameTv.desc = data?.getStringExtra("content")
        }
    }

    private fun showSex() {
        KeyboardUtils.hideSoftInput(this)
        // List order defines the picker index: index 0 is the first label and index 1 is the
        // second.
        val sexList = ArrayList<String>()
        sexList.clear()
        sexList.add("男")
        sexList.add("女")
        // options1 is the selected index into sexList, and the other wheel indexes are unused
        // because only one list is set.
        val sexPicker = OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener {options1, option2, options3, v ->
            mSexTv.desc = sexList[options1]
        })
                .setTitleText("请选择性别")
                .setSubmitColor(resources.getColor(R.color.colorPrimary))
                .setCancelColor(resources.getColor(R.color.colorPrimary))
                .setSubCalSize(15)
                .setTitleSize(20)
                .setTextColorCenter(Color.BLACK)
                .build()
        sexPicker.setPicker(sexList)
        sexPicker.show()
    }

    @SuppressLint("SimpleDateFormat")
    private fun showBrithday() {
        KeyboardUtils.hideSoftInput(this)
        val selectedDate: Calendar = Calendar.getInstance()
        val currentBrithDay: String = mBirthdayTv.desc
        // Any desc containing '-' is parsed as yyyy-MM-dd and split into fields. The month has 1
        // subtracted because Calendar months are zero-based, so "1990-05-12" becomes set(1990, 4,
        // 12).
        if (currentBrithDay.indexOf("-") != -1) {
            val myBrithday = mBirthdayTv.desc
            val sdf1 = SimpleDateFormat("yyyy-MM-dd")
            val d = sdf1.parse(myBrithday)
            selectedDate.set(SimpleDateFormat("yyyy").format(d).toInt(), SimpleDateFormat("MM").format(d).toInt() - 1, SimpleDateFormat("dd").format(d).toInt())
        }else {
            // Without a stored date the picker opens at 2005-12-31, since month 11 is December.
            selectedDate.set(2005, 11, 31)
        }
        val startDate = Calendar.getInstance()
        // Selectable dates run from 1970-01-01 up to the current moment, taken from endDate's
        // default Calendar instance.
        startDate.set(1970, 0, 1)
        val endDate = Calendar.getInstance()
        val pvTime = TimePickerView.Builder(this, TimePickerView.OnTimeSelectListener { date, v ->
            mBirthdayTv.desc = getTime(date)
        })
        .setType(TimePickerView.Type.YEAR_MONTH_DAY)
        .setSubmitColor(resources.getColor(R.color.colorPrimary))
        .setCancelColor(resources.getColor(R.color.colorPrimary))
        .setSubCalSize(15)
        .setContentSize(20)
        .setTitleSize(20)
        .setTitleText("请选择时间")
        .setOutSideCancelable(true)
        .isCyclic(true)
        .setTextColorCenter(Color.BLACK)
        .setTitleColor(Color.BLACK)
        .setDate(selectedDate)
        .setRangDate(startDate, endDate)
        .isCenterLabel(false)
        .build()
        pvTime.show()
    }

    private fun getTime(date: Date): String {
        // This is the same pattern that showBrithday parses, so a picked date can be reopened on
        // the next tap.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(date)
    }

    protected fun checkCameraPermission() {
        // Only the CAMERA grant is checked. When it is missing, camera and storage are requested
        // together, and the camera opens from onRequestPermissionsResult instead.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE),
                REQUEST_PERMISSION_STORAGE
            )
        }else {
            PhotoPicker.getInstance().openCamera(this)
        }
    }

    protected fun checkGalleryPermission() {
        // When storage read is already granted the gallery opens directly; otherwise it opens only
        // after the grant arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION_GRANTED)
        }else {
            PhotoPicker.getInstance().openGallery(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // grantResults[0] corresponds to CAMERA, the first permission in the camera request.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoPicker.getInstance().openCamera(this)
            }else {
                ToastUtil.show("打开相机权限授予失败")
            }
        }else if (requestCode == REQUEST_PERMISSION_GRANTED) {
            // Here grantResults[0] is the single storage permission from the gallery request.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoPicker.getInstance().openGallery(this)
            }else {
                ToastUtil.show("手机sd卡权限授予失败")
            }
        }
    }

    companion object {
        /**
         * Users for whom isPhone() is false are sent to login instead, with the same transition.
         */
        fun start(context: Activity) {
            if (!UserManager.isPhone()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }else {
                // Both branches use the same enter animation, so the destination changes but the
                // transition does not.
                context.startActivity(Intent(context, UserInfoActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_userinfo
    override fun getPageName(): String = "个人资料页面"
}
