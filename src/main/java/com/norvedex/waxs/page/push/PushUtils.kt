/*
 * Turns push payload fields into app navigation and shelf updates. HuaweiPushCustomActivity calls
 * updateShuJia before openNotification, so shelf flags are saved and announced before the target
 * screen is started. openNotification makes sure MainActivity is in the stack, then starts the
 * screen chosen by type from whatever activity is on top, and finishes the calling context if it
 * is an Activity.
 */
package com.norvedex.waxs.page.push

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.bean.support.ChangeTabEvent
import com.norvedex.waxs.manager.EventPoster
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.page.detail.BookDetailActivity
import com.norvedex.waxs.page.feedback.FeedbackListActivity
import com.norvedex.waxs.page.main.MainActivity
import com.norvedex.waxs.page.splash.SplashActivity
import com.norvedex.waxs.page.website.WebsiteActivity
import org.greenrobot.eventbus.EventBus

object PushUtils {

    /**
     * 打开推送跳转行为type
     *      1：查看小说详情
     *      2：查看书架有更新的详情
     *      5：查看人工服务页面
     *      7：打开网页，链接和标题都为空时打开启动页
     */
    fun openNotification(context: Context,
                         type: String,
                         id: String,
                         jump_url: String,
                         title: String) {
        // If MainActivity is not in the stack, it is started on TAB_SHUJIA first; the top activity
        // is read afterwards and used as the context for the target screen.
        var isOpenMainAc = ActivityUtils.isActivityExistsInStack(MainActivity::class.java)
        if (!isOpenMainAc) {
            MainActivity.startWithTab(context, MainActivity.TAB_SHUJIA)
        }
        var topActivity  = ActivityUtils.getTopActivity()
        when(type) {
            "1" -> {
                if (id.isNotEmpty()) {
                    // Only an empty id is skipped; any other id must parse as an Int.
                    BookDetailActivity.start(topActivity,id.toInt())
                }
            }
            "2" -> {
                MainActivity.startWithTab(topActivity, MainActivity.TAB_SHUJIA)
                EventBus.getDefault().post(ChangeTabEvent(ChangeTabEvent.TAB_SHUJIA))
            }
            "5" -> {
                FeedbackListActivity.start(topActivity, 0,0)
            }
            "7" -> {
                // Example: jump_url "" and title "" start SplashActivity with "1"; if either is
                // non-empty, WebsiteActivity receives both exactly as given.
                if(jump_url.isEmpty() && title.isEmpty()) {
                    SplashActivity.start(topActivity, "1")
                } else {
                    WebsiteActivity.start(topActivity, jump_url,title)
                }
            }
        }
        // The calling activity is finished only when the context is an Activity, so the
        // push-handling screen leaves the stack after navigating.
        if (context is Activity) {
            context.finish()
        }
    }

    /**
     * 根据推送type更新书架中书籍的更新状态或反馈标记
     */
    fun updateShuJia(type: String, id: String,chapter_name: String) {
        if (type == "2") {
            if (id.isNotEmpty()) {
                var list  = XsApp.getInstance().bookList
                // An empty in-memory bookList is refilled from PrefsManager.getShelfBooks; a null
                // or empty stored list leaves it empty, and the loop then does nothing.
                if (list.isEmpty()) {
                    val books = PrefsManager.getShelfBooks()
                    if (books != null && books.size > 0) {
                        XsApp.getInstance().bookList = books
                        list = XsApp.getInstance().bookList
                    }
                }
                var size = list.size
                for (index in 0 until size) {
                    var book = list[index]
                    // Only the first book whose book_id string equals id is marked, saved and
                    // announced; for example id "42" matches book_id 42. With no match, nothing is
                    // saved or posted.
                    if (book.book_id.toString() == id) {
                        book.has_new = 1
                        if (chapter_name.isNotEmpty()) {
                            book.chapter_new_name = chapter_name
                        }
                        PrefsManager.saveShelfBooks(XsApp.getInstance().bookList)
                        EventPoster.postUpdateShuJia()
                        break
                    }
                }
            }
        } else if (type == "5") {
            // Type 5 sets the feedback flag both by event and in PrefsManager; other types besides
            // 2 and 5 change nothing.
            EventPoster.postFeedBackFlag(1)
            PrefsManager.setFeedbackFlag(true)
        }
    }

}
