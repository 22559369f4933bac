/*
 * A bottom-anchored dialog for read-aloud settings that lets the user step the speaking speed and
 * pick one of three voices. Every choice is written straight to PrefsManager and then announced on
 * the default EventBus as a SpeakEvent, with code 2 for speed and 3 for voice, so the event
 * carries no value and listeners reread the preferences. One click handler serves every button by
 * comparing the clicked view with each looked-up view. setModeColor repaints the voice buttons
 * from the stored preference, once in onCreate and again after each voice change.
 */
package com.norvedex.waxs.page.read.listen

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.bean.SpeakEvent
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.utils.ToastUtil
import org.greenrobot.eventbus.EventBus

class ListenSettingsDialog(activity: BaseActivity) : Dialog(activity), DialogInterface.OnDismissListener, View.OnClickListener {

    var baseActivity: BaseActivity = activity

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView. The transparent background replaces the default dialog frame background.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_listen_settings)
        // The dialog is full width with content height and sits on the bottom edge; these layout
        // calls follow setContentView.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.BOTTOM)
        setModeColor()
        findViewById<TextView>(R.id.ll_speed_down)!!.apply {
            setOnClickListener(this@ListenSettingsDialog)
        }
        findViewById<TextView>(R.id.ll_speed_up)!!.apply {
            setOnClickListener(this@ListenSettingsDialog)
        }

        findViewById<TextView>(R.id.voice_name_man)!!.apply {
            setOnClickListener(this@ListenSettingsDialog)
        }

        findViewById<TextView>(R.id.voice_name_woman)!!.apply {
            setOnClickListener(this@ListenSettingsDialog)
        }

        findViewById<TextView>(R.id.voice_name_girl)!!.apply {
            setOnClickListener(this@ListenSettingsDialog)
        }
        findViewById<TextView>(R.id.tvCancel)!!.apply {
            setOnClickListener(this@ListenSettingsDialog)
        }
        setOnDismissListener(this)

        findViewById<TextView>(R.id.tv_speed_current)!!.apply {
            text = "当前速度:${PrefsManager.getSpeakSpeed()}"
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.ll_speed_down) -> {
                var current = PrefsManager.getSpeakSpeed()
                // Speed stays within 1 to 10. At 1 a toast is shown and nothing is saved or
                // posted; from 4, a tap stores 3, updates the label and posts SpeakEvent(2).
                if (current <= 1) {
                    ToastUtil.show("已经到了最慢速度了！")
                } else {
                    --current
                    PrefsManager.setSpeakSpeed(current)
                    findViewById<TextView>(R.id.tv_speed_current)!!.apply {
                        text = "当前速度:${current}"
                    }
                    EventBus.getDefault().post(SpeakEvent(2))
                }
            }
            findViewById<TextView>(R.id.ll_speed_up) -> {
                var current = PrefsManager.getSpeakSpeed()
                // This is the upper bound of the same range: at 10 the tap only shows a toast.
                if (current >= 10) {
                    ToastUtil.show("已经到了最快速度了！")
                } else {
                    ++current
                    PrefsManager.setSpeakSpeed(current)
                    findViewById<TextView>(R.id.tv_speed_current)!!.apply {
                        text = "当前速度:${current}"
                    }
                    EventBus.getDefault().post(SpeakEvent(2))
                }
            }
            findViewById<TextView>(R.id.voice_name_man) -> {   //男声
                // Voices are stored as string codes. A tap on the voice that is already selected
                // does nothing, so no repeated SpeakEvent(3) is posted.
                if (PrefsManager.getSpeakVoice() != "3") {
                    PrefsManager.setSpeakVoice("3")
                    EventBus.getDefault().post(SpeakEvent(3))
                    setModeColor()
                }
            }
            findViewById<TextView>(R.id.voice_name_woman) -> {   //女声
                if (PrefsManager.getSpeakVoice() != "0") {
                    PrefsManager.setSpeakVoice("0")
                    EventBus.getDefault().post(SpeakEvent(3))
                    setModeColor()
                }
            }
            findViewById<TextView>(R.id.voice_name_girl) -> {   //萝莉
                if (PrefsManager.getSpeakVoice() != "4") {
                    PrefsManager.setSpeakVoice("4")
                    EventBus.getDefault().post(SpeakEvent(3))
                    setModeColor()
                }
            }
            findViewById<TextView>(R.id.tvCancel) -> {
                dismiss()
            }
        }
    }

    /**
     * All three voice labels are reset to black first, then the one matching the stored code is
     * coloured. A code other than 3, 4 or 0 leaves all three black.
     */
    fun setModeColor() {
        findViewById<TextView>(R.id.voice_name_man)!!.setTextColor(baseActivity.resources.getColor(R.color.black))
        findViewById<TextView>(R.id.voice_name_woman)!!.setTextColor(baseActivity.resources.getColor(R.color.black))
        findViewById<TextView>(R.id.voice_name_girl)!!.setTextColor(baseActivity.resources.getColor(R.color.black))
        when (PrefsManager.getSpeakVoice()) {
            "3" -> {
                findViewById<TextView>(R.id.voice_name_man)!!.setTextColor(baseActivity.resources.getColor(R.color.colorPrimary))
            }
            "4" -> {
                findViewById<TextView>(R.id.voice_name_girl)!!.setTextColor(baseActivity.resources.getColor(R.color.colorPrimary))
            }
            "0" -> {
                findViewById<TextView>(R.id.voice_name_woman)!!.setTextColor(baseActivity.resources.getColor(R.color.colorPrimary))
            }
        }
    }

    /**
     * The dialog registers itself as its own dismiss listener in onCreate, but this callback takes
     * no action.
     */
    override fun onDismiss(dialog: DialogInterface?) {}
}
