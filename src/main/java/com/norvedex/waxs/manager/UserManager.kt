/*
 * Keeps the signed-in user's session and a per-device alias in PrefsManager. Login stores the bean
 * and token. saveUserInfo stores the profile and registers a push alias with JPush and Mi Push.
 * Logout resets those preferences, posts a logged-out event and clears UserDataDao. The alias is
 * built by getDeviceId, which tries several device identifiers in turn, and is reused once stored.
 */
package com.norvedex.waxs.manager

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.bean.LoginBean
import com.norvedex.waxs.bean.UserInfoResp
import com.norvedex.waxs.db.UserDataDao
import com.norvedex.waxs.utils.AppUtils
import com.xiaomi.mipush.sdk.MiPushClient
import java.util.UUID

object UserManager {
    fun init(){
        // getDeviceId runs only when no alias is stored yet, so an existing alias is kept across
        // launches.
        if(!TextUtils.isEmpty(PrefsManager.getUserAlias())){
            return
        }
        PrefsManager.setAlias(getDeviceId())
    }

    fun userLogin(mLoginBean: LoginBean?){
        // A null bean also stores a null token, which makes isLogin return false.
        PrefsManager.saveLoginInfo(mLoginBean)
        PrefsManager.setUserToken(mLoginBean?.token)
    }

    fun getLoginInfo(): LoginBean {
        return PrefsManager.getLoginInfo()
    }

    fun saveUserInfo(mUserInfo: UserInfoResp.UserInfo?){
        PrefsManager.saveUserInfo(mUserInfo)
        PrefsManager.setNickname(mUserInfo?.nickname)
        PrefsManager.setUid(mUserInfo?.uid)
        // Push aliases are set only for a non-null profile; both use AppUtils.AppID followed by
        // the uid, so uid 42 gives AppID plus "42".
        mUserInfo?.let {
            JPushInterface.setAlias(XsApp.getInstance(),it.uid.toInt(),AppUtils.AppID+it.uid)
            MiPushClient.setAlias(XsApp.getInstance(), AppUtils.AppID+it.uid, null)
        }
    }

    fun getUserInfo() : UserInfoResp.UserInfo{
        return PrefsManager.getUserInfo();
    }

    fun getUid() : Long{
        // A missing uid reads as -100, while logout stores 0.
        return PrefsManager.getUid() ?: -100
    }
    fun getUserToken(): String {
        return PrefsManager.getUserToken() ?: ""
    }

    fun isPhone(): Boolean {
        val login_info: LoginBean? = PrefsManager.getLoginInfo()
        // Parsed as (is_device ?: -1) == 0, so a missing login or a missing field yields false.
        return login_info?.is_device ?: -1 == 0
    }

    fun isLogin(): Boolean {
        // Login state rests only on a non-empty token; getUserToken maps a null token to an empty
        // string.
        return !TextUtils.isEmpty(getUserToken())
    }

    fun logout(){
        PrefsManager.setUserToken(null)
        PrefsManager.saveLoginInfo(null)
        PrefsManager.setNickname("");
        PrefsManager.setUid(0);
        PrefsManager.saveUserInfo(UserInfoResp.UserInfo());
        EventPoster.postLoginInOrOut(false)
        UserDataDao.clear()
    }

    fun getUserAlias(): String {
        val alias = PrefsManager.getUserAlias()
        // An empty alias is rebuilt, and a stored one with hyphens is rewritten without them;
        // either way the returned value is read back from prefs after the update.
        if (TextUtils.isEmpty(alias)) {
            PrefsManager.setAlias(getDeviceId())
        } else {
            if (alias.contains("-")) {
                PrefsManager.setAlias(alias.replace("-", ""))
            }
        }
        return PrefsManager.getUserAlias()
    }

    @SuppressLint("MissingPermission")
    private fun getDeviceId(): String {
        // The result is "a_" plus a tag and value from the first source that yields one: IMEI
        // (imei on API 26 and up, deviceId before), SIM serial, ANDROID_ID, Wi-Fi MAC, then a
        // random UUID.
        val deviceId = StringBuilder()
        deviceId.append("a_")
        try {
            val telephony = XsApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Failures here, such as a missing permission, fall through to the next source instead
            // of ending the lookup.
            try {
                val imei: String?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = telephony.imei
                } else {
                    imei = telephony.deviceId
                }
                if (!TextUtils.isEmpty(imei)) {
                    deviceId.append("imei")
                    deviceId.append(imei)
                    return deviceId.toString()
                }
            } catch (e: Exception) {
                //ignore
            }
            try {
                val sn = telephony.simSerialNumber
                if (!TextUtils.isEmpty(sn)) {
                    deviceId.append("sn")
                    deviceId.append(sn)
                    return deviceId.toString()
                }
            } catch (e: Exception) {
                //ignore
            }
            val androidId = Settings.Secure.getString(
                    XsApp.getInstance().contentResolver,
                    Settings.Secure.ANDROID_ID
            )
            if (!TextUtils.isEmpty(androidId)) {
                deviceId.append("aId")
                deviceId.append(androidId)
                return deviceId.toString()
            }
            val wifiMgr = XsApp.getInstance().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiMgr.connectionInfo
            val wifiMac = wifiInfo.macAddress
            if (!TextUtils.isEmpty(wifiMac)) {
                deviceId.append("mac")
                deviceId.append(wifiMac)
                // Colons are stripped, so MAC aa:bb:cc:dd:ee:ff gives "a_macaabbccddeeff".
                return deviceId.toString().replace(":", "")
            }
            val uuid = getUUID()
            if (!TextUtils.isEmpty(uuid)) {
                deviceId.append("_id")
                deviceId.append(uuid)
                return deviceId.toString().replace("-", "")
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Any failure outside the inner tries falls back to a random UUID; the builder still
            // holds only "a_" at that point, because every other append is followed by a return.
            deviceId.append("_id").append(getUUID())
        }
        // Hyphens and colons are stripped from whatever the builder holds, such as the UUID
        // appended on the catch path.
        return deviceId.toString().replace("-", "").replace(":", "")
    }

    private fun getUUID(): String {
        return UUID.randomUUID().toString()
    }
}
