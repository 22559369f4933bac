/*
 * Edits a single text value passed in through the Intent, either a nickname or a signature, and
 * returns it to the calling Activity. The type extra is used as the request code in start, chooses
 * the character limit and title, and comes back as the result code. A TextWatcher keeps a
 * remaining-characters counter up to date and removes input past the limit. Confirming rejects
 * blank text, hides the keyboard and finishes with the edited text.
 */
package com.norvedex.waxs.page.userinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.inputmethod.InputMethodManager
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_up_date_user_info.*

class UpDateUserInfoActivity : BaseActivity() {

    // 11 selects nickname mode; any other value selects signature mode.
    private var type = 0
    private var temp: CharSequence? = null//监听前的文本
    private var editStart: Int = 0//光标开始位置
    private var editEnd: Int = 0//光标结束位置

    // The limit starts at 11 for nicknames and is raised to 50 in configViews for signatures.
    private var charMaxNum = 11

    override fun configViews() {

        type = intent.getIntExtra("type", 0)

        updateContentEt.setText(intent.getStringExtra("content"))
        // Puts the cursor at the end of the prefilled text.
        updateContentEt.setSelection(updateContentEt.text.length)


        if (type == 11) {
            contentLengthNum.text = "${11 - updateContentEt.text.length}/11"
            mTitleView.contentView.setText("修改昵称")
        } else {
            mTitleView.contentView.setText("修改签名")
            charMaxNum = 50
            contentLengthNum.text = "${50 - updateContentEt.text.length}/50"
        }

        mTitleView.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                hideKeyboard()
                finish()
            }
        })

        mTitleView.setOnClickRightListener(object : TitleView.OnClickRightListener {
            override fun onClickRight() {
                val result = updateContentEt.text.toString()
                // Text that is blank after trimming is rejected and the page stays open.
                if (result.trim() == "") {
                    ToastUtil.show("输入内容为空")
                    return;
                }
                hideKeyboard()
                val intent = Intent()
                intent.putExtra("content", updateContentEt.text.toString())
                // The result code is the same type used as the request code, so the caller can
                // tell which field was edited.
                setResult(type, intent)
                finish()
            }
        })

        updateContentEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                temp = s
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A negative result means the text is over the limit. For example, 9 characters
                // with a limit of 11 gives "2/11".
                val remainNum = charMaxNum - s.length
                val content = SpannableString("$remainNum/$charMaxNum")
                // The span covers everything except the last three characters ("/11" or "/50"), so
                // only the remaining count is red. In "2/11" only "2" is colored.
                content.setSpan(ForegroundColorSpan(Color.parseColor("#fd5858")), 0, content.length - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                contentLengthNum.text = content
            }

            override fun afterTextChanged(s: Editable) {
                editStart = updateContentEt.selectionStart
                editEnd = updateContentEt.selectionEnd
                // When the text is over the limit, this deletes from one position before the
                // selection start to the selection end. With no selection, that is the single
                // character just before the cursor. For example, a 12th character typed at the end
                // deletes the range 11..12. The cursor is then restored to the saved start
                // position.
                if (temp!!.length > charMaxNum) {
                    ToastUtil.show("你输入的字数已经超过了限制！")
                    s.delete(editStart - 1, editEnd)
                    val tempSelection: Int = editStart
                    updateContentEt.text = s
                    updateContentEt.setSelection(tempSelection)
                }
            }

        })

    }

    // The keyboard is hidden through the decor view's window token. If no decor view exists yet,
    // nothing is done.
    private fun hideKeyboard() {
        updateContentEt.clearFocus()
        //获取父布局
        val view = window.peekDecorView()
        if (view != null) {
            //获取输入法管理
            val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }

    }

    companion object {
        /**
         * The content extra is prefilled into the editor, and type becomes the request code.
         */
        fun start(context: Activity?, type: Int, content: String) {
            context?.run {
                val intent = Intent(this, UpDateUserInfoActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("content", content)
                startActivityForResult(intent, type)
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

    // Every close, whether by back, confirm or the system, plays the slide-out animation that
    // pairs with the one in start.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    override fun getLayoutId(): Int = R.layout.activity_up_date_user_info

    override fun initDatas() {
    }

    override fun getPageName(): String {
        return "修改个人信息"
    }

}
